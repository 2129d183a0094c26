/*
 * Robolectric tests drive LoginActivity the way a user would. Each test ticks the terms box, taps
 * a provider button, and answers the provider's screen with a result intent that carries the
 * account extras. It then checks where the screen goes next, what the server recorded in its admin
 * state, and what the SessionUseCase from Koin holds. The signIn helper consumes the provider's
 * started intent from both of Robolectric's queues before answering it, so later checks of
 * nextStartedActivity only see what login itself opened.
 */
package com.ml.soompi.ui.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import com.dalvovex.domain.interactor.SessionUseCase
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ml.soompi.AppTest
import com.ml.soompi.R
import com.ml.soompi.ui.main.MainActivity
import com.ml.soompi.ui.profile.EditProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 24: sign-in through the Google / Facebook stand-ins (the account comes back in the result intent). */
class LoginActivityTest : AppTest() {

    /**
     * Asks the SessionUseCase registered in Koin whether a user is signed in, so the check goes
     * through the app's own session rather than the server's state.
     */
    private fun loggedIn() = KoinContextHandler.get().get<SessionUseCase>().isUserLoggedIn()

    /** Ticks the terms, taps [button] and answers the provider's screen with [account]. */
    private fun signIn(activity: LoginActivity, button: Int, account: Intent) {
        activity.findViewById<CheckBox>(R.id.cbTermsAndConditions).isChecked = true
        activity.findViewById<View>(button).performClick()
        // Robolectric records a startActivityForResult in both its for-result queue and its plain
        // started queue. The for-result record is popped here so that receiveResult can be matched
        // against its intent.
        val asked = shadowOf(activity).nextStartedActivityForResult
        // Drains the same provider intent from the plain queue. Without this, later
        // nextStartedActivity checks would return the provider's intent instead of the expected
        // screen or null.
        shadowOf(activity).nextStartedActivity
        // Matches the request by its intent and delivers RESULT_OK with the account extras, as the
        // provider's screen would.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, account)
    }

    @Test
    fun newGoogleUserIsSignedInAndGoesOnToEditProfile() {
        val activity = launch(LoginActivity::class.java)
        // The test expects the server to record the identity as "google.com:" followed by the
        // idToken extra, so "mina" becomes "google.com:mina".
        signIn(activity, R.id.btnGoogle, Intent().putExtra("id", "g1").putExtra("idToken", "mina"))
        // Sign-in finishes asynchronously, so the test waits with peek, which does not consume the
        // intent, and pops it on the next step.
        waitUntil("edit profile") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(EditProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        // Only one user exists in a fresh server state, so index 0 is the account just created.
        val user = serverJson("admin/state").getJSONArray("users").getJSONObject(0)
        assertEquals("google.com:mina", user.getString("identity"))
        // The token the server issued must be the one the app's session now carries.
        assertEquals(user.getString("token"), KoinContextHandler.get().get<SessionUseCase>().token)
    }

    @Test
    fun facebookSignInFromTheAwardsTabReturnsOk() {
        val main = launch(MainActivity::class.java)
        // Logged out, choosing the awards tab makes MainActivity start LoginActivity for a result.
        main.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.navigation_awards
        val asked = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).nextStartedActivity
        // Launching login with the caller's own intent reproduces the for-result call.
        val login = launch(LoginActivity::class.java, asked.intent)
        signIn(login, R.id.btnFB, Intent().putExtra("token", "fbtoken"))
        // With a caller waiting, login is expected to finish with RESULT_OK rather than open edit
        // profile, which the null check below confirms.
        waitUntil("the login result") { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertNull(shadowOf(login).nextStartedActivity)
        // Forwards the result to the main screen, which then keeps the awards tab selected.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null)
        assertEquals(R.id.navigation_awards, main.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId)
    }

    @Test
    fun termsMustBeTicked() {
        val activity = launch(LoginActivity::class.java)
        // Without the terms ticked, each provider button only shows the terms toast.
        for (button in listOf(R.id.btnGoogle, R.id.btnFB)) {
            activity.findViewById<View>(button).performClick()
            assertEquals(activity.getString(R.string.error_account_t_and_c), ShadowToast.getTextOfLatestToast())
        }
        // Neither click may have opened a provider screen.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun aFailingLoginShowsTheError() {
        // Switches the server's login endpoint into failure before the screen starts.
        server("POST", "admin/loginDown?down=true")
        val activity = launch(LoginActivity::class.java)
        signIn(activity, R.id.btnGoogle, Intent().putExtra("id", "g1").putExtra("idToken", "mina"))
        waitUntil("the failure") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.login_failure) }
        // After the failure, the progress group is hidden, the screen stays open and no session is
        // stored.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressGroup).visibility)
        assertFalse(activity.isFinishing)
        assertFalse(loggedIn())
    }
}
