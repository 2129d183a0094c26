/*
 * Tests the profile tab of MainActivity, opened through a deep link. Logged out, the tab shows the
 * login prompt, whose button starts LoginActivity. The test then logs in and builds profile data:
 * a description through EditUserProfileUseCase, and two reactions, one bookmark and one club
 * follow through direct calls to the API with the session's token. The tab is hidden and shown
 * again so it refreshes. It must then show the counts, the name, the followed club and a blurred
 * cover, and its description toggles between two lines and unlimited lines.
 */
package com.ml.soompi.ui.profile

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvovex.domain.bean.EditProfile
import com.dalvovex.domain.interactor.EditUserProfileUseCase
import com.dalvovex.domain.interactor.SessionUseCase
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ml.soompi.AppTest
import com.ml.soompi.R
import com.ml.soompi.deeplink.DeeplinkHandler
import com.ml.soompi.deeplink.MainPageTab
import com.ml.soompi.ui.login.LoginActivity
import com.ml.soompi.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** Job 22: the Me tab, logged out and logged in. */
class ProfileFragmentTest : AppTest() {

    /** Calls the app API as the signed-in user. */
    private fun asViewer(method: String, path: String) {
        val connection = URL("http://127.0.0.1:8089/api/$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.setRequestProperty("Authorization", "Bearer " + KoinContextHandler.get().get<SessionUseCase>().token)
        // Reading the response code sends the request. Each action must answer 204.
        assertEquals(204, connection.responseCode)
    }

    @Test
    fun showsTheLoginPromptThenTheProfile() {
        // A deep link opens the main screen straight on the profile tab.
        val main = launch(MainActivity::class.java,
                DeeplinkHandler.createDeeplinkForMain(RuntimeEnvironment.getApplication(), MainPageTab.PROFILE))
        val login = main.findViewById<View>(R.id.btnLogin)
        waitUntil("the login prompt") { login.isShown }
        assertTrue(texts(main.findViewById(R.id.container)).contains(main.getString(R.string.login_message_title)))
        login.performClick()
        // The prompt's button starts LoginActivity, which is popped from the plain started queue.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        login("mina")
        val about = "I read the feed every morning,\nfollow many fan clubs\nand comment a lot."
        // blockingAwait makes the description update finish before the test goes on.
        KoinContextHandler.get().get<EditUserProfileUseCase>().update(EditProfile("mina", about)).blockingAwait()
        val posts = serverJson("api/feed.json?perPage=2").getJSONArray("results")
        // Adds a heart reaction to each of the first two feed posts, giving a reacted count of 2.
        for (i in 0..1) asViewer("POST", "posts/${posts.getJSONObject(i).getString("id")}/reaction/heart.json")
        asViewer("POST", "posts/${posts.getJSONObject(0).getString("id")}/bookmark.json")
        val club = serverJson("api/fanClubs.json?perPage=1").getJSONArray("results").getJSONObject(0)
        asViewer("POST", "fanClubs/${club.getString("id")}/follow.json")

        // Shown again, the tab refreshes.
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNav)
        // The profile fragment is looked up by its class-name tag, so the test can wait until it
        // is hidden.
        val profile = main.supportFragmentManager.findFragmentByTag(ProfileFragment::class.java.name)!!
        // Leaving the tab and coming back makes it refresh with the new data.
        nav.selectedItemId = R.id.navigation_feed
        waitUntil("the feed tab") { profile.isHidden }
        nav.selectedItemId = R.id.navigation_profile
        val reacted = main.findViewById<TextView>(R.id.tvReactedCount)
        waitUntil("the counts") { reacted.text.toString() == "2" }
        assertEquals("1", main.findViewById<TextView>(R.id.tvBookmarkedCount).text.toString())
        assertEquals("mina", main.findViewById<TextView>(R.id.tvProfileName).text.toString())
        // Logged in, the login button is gone.
        assertEquals(View.GONE, login.visibility)
        val clubs = main.findViewById<RecyclerView>(R.id.rvFollowingIdols)
        waitUntil("the followed club") { texts(clubs).contains(club.getString("name")) }
        val card = main.findViewById<View>(R.id.profileInfoCard)
        // The card's background becomes a BitmapDrawable once the blurred cover has loaded.
        waitUntil("the blurred cover") { card.background is BitmapDrawable }

        val description = main.findViewById<TextView>(R.id.tvProfileDescription)
        assertEquals(about, description.text.toString())
        // Each tap toggles the description between Int.MAX_VALUE and 2 lines.
        description.performClick()
        assertEquals(Int.MAX_VALUE, description.maxLines)
        description.performClick()
        assertEquals(2, description.maxLines)
    }
}
