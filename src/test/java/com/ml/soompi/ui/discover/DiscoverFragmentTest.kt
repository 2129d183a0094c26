/*
 * Checks the discover tab end to end. It switches MainActivity's bottom navigation to discover,
 * reads the first page of categories from the server, and waits for the category grid to show them
 * with Trending and Popular placed after the first one. It then clicks a category tile, reads the
 * started intent back into a FeedType, and finally clicks the search pill. Each click is checked
 * through Robolectric's shadow of the activity, whose nextStartedActivity holds the intent the
 * click started.
 */
package com.ml.soompi.ui.discover

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalvovex.domain.bean.FeedType
import com.dalvovex.domain.bean.TopicType
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ml.soompi.AppTest
import com.ml.soompi.R
import com.ml.soompi.extension.toFeedType
import com.ml.soompi.ui.explore.ExploreActivity
import com.ml.soompi.ui.main.MainActivity
import com.ml.soompi.ui.search.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 19: the discover tab: the stand-in's categories with the two added topics; a tile opens its feed; the search pill. */
class DiscoverFragmentTest : AppTest() {

    @Test
    fun showsCategoriesAndOpensFeedsAndSearch() {
        val activity = launch(MainActivity::class.java)
        activity.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.navigation_discover
        val cats = serverJson("api/categories.json?perPage=6&page=1").getJSONArray("results")
        val names = (0 until cats.length()).map { cats.getJSONObject(it).getString("name") }
        waitUntil("the discover tab") { activity.findViewById<View>(R.id.rvCategories) != null }
        val grid = activity.findViewById<RecyclerView>(R.id.rvCategories)
        // With categories A, B, C the grid reads A, Trending, Popular, B, C, because the two added
        // topics follow the first category.
        waitUntil("the categories") { texts(grid) == listOf(names[0], "Trending", "Popular") + names.drop(1) }

        // Child 3 is the first tile after the two added topics, so it opens category 1, which the
        // asserts below expect.
        grid.getChildAt(3).performClick()
        val feed = shadowOf(activity).nextStartedActivity
        assertEquals(ExploreActivity::class.java.name, feed.component!!.className)
        val type = feed.extras!!.toFeedType() as FeedType.ExploreFeed
        assertEquals(cats.getJSONObject(1).getString("id") to names[1], type.id to type.name)
        assertEquals(TopicType.category, type.topicType)

        activity.findViewById<View>(R.id.tvSearch).performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
