/*
 * Checks the fan club tab of MainActivity. Logged in as mina after following club f3 through
 * FollowUseCase, the grid shows the first five clubs in latest order plus a show-all tile. The
 * strip of my clubs shows Blue Orbit and an add tile. Logged out, the grid shows ten clubs and the
 * strip is gone. Clicks on the show-all tile, a followed club and a top club are checked through
 * the extras of the intents they start.
 */
package com.ml.soompi.ui.idol

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.interactor.FollowUseCase
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ml.soompi.AppTest
import com.ml.soompi.R
import com.ml.soompi.model.FanClubType
import com.ml.soompi.ui.fanclub.FanClubActivity
import com.ml.soompi.ui.fanclubList.FanClubListActivity
import com.ml.soompi.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Shadows.shadowOf

/** Job 14: the fan club tab, its grid of top clubs with the show-all tile and the strip of my clubs. */
class IdolFragmentTest : AppTest() {

    /**
     * Switches the bottom navigation to the fan club tab and waits until the grid is found, so
     * callers can look it up at once.
     */
    private fun idolTab(): MainActivity {
        val activity = launch(MainActivity::class.java)
        activity.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.navigation_idol
        waitUntil("the fan club tab") { activity.findViewById<View>(R.id.rvFanClubs) != null }
        return activity
    }

    private fun topNames(count: Int): List<String> {
        // The names of the first [count] clubs in latest order, which is the expected order of the
        // grid.
        val clubs = serverJson("api/fanClubs.json?perPage=$count&page=1&sort=latest").getJSONArray("results")
        return (0 until clubs.length()).map { clubs.getJSONObject(it).getString("name") }
    }

    @Test
    fun loggedInShowsFiveTopClubsAndMyClubs() {
        login("mina")
        KoinContextHandler.get().get<FollowUseCase>()
            .toggleFanClubFollow(FanClub("f3", fanClubType = "group", type = "fanClub")).blockingLast()
        val activity = idolTab()
        val grid = activity.findViewById<RecyclerView>(R.id.rvFanClubs)
        val mine = activity.findViewById<RecyclerView>(R.id.rvMyIdol)
        // The trailing empty string is the show-all tile, which has no text, so five clubs make
        // six tiles.
        waitUntil("five top clubs and the show-all tile") { texts(grid) == topNames(5) + "" }
        waitUntil("my clubs with the add tile") { texts(mine) == listOf("Blue Orbit", "") }

        // Child 5 is the show-all tile that follows the five clubs.
        grid.getChildAt(5).findViewById<View>(R.id.clickArea).performClick()
        val all = shadowOf(activity).nextStartedActivity
        assertEquals(FanClubListActivity::class.java.name, all.component!!.className)
        assertEquals(FanClubType.ALL, all.getSerializableExtra("extra_fan_club_type"))

        mine.getChildAt(0).performClick()
        assertEquals("f3", shadowOf(activity).nextStartedActivity.getStringExtra("extra_fan_club_id"))
    }

    @Test
    fun loggedOutShowsTenTopClubsAndNoStrip() {
        val activity = idolTab()
        val grid = activity.findViewById<RecyclerView>(R.id.rvFanClubs)
        waitUntil("ten top clubs and the show-all tile") { texts(grid) == topNames(10) + "" }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rvMyIdol).visibility)
        // Child 0 is the first club in latest order, so its started intent must carry
        // topNames(1)'s name.
        grid.getChildAt(0).findViewById<View>(R.id.clickArea).performClick()
        val club = shadowOf(activity).nextStartedActivity
        assertEquals(FanClubActivity::class.java.name, club.component!!.className)
        assertEquals(topNames(1)[0], club.getStringExtra("extra_fan_club_name"))
    }
}
