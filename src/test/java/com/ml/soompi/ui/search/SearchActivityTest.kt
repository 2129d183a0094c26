/*
 * Tests SearchActivity for articles and fan clubs, on top of the scrollToEnd helper. Searches are
 * typed and sent with the enter key. Results arrive in pages of 20, and scrollToEnd triggers
 * loading the rest. Before any search, and on every new screen, the list shows
 * RecentSearchAdapter, and its rows can rerun or delete a search. A repository-level test traces
 * how recent searches are ordered and capped. The fan-club test follows and unfollows from the
 * results, opens a club, and checks that a follow far down the list does not move the list.
 */
package com.ml.soompi.ui.search

import android.os.Looper
import android.text.Spanned
import android.view.View
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dalvovex.domain.bean.SearchType
import com.dalvovex.domain.repository.SearchRepository
import com.ml.soompi.AppTest
import com.ml.soompi.R
import com.ml.soompi.ui.adapter.RecentSearchAdapter
import com.ml.soompi.ui.adapter.SearchResultAdapter
import com.ml.soompi.ui.fanclub.FanClubActivity
import com.ml.soompi.ui.post.PostDetailActivity
import com.ml.soompi.utils.CustomTypefaceSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Scrolls [list] to its end as a user's fling would, so its scroll listeners see the scroll state change. */
fun scrollToEnd(list: RecyclerView) {
    // Needs a non-empty adapter, because with no items the target position would be -1.
    list.smoothScrollToPosition(list.adapter!!.itemCount - 1)
    // Advances the main looper 100 times by 20 ms, two seconds of simulated time, so the smooth
    // scroll can finish and the scroll listeners can see the state changes.
    repeat(100) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
}

/** Jobs 20 and 21: article search with recent searches, fan club search. */
class SearchActivityTest : AppTest() {

    /**
     * Searches articles unless a type is given.
     */
    private fun open(type: SearchType = SearchType.post) = launch(SearchActivity::class.java,
        SearchActivity.getLaunchIntent(ApplicationProvider.getApplicationContext(), type))

    /** Types [query] and presses the keyboard's search (enter) key. */
    private fun search(activity: SearchActivity, query: String) {
        activity.findViewById<EditText>(R.id.etSearch).apply {
            setText(query)
            // Only a key-down enter event is sent. That is enough for the screen to start the
            // search.
            dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        }
    }

    private fun results(activity: SearchActivity) = activity.findViewById<RecyclerView>(R.id.rvSearchResults)

    @Test
    fun searchesArticlesAndKeepsRecentSearches() {
        val activity = open()
        val list = results(activity)
        // Before any search, the list uses RecentSearchAdapter and holds only its header.
        waitUntil("no recent searches yet") { list.adapter is RecentSearchAdapter && texts(list) == listOf("Recent searches") }

        search(activity, "the")
        // Fetches all matches at once with perPage=100. There are more than 20, so the screen has
        // to load a second page.
        val all = serverJson("api/search.json?query=the&perPage=100&page=1").getJSONArray("results")
        assertTrue(all.length() > 20)
        // The first page shows exactly 20 results.
        waitUntil("the first page") { list.adapter is SearchResultAdapter && list.adapter!!.itemCount == 20 }
        val title = list.getChildAt(0).findViewById<TextView>(R.id.tvTitle).text as Spanned
        assertEquals(all.getJSONObject(0).getString("title"), title.toString())
        // Exactly one CustomTypefaceSpan must cover the query in the first title, compared in
        // lower case.
        val bold = title.getSpans(0, title.length, CustomTypefaceSpan::class.java).single()
        assertEquals("the", title.substring(title.getSpanStart(bold), title.getSpanEnd(bold)).lowercase())
        scrollToEnd(list)
        // Scrolling to the end loads results until the list holds every match.
        waitUntil("the next page") { list.adapter!!.itemCount == all.length() }

        list.scrollToPosition(0)
        waitUntil("the first row") { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val article = shadowOf(activity).nextStartedActivity
        assertEquals(PostDetailActivity::class.java.name, article.component!!.className)
        // The tapped row opens PostDetailActivity with the article id in "extra_post_id".
        assertEquals(all.getJSONObject(0).getString("id"), article.getStringExtra("extra_post_id"))

        search(activity, "zzzq")
        // A query with no matches shows the empty title.
        waitUntil("the empty view") { texts(activity.window.decorView).contains(activity.getString(R.string.empty_title)) }

        // A new search screen lists the recent searches; a tap runs one again, its delete button removes it.
        val again = open()
        val recent = results(again)
        // The newest search comes first, below the header row.
        waitUntil("the recent searches") { texts(recent) == listOf("Recent searches", "zzzq", "the") }
        // Child 2 is "the", because child 0 is the header. Tapping it puts the text back in the
        // field and reruns the search.
        recent.getChildAt(2).findViewById<View>(R.id.tvRecentSearch).performClick()
        waitUntil("the search run again") { recent.adapter is SearchResultAdapter && recent.adapter!!.itemCount == 20 }
        assertEquals("the", again.findViewById<EditText>(R.id.etSearch).text.toString())
        open().let { third ->
            val rows = results(third)
            // Running "the" again moved it back to the front.
            waitUntil("the recent searches") { texts(rows) == listOf("Recent searches", "the", "zzzq") }
            // Deletes child 2, "zzzq".
            rows.getChildAt(2).findViewById<View>(R.id.ivDelete).performClick()
            waitUntil("the deleted search gone") { texts(rows) == listOf("Recent searches", "the") }
        }
    }

    @Test
    fun recentSearchesKeepTheSixNewestOnce() {
        open()
        val repository = KoinContextHandler.get().get<SearchRepository>()
        for (query in listOf("a", "b", "c", "d", "e", "f", "g", "c")) repository.addToRecentSearches(query)
        // Adding a through g and then c again moves c to the front. The list keeps six entries, so
        // a drops out: c, g, f, e, d, b.
        assertEquals(listOf("c", "g", "f", "e", "d", "b"), repository.getRecentSearches().blockingGet())
    }

    @Test
    fun searchesFanClubsAndFollows() {
        login("mina")
        val activity = open(SearchType.fanclubs)
        // The fan-club search uses its own hint.
        assertEquals(activity.getString(R.string.search_idols), activity.findViewById<EditText>(R.id.etSearch).hint)
        search(activity, "moon")
        val list = results(activity)
        // Only one club matches "moon", and its button reads Follow.
        waitUntil("the matching clubs") { texts(list) == listOf("Moonwave", "Follow") }

        list.getChildAt(0).findViewById<View>(R.id.btnFollow).performClick()
        // Following updates the button and records club id "f2" on the server.
        waitUntil("followed") { texts(list) == listOf("Moonwave", "Following") && serverJson("admin/state")
            .getJSONArray("users").getJSONObject(0).getJSONArray("follows").toString() == "[\"f2\"]" }
        list.getChildAt(0).findViewById<View>(R.id.btnFollow).performClick()
        waitUntil("unfollowed") { texts(list) == listOf("Moonwave", "Follow") }

        list.getChildAt(0).findViewById<View>(R.id.clickArea).performClick()
        val club = shadowOf(activity).nextStartedActivity
        assertEquals(FanClubActivity::class.java.name, club.component!!.className)
        // Tapping the row opens FanClubActivity with the club id in "extra_fan_club_id".
        assertEquals("f2", club.getStringExtra("extra_fan_club_id"))

        // A follow further down the results keeps the list where it is.
        search(activity, "e")
        // Waits until the results outnumber the laid-out children, so the list can scroll.
        waitUntil("the clubs with an e") { (list.adapter?.itemCount ?: 0) > list.childCount }
        scrollToEnd(list)
        val first = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        // The list must actually be scrolled, or the position check below would prove nothing.
        assertTrue(first > 0)
        val last = list.getChildAt(list.childCount - 1)
        last.findViewById<View>(R.id.btnFollow).performClick()
        waitUntil("followed") { texts(last).contains("Following") }
        // Following the last visible club leaves the first visible position unchanged.
        assertEquals(first, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
    }
}
