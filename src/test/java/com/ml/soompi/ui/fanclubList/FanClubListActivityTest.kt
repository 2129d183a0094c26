/*
 * Checks FanClubListActivity. With type ALL it must list the server's clubs in latest order and
 * keep them after scrolling to the end. It must also switch to name order through the sort spinner
 * and open SearchActivity for fan clubs from the search box. With type FOLLOWING and no login the
 * load fails, and the test expects the offline error toast and a hidden loading view.
 */
package com.ml.soompi.ui.fanclubList

import android.view.View
import android.widget.Spinner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dalvovex.domain.bean.SearchType
import com.ml.soompi.AppTest
import com.ml.soompi.R
import com.ml.soompi.model.FanClubType
import com.ml.soompi.ui.adapter.IdolFollowAdapter
import com.ml.soompi.ui.search.SearchActivity
import com.ml.soompi.ui.search.scrollToEnd
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 15: the list of all fan clubs: rows with follow buttons, the next page, the sort, the search box. */
class FanClubListActivityTest : AppTest() {

    /**
     * The names of the first 20 clubs in the server's [sort] order, which are the expected rows
     * for that sort.
     */
    private fun names(sort: String): List<String> {
        val clubs = serverJson("api/fanClubs.json?perPage=20&page=1&sort=$sort").getJSONArray("results")
        return (0 until clubs.length()).map { clubs.getJSONObject(it).getString("name") }
    }

    @Test
    fun listsSortsAndOpensSearch() {
        val activity = launch(FanClubListActivity::class.java,
            FanClubListActivity.getIntent(ApplicationProvider.getApplicationContext(), FanClubType.ALL))
        assertEquals(activity.getString(R.string.all_fan_clubs), activity.title)
        val list = activity.findViewById<RecyclerView>(R.id.rvIdols)
        // Rows are read from the adapter's currentList, so all clubs are compared, not only the
        // children bound on screen.
        val rows = { (list.adapter as IdolFollowAdapter).currentList.map { it.name } }
        waitUntil("the latest clubs") { rows() == names("latest") }
        assertEquals(listOf(rows()[0], "Follow"), texts(list.getChildAt(0)))

        // All 14 clubs fit the first page (20 a page): at the end the next page is asked for and paging ends.
        scrollToEnd(list)
        // Position 13 is the fourteenth and last club, so the end is on screen and no rows were
        // added or lost.
        waitUntil("the last row, the list kept") { (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() == 13 }
        assertEquals(names("latest"), rows())

        // Spinner index 1 is taken as the name sort, which the next wait checks against the
        // server's name order.
        activity.findViewById<Spinner>(R.id.dropDownFilter).setSelection(1)
        waitUntil("the clubs by name") { rows() == names("name") }

        activity.findViewById<View>(R.id.idolSearch).performClick()
        val search = shadowOf(activity).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, search.component!!.className)
        assertEquals(SearchType.fanclubs, search.getSerializableExtra(SearchActivity.EXTRA_SEARCH_TYPE))
    }

    @Test
    fun aFailedLoadEndsTheSpinnerAndSaysSo() {
        // logged out, my clubs can't be had
        val activity = launch(FanClubListActivity::class.java,
            FanClubListActivity.getIntent(ApplicationProvider.getApplicationContext(), FanClubType.FOLLOWING))
        waitUntil("the failure") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.offline_action_error) }
        // GONE rather than INVISIBLE means the loading view no longer takes space once the load
        // has failed.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lav).visibility)
    }
}
