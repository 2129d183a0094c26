/*
 * Checks that ExploreActivity shows a topic's feed from two entry points: the tag chip on the main
 * feed's first card, and the Popular tile of the discover tab. For each one, the intent the click
 * starts is launched as a new ExploreActivity. Its title and the card titles in its list are then
 * compared with the server's JSON for the same topic and sort. A third case launches the screen
 * with an undefined topic type and expects it to finish at once.
 */
package com.ml.soompi.ui.explore

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import androidx.test.core.app.ApplicationProvider
import com.dalvovex.domain.bean.FeedType
import com.dalvovex.domain.bean.Sort
import com.dalvovex.domain.bean.TopicType
import com.ml.soompi.AppTest
import com.ml.soompi.R
import com.ml.soompi.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 8: a topic's feed (a card's tag chip, a category) with its title and its articles in the topic's sort. */
class ExploreActivityTest : AppTest() {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Reads the title text of every result at [path], in server order, as the expected order of
     * the cards.
     */
    private fun titles(path: String) = serverJson(path).getJSONArray("results").let { a ->
        (0 until a.length()).map { a.getJSONObject(it).getJSONObject("title").getString("text") }
    }

    /** The titles of the feed's cards [activity] shows once [expected] are in. */
    private fun showsFeed(activity: ExploreActivity, expected: List<String>) {
        val rv = activity.findViewById<RecyclerView>(R.id.rv)
        // Waiting on the item count first means every position the loop scrolls to already exists
        // in the adapter.
        waitUntil("the topic's articles") { rv.adapter?.itemCount == expected.size }
        val shown = (0 until expected.size).map { i ->
            rv.scrollToPosition(i)
            waitUntil("card $i") { rv.findViewHolderForAdapterPosition(i) != null }
            rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.tvTitle).text.toString()
        }
        assertEquals(expected, shown)
    }

    @Test
    fun opensATagFromACardAndACategory() {
        val main = launch(MainActivity::class.java)
        val rv = main.findViewById<RecyclerView>(R.id.rv)
        waitUntil("the first card") { rv.findViewHolderForAdapterPosition(0) != null }
        val chip = rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvOtherTag2)
        assertEquals("Comeback", chip.text.toString())
        chip.performClick()
        val tag = launch(ExploreActivity::class.java, shadowOf(main).nextStartedActivity)
        assertEquals("Comeback", tag.title.toString())
        showsFeed(tag, titles("api/tags/t1/posts.json?sort=latest"))

        main.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.navigation_discover
        val tiles = { main.findViewById<RecyclerView?>(R.id.rvCategories) }
        waitUntil("the Popular tile") { tiles()?.let { texts(it).contains("Popular") } == true }
        (0 until tiles()!!.childCount).map { tiles()!!.getChildAt(it) }.single { texts(it) == listOf("Popular") }.performClick()
        val popular = launch(ExploreActivity::class.java, shadowOf(main).nextStartedActivity)
        assertEquals("Popular", popular.title.toString())
        showsFeed(popular, titles("api/posts.json?sort=popularity"))
    }

    @Test
    fun anUndefinedTopicClosesTheScreen() {
        val activity = launch(ExploreActivity::class.java, ExploreActivity.getIntent(context,
                FeedType.ExploreFeed("x", "X", TopicType.undefined, Sort.LATEST)))
        assertTrue(activity.isFinishing)
    }
}
