package com.ml.soompi.ui.feed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import com.dalvovex.domain.bean.FeedType
import com.dalvovex.domain.bean.Sort
import com.dalvovex.domain.bean.TopicType
import com.ml.soompi.AppTest
import com.ml.soompi.R
import com.ml.soompi.ui.explore.ExploreActivity
import com.ml.soompi.ui.main.MainActivity
import okhttp3.Cache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Job 2: the main feed's cards, the next page near the end, the paging end, pull to refresh; the error view. */
class FeedFragmentTest : AppTest() {

    @Test
    fun listsPagesAndRefreshes() {
        val activity = launch(MainActivity::class.java)
        val rv = activity.findViewById<RecyclerView>(R.id.rv)
        // The first page holds 20 cards.
        waitUntil("the first page") { rv.adapter?.itemCount == 20 }
        // perPage=1 gives the newest card.
        val first = serverJson("api/feed.json?perPage=1").getJSONArray("results").getJSONObject(0)
        waitUntil("the newest card") { texts(rv).contains(first.getJSONObject("title").getString("text")) }

        rv.scrollToPosition(19)
        // After the jump, a drag scrolls by touch, which is what is expected to ask for the next
        // page.
        drag(rv, -200f)
        // 20 + 10: the second page holds 10.
        waitUntil("the next page") { rv.adapter?.itemCount == 30 }
        // the server has no third page: nearing the end again changes nothing and shows no error
        rv.scrollToPosition(29)
        drag(rv, -200f)
        // Checked right after the drag's frames: no third page came in and no toast was shown.
        assertEquals(30, rv.adapter?.itemCount)
        assertEquals(null, ShadowToast.getLatestToast())

        rv.scrollToPosition(0)
        // Pull to refresh starts only when the list can't scroll up.
        waitUntil("the top") { !rv.canScrollVertically(-1) }
        val srl = activity.findViewById<SwipeRefreshLayout>(R.id.srl)
        drag(srl, 800f)
        assertTrue(srl.isRefreshing)
        // Robolectric ends the spinner's animation without View.onAnimationEnd, which is where the layout
        // calls its listener: call it as the spinner would.
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // A refresh replaces the cards, back to one page of 20.
        waitUntil("the refreshed first page") { rv.adapter?.itemCount == 20 && !srl.isRefreshing }
        // the reloaded feed pages again
        rv.scrollToPosition(19)
        drag(rv, -200f)
        // Paging works again after the reload.
        waitUntil("the next page after the refresh") { rv.adapter?.itemCount == 30 }
    }

    @Test
    fun showsTheErrorViewAndRetries() {
        // The server is expected to fail the "gone" tag's feed.
        val intent = ExploreActivity.getIntent(ApplicationProvider.getApplicationContext(), FeedType.ExploreFeed("gone", "Gone", TopicType.tag, Sort.LATEST))
        val activity = launch(ExploreActivity::class.java, intent)
        val retry = { activity.findViewById<TextView>(R.id.tvRetry) }
        waitUntil("the error view") { retry()?.isShown == true }
        assertEquals(listOf(activity.getString(R.string.default_error_message), activity.getString(R.string.default_retry)),
                texts(activity.findViewById<View>(R.id.tvMessage).parent as View))

        // The cache's request count rises with each HTTP request its client makes.
        val requests = KoinContextHandler.get().get<Cache>()
        val before = requests.requestCount()
        retry().performClick()
        // The retried request fails again, so the retry shows again.
        waitUntil("the feed asked again") { requests.requestCount() > before && retry().isShown }

        // A new view of the same fragment shows its own error view.
        val fragment = activity.supportFragmentManager.fragments.single { it is FeedFragment }
        // Detach and attach remake the fragment's view while keeping the fragment.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        waitUntil("the error view of the new view") { retry()?.isShown == true }
    }

    /** A slow finger drag over [view] by [dy] pixels; then frames run while the clock moves. */
    private fun drag(view: View, dy: Float) {
        // All events share one down time; each event's time is an offset from it.
        val t = SystemClock.uptimeMillis()
        val x = view.width / 2f
        val y = view.height / 3f
        fun send(action: Int, at: Long, to: Float) = MotionEvent.obtain(t, t + at, action, x, to, 0).let {
            view.dispatchTouchEvent(it)
            it.recycle()
        }
        send(MotionEvent.ACTION_DOWN, 0, y)
        // Ten moves 100 ms apart, each a tenth of dy: for -200, y-20, y-40 … y-200.
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, i * 100L, y + dy * i / 10)
        send(MotionEvent.ACTION_UP, 1100, y + dy)
        // 20 idles of 50 ms move the clock one second, with a draw after each.
        val canvas = Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888))
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            view.rootView.draw(canvas)
        }
    }
}
