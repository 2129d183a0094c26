/*
 * Checks the fan club page. It opens a club by id through getIntent, or by slug through the intent
 * DeeplinkHandler builds from the site address. It then checks the header texts, the club's
 * articles, the failure state for an unknown slug, following and unfollowing, and the bio screen
 * behind the more link. Server state is read back from admin/state, so each follow check compares
 * both the screen and the server's stored follower count and follow list.
 */
package com.ml.soompi.ui.fanclub

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.ml.soompi.AppTest
import com.ml.soompi.R
import com.ml.soompi.deeplink.DeeplinkHandler
import com.ml.soompi.deeplink.DeeplinkResponse
import com.ml.soompi.model.FanClubType
import com.ml.soompi.model.ui.FanClubUiModel
import com.ml.soompi.ui.fanclubList.FanClubListActivity
import com.ml.soompi.ui.feed.FeedFragment
import com.ml.soompi.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Jobs 16-18: a club's page by id and by slug, follow / unfollow, the bio. */
class FanClubActivityTest : AppTest() {

    /**
     * A getter, so each use asks ApplicationProvider again instead of holding one reference from
     * construction.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    private fun byId(id: String, name: String) = launch(FanClubActivity::class.java, FanClubActivity.getIntent(context, id, name))

    /** The internal link DeeplinkHandler makes of the site's fan club address. */
    private fun bySlug(slug: String): FanClubActivity {
        val site = "https://www.${context.packageName.substringAfterLast('.')}.com/fanclub/$slug"
        // The cast fails the test if DeeplinkHandler returns any other response; setClass then
        // points the intent at FanClubActivity so launch can start it directly.
        val link = DeeplinkHandler.process(context, Uri.parse(site)) as DeeplinkResponse.Launch
        return launch(FanClubActivity::class.java, link.intent.setClass(context, FanClubActivity::class.java))
    }

    private fun text(activity: FanClubActivity, id: Int) = activity.findViewById<TextView>(id).text.toString().trim()

    /**
     * The follower count the server holds for club [id], read from its admin state rather than
     * from the screen.
     */
    private fun followers(id: String) = serverJson("admin/state").getJSONObject("fanClubs").getJSONObject(id).getInt("followers")

    @Test
    fun showsTheClubByIdAndBySlug() {
        val page = byId("f1", "Starlight Nine")
        // Waiting on the formatted count means the load has finished before the other header
        // fields are read.
        waitUntil("the club") { text(page, R.id.tvFollowCount) == "15.23K followers" }
        assertEquals(listOf("Starlight Nine", "SL9", "Starlight Nine is a 5-member group."),
            listOf(R.id.tvName, R.id.tvNativeName, R.id.etDescription).map { text(page, it) })
        val posts = serverJson("api/fanClubs/f1/posts.json?perPage=20&page=1").getJSONArray("results")
        val feed = page.findViewById<RecyclerView>(R.id.rv)
        waitUntil("the club's articles") { texts(feed).contains(posts.getJSONObject(0).getJSONObject("title").getString("text")) }
        assertEquals(posts.length(), feed.adapter!!.itemCount)

        val moonwave = bySlug("moonwave")
        waitUntil("the club by slug") { text(moonwave, R.id.tvNativeName) == "문웨이브" }
        assertEquals("Moonwave", text(moonwave, R.id.tvName))
    }

    @Test
    fun unknownSlugEndsInTheErrorPath() {
        val page = bySlug("no-such-club")
        val model = ViewModelProvider(page).get(FanClubViewModel::class.java)
        // The view model comes from the page's own ViewModelProvider, so it is the instance the
        // page observes, and the test waits for its Failure state.
        waitUntil("the failed load") { model.fanClubData.value is FanClubUiModel.Failure }
        assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.infoGroup).visibility)
        assertEquals("", text(page, R.id.tvName))
        assertTrue(page.supportFragmentManager.fragments.none { it is FeedFragment })
    }

    @Test
    fun followsAndUnfollows() {
        val page = byId("f2", "Moonwave")
        val follow = page.findViewById<TextView>(R.id.btnFollow)
        waitUntil("the club") { text(page, R.id.tvFollowCount) == "12.84K followers" }
        follow.performClick()
        // Logged out, a follow tap opens LoginActivity instead of changing the count.
        waitUntil("the login screen") { shadowOf(page).nextStartedActivity?.component?.className == LoginActivity::class.java.name }

        login("mina")
        follow.performClick()
        waitUntil("following") { follow.text.toString() == "Following" && follow.isSelected }
        // The count shown as 12.84K is 12840 at the server; following adds one, and the unfollow
        // below must bring it back to 12840.
        waitUntil("the stand-in's count") { followers("f2") == 12841 }
        val mine = launch(FanClubListActivity::class.java, FanClubListActivity.getIntent(context, FanClubType.FOLLOWING))
        val list = mine.findViewById<RecyclerView>(R.id.rvIdols)
        // Each row's texts are the club name and its button label.
        waitUntil("my clubs") { texts(list) == listOf("Moonwave", "Following") }

        // Unfollowed from the list of my clubs.
        list.getChildAt(0).findViewById<View>(R.id.btnFollow).performClick()
        waitUntil("unfollowed in the list") { texts(list) == listOf("Moonwave", "Follow") && followers("f2") == 12840 }
        // The first user is taken as the logged-in one, and an empty follows array shows that the
        // unfollow reached the server.
        assertEquals("[]", serverJson("admin/state").getJSONArray("users").getJSONObject(0).getJSONArray("follows").toString())
    }

    @Test
    fun opensAndClosesTheBio() {
        val page = byId("f1", "Starlight Nine")
        val more = page.findViewById<View>(R.id.tvMore)
        waitUntil("the description's more") { more.visibility == View.VISIBLE }
        more.performClick()
        val bio = launch(FanClubBioActivity::class.java, shadowOf(page).nextStartedActivity)
        assertEquals(listOf("Starlight Nine", "SL9", "Starlight Nine is a 5-member group."),
            listOf(R.id.tvName, R.id.tvNativeName, R.id.etDescription).map { bio.findViewById<TextView>(it).text.toString().trim() })
        shadowOf(bio).clickMenuItem(android.R.id.home)
        assertTrue(bio.isFinishing)
    }
}
