/*
 * Tests the path from a tapped feed card through PostPagerActivity and back. The main screen is
 * built through a controller so it can be paused, stopped and restarted around the pager. The
 * pager must open on the tapped index and show the coachmark once. It loads more pages as the test
 * steps through them. On finishing, its result is handed back to the feed, which must scroll to
 * the last article read. A second pager launch checks that the coachmark stays hidden.
 */
package com.ml.soompi.ui.post

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ml.soompi.AppTest
import com.ml.soompi.R
import com.ml.soompi.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 3: a tapped card opens the pager on it; swiping reaches the next page; the feed returns to the last article read. */
class PostPagerActivityTest : AppTest() {

    @Test
    fun swipesFromTheFeedAndReturns() {
        // A controller rather than launch, so the feed can go through pause, stop and restart.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val rv = main.get().findViewById<RecyclerView>(R.id.rv)
        // The first page holds exactly 20 cards.
        waitUntil("the feed") { rv.adapter?.itemCount == 20 }
        rv.scrollToPosition(2)
        waitUntil("the third card") { rv.findViewHolderForAdapterPosition(2) != null }
        // The card at adapter position 2 is clicked, which starts the pager for a result.
        rv.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val started = shadowOf(main.get()).nextStartedActivityForResult
        // Moves the feed to the background while the pager is shown.
        main.pause().stop()

        val pager = launch(PostPagerActivity::class.java, started.intent)
        val viewPager = pager.findViewById<ViewPager>(R.id.viewPager)
        waitUntil("the tapped article") { viewPager.adapter != null }
        // The pager opens on the tapped index.
        assertEquals(2, viewPager.currentItem)
        // With one item per page, page 3 is the third article, which matches index 2.
        val tapped = serverJson("api/feed.json?perPage=1&page=3").getJSONArray("results").getJSONObject(0)
        // The current page is the PostDetailFragment whose menu is visible, because the pager
        // adapter marks the primary item's menu visible.
        val shown = { pager.supportFragmentManager.fragments.single { it is PostDetailFragment && it.isMenuVisible }.view!! }
        waitUntil("the tapped article's title") { texts(shown()).contains(tapped.getJSONObject("title").getString("text")) }
        // The coachmark shows on the first pager visit, and its dismiss button hides it.
        assertEquals(View.VISIBLE, pager.findViewById<View>(R.id.coachmarkContainer).visibility)
        pager.findViewById<View>(R.id.ivDismissCoachmark).performClick()
        assertEquals(View.GONE, pager.findViewById<View>(R.id.coachmarkContainer).visibility)

        // Steps one page at a time, each time waiting until the adapter has loaded past that page.
        // After reaching page 24 the adapter holds 30 items.
        for (page in 3..24) {
            waitUntil("page $page") { viewPager.adapter!!.count > page }
            viewPager.currentItem = page
        }
        assertEquals(30, viewPager.adapter!!.count)
        pager.finish()
        // Hands the pager's result code and intent to the feed, as the system would after the
        // pager finishes.
        shadowOf(main.get()).receiveResult(started.intent, shadowOf(pager).resultCode, shadowOf(pager).resultIntent)
        main.restart().resume()
        val layout = rv.layoutManager as LinearLayoutManager
        // After resuming, the feed must show position 24, the last article read.
        waitUntil("the feed on the last article read") { 24 in layout.findFirstVisibleItemPosition()..layout.findLastVisibleItemPosition() }

        // the coachmark shows only the first time
        val again = launch(PostPagerActivity::class.java, started.intent)
        waitUntil("the pager") { again.findViewById<ViewPager>(R.id.viewPager).adapter != null }
        // The coachmark dismissed earlier stays hidden on a new visit.
        assertEquals(View.GONE, again.findViewById<View>(R.id.coachmarkContainer).visibility)
    }
}
