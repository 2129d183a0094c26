/*
 * Tests of MainActivity's start and its bottom navigation. The test waits for the feed's first
 * page from the server and checks that the newest article's card is shown. It then selects each
 * tab in turn and waits for its fragment to become the single visible one. Selecting the awards
 * tab while logged out starts LoginActivity for a result and leaves the feed in place. A second
 * test checks that a deep link to the IDOL tab, with Spanish set as the display language, opens
 * the feed.
 */
package com.ml.soompi.ui.main

import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dalvovex.domain.interactor.DisplayLanguageUseCase
import com.ml.soompi.AppTest
import com.ml.soompi.R
import com.ml.soompi.deeplink.DeeplinkHandler
import com.ml.soompi.deeplink.MainPageTab
import com.ml.soompi.ui.discover.DiscoverFragment
import com.ml.soompi.ui.feed.FeedFragment
import com.ml.soompi.ui.idol.IdolFragment
import com.ml.soompi.ui.login.LoginActivity
import com.ml.soompi.ui.profile.ProfileFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Shadows.shadowOf

/** Job 1: the app starts on the feed tab with the server's articles; the five bottom tabs switch. */
class MainActivityTest : AppTest() {

    @Test
    fun startsOnTheFeedAndSwitchesTabs() {
        val activity = launch(MainActivity::class.java)
        val feed = activity.findViewById<RecyclerView>(R.id.rv)
        // Treats a missing adapter as zero items, and waits until the first page of at least 20
        // has arrived.
        waitUntil("the feed's first page") { (feed.adapter?.itemCount ?: 0) >= 20 }
        val newest = serverJson("api/feed.json?perPage=1&page=1").getJSONArray("results").getJSONObject(0)
        waitUntil("the newest article's card") { texts(feed).contains(newest.getJSONObject("title").getString("text")) }

        val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNav)
        // single fails if more or fewer than one fragment is visible, so each tab switch must hide
        // the previous fragment.
        val visible = { activity.supportFragmentManager.fragments.single { it.isVisible } }
        assertTrue(visible() is FeedFragment)
        // The loop ends on the feed, so the awards check below starts from the feed tab.
        for ((item, type) in listOf(R.id.navigation_idol to IdolFragment::class.java,
                R.id.navigation_discover to DiscoverFragment::class.java,
                R.id.navigation_profile to ProfileFragment::class.java,
                R.id.navigation_feed to FeedFragment::class.java)) {
            nav.selectedItemId = item
            waitUntil("tab $type") { type.isInstance(visible()) }
        }

        // The awards tab needs a login: logged out, it asks for one and the feed stays.
        nav.selectedItemId = R.id.navigation_awards
        // The login request is made for a result, so it is popped from the for-result queue.
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, asked.intent.component!!.className)
        // The request code is checked as a literal, so it has to match the value MainActivity
        // uses.
        assertEquals(22019, asked.requestCode)
        assertTrue(visible() is FeedFragment)
    }

    @Test
    fun inSpanishTheFanClubTabAskedForOpensTheFeed() {
        // The language is set before launch, so MainActivity reads Spanish when it starts.
        KoinContextHandler.get().get<DisplayLanguageUseCase>().updateUserDisplayLanguage("es")
        val activity = launch(MainActivity::class.java,
            DeeplinkHandler.createDeeplinkForMain(ApplicationProvider.getApplicationContext(), MainPageTab.IDOL))
        // In Spanish the IDOL tab request does not switch tabs, and the feed stays visible.
        assertTrue(activity.supportFragmentManager.fragments.single { it.isVisible } is FeedFragment)
    }
}
