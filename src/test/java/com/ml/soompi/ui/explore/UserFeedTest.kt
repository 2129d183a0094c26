/*
 * Checks the Me tab's bookmarked and reacted areas. As the logged-in user ann, the test bookmarks
 * the first two feed posts and hearts the third through the MHAPIService taken from Koin, all
 * before MainActivity is launched. The profile tab must then show the counts 2 and 1. Each area,
 * when clicked, must open an ExploreActivity whose title is its name followed by the count and
 * whose list holds exactly those posts.
 */
package com.ml.soompi.ui.explore

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalvovex.data.network.MHAPIService
import com.dalvovex.domain.bean.ReactionType
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ml.soompi.AppTest
import com.ml.soompi.R
import com.ml.soompi.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Shadows.shadowOf

/** Job 23: the Me tab's bookmarked and reacted areas open lists of those articles with their counts. */
class UserFeedTest : AppTest() {

    @Test
    fun myBookmarkedAndReactedArticles() {
        login("ann")
        val posts = serverJson("api/feed.json?perPage=3&page=1").getJSONArray("results")
        val title = { i: Int -> posts.getJSONObject(i).getJSONObject("title").getString("text") }
        val api = KoinContextHandler.get().get<MHAPIService>()
        // blockingAwait makes each call finish before the activity starts, so the counts it loads
        // already include them.
        api.bookmark(posts.getJSONObject(0).getString("id")).blockingAwait()
        api.bookmark(posts.getJSONObject(1).getString("id")).blockingAwait()
        api.react(posts.getJSONObject(2).getString("id"), ReactionType.heart).blockingAwait()

        val main = launch(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.navigation_profile
        waitUntil("the counts") { texts(main.findViewById(R.id.tvBookmarkedCount)) == listOf("2") &&
            texts(main.findViewById(R.id.tvReactedCount)) == listOf("1") }

        for ((area, name, expected) in listOf(Triple(R.id.bookmarkClickArea, "Bookmarked", listOf(title(0), title(1))),
                Triple(R.id.reactedClickArea, "Reacted", listOf(title(2))))) {
            main.findViewById<View>(area).performClick()
            val explore = launch(ExploreActivity::class.java, shadowOf(main).nextStartedActivity)
            assertEquals("$name ${expected.size}", explore.title.toString())
            val list = explore.findViewById<RecyclerView>(R.id.rv)
            // containsAll rather than equality leaves the order of the listed posts unchecked; the
            // item count rules out extra rows.
            waitUntil("the list") { list.adapter?.itemCount == expected.size && texts(list).containsAll(expected) }
        }
    }
}
