/*
 * Robolectric tests of the settings bottom sheet that MainActivity opens from the Me tab's menu.
 * settings() selects the profile tab, waits for ProfileFragment to be visible, clicks the settings
 * menu item, and returns the view of the SettingBottomDialog once it exists; tapInSettings clicks
 * one row of it. Each test then reads the intents the shadow activity recorded. It relaunches
 * MainActivity from any restart intent, and feedLoads waits until the feed list on the new screen
 * holds at least 20 items.
 */
package com.ml.soompi.ui.setting

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvovex.domain.interactor.SessionUseCase
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ml.soompi.AppTest
import com.ml.soompi.R
import com.ml.soompi.deeplink.DeeplinkHandler
import com.ml.soompi.deeplink.MainPageTab
import com.ml.soompi.ui.main.MainActivity
import com.ml.soompi.ui.profile.ProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 26 (settings: terms, privacy, logout) and 27 (display language). */
class SettingBottomDialogTest : AppTest() {

    private fun launchOn(tab: MainPageTab) =
            launch(MainActivity::class.java, DeeplinkHandler.createDeeplinkForMain(RuntimeEnvironment.getApplication(), tab))

    /** Opens the settings sheet from the Me tab's menu. */
    private fun settings(main: MainActivity): View {
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNav)
        // Launching on MainPageTab.PROFILE can leave the Me tab already selected, so the tab is
        // set only when another one is current.
        if (nav.selectedItemId != R.id.navigation_profile) nav.selectedItemId = R.id.navigation_profile
        waitUntil("the Me tab") { main.supportFragmentManager.fragments.any { it is ProfileFragment && it.isVisible } }
        shadowOf(main).clickMenuItem(R.id.setting_menu)
        // The profile fragment is found by its class name as tag. The sheet is a child of it, so
        // it is looked for in that fragment's child manager rather than the activity's.
        val profile = main.supportFragmentManager.findFragmentByTag(ProfileFragment::class.java.name)!!
        // The view is captured inside the wait condition because the dialog's view stays null
        // until the dialog has created it.
        lateinit var view: View
        waitUntil("the settings") {
            (profile.childFragmentManager.fragments.lastOrNull() as? SettingBottomDialog)?.view?.also { view = it } != null
        }
        return view
    }

    private fun tapInSettings(main: MainActivity, item: Int) =
            settings(main).findViewById<TextView>(item).apply { performClick() }

    private fun feedLoads(main: MainActivity) {
        main.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.navigation_feed
        // While the list has no adapter it counts as 0 items, so the wait continues until an
        // adapter with 20 or more items is set.
        waitUntil("the feed") { (main.findViewById<RecyclerView>(R.id.rv).adapter?.itemCount ?: 0) >= 20 }
    }

    private fun loggedIn() = KoinContextHandler.get().get<SessionUseCase>().isUserLoggedIn()

    @Test
    fun termsPrivacyAndLogout() {
        login("mina")
        val main = launchOn(MainPageTab.PROFILE)
        // Each pair maps a settings row to the string resource holding the URL that row should
        // open.
        for ((item, url) in listOf(R.id.tvTermsOfUse to R.string.terms_of_use_url, R.id.tvPrivacyPolicy to R.string.privacy_policy_url)) {
            tapInSettings(main, item)
            // nextStartedActivity removes the intent from the recorded queue, so the privacy pass
            // sees its own intent and not the one from terms.
            val opened = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to main.getString(url), opened.action to opened.dataString)
        }

        tapInSettings(main, R.id.tvLogout)
        // peekNextStartedActivity leaves the restart intent queued, so the relaunch below can
        // still take it.
        waitUntil("the restart") { shadowOf(main).peekNextStartedActivity() != null }
        assertFalse(loggedIn())
        val restarted = launch(MainActivity::class.java, shadowOf(main).nextStartedActivity)
        // After logout the restarted screen must show the login button, and its feed must still
        // load.
        assertTrue(restarted.findViewById<View>(R.id.btnLogin).isShown)
        feedLoads(restarted)
    }

    @Test
    fun logoutIsHiddenWhenLoggedOut() {
        val main = launchOn(MainPageTab.PROFILE)
        assertEquals(View.GONE, settings(main).findViewById<View>(R.id.tvLogout).visibility)
    }

    @Test
    fun switchesToSpanishAndBack() {
        login("mina")
        var main = launchOn(MainPageTab.HOME)
        // Each triple holds the language row's label before the tap, the title expected after the
        // restart, and whether the idol tab should exist. The first pass goes from English to
        // Spanish, expecting "Inicio" and no idol item; the second returns to "Home" with the idol
        // item.
        for ((label, home, withIdol) in listOf(Triple("Cambiar a español", "Inicio", false), Triple("Switch to English", "Home", true))) {
            assertEquals(label, tapInSettings(main, R.id.tvChangeLanguage).text.toString())
            val restart = shadowOf(main).nextStartedActivity
            // The restart intent carries the home tab in the extra extra_main_tab, so the user
            // comes back to the tab they left.
            assertEquals(MainPageTab.HOME, restart.getSerializableExtra("extra_main_tab"))
            // main is reassigned so that the next pass taps the settings of the restarted
            // activity.
            main = launch(MainActivity::class.java, restart)
            assertEquals(home, main.title.toString())
            assertEquals(withIdol, main.findViewById<BottomNavigationView>(R.id.bottomNav).menu.findItem(R.id.navigation_idol) != null)
            feedLoads(main)
        }
    }
}
