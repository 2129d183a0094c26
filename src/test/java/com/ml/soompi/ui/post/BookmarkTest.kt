/*
 * Tests bookmarking an article from PostDetailActivity's toolbar. The test waits for the bookmark
 * item, then reads the icon's source resource, the user's bookmarks from the server's admin state,
 * and the coachmark dialogs. Logged out, a tap opens LoginActivity. After login, taps toggle the
 * bookmark on the server and the icon between its selected and normal drawables. The coachmark
 * appears only on the first bookmark.
 */
package com.ml.soompi.ui.post

import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.ml.soompi.AppTest
import com.ml.soompi.R
import com.ml.soompi.ui.dialog.ImageDialogFragment
import com.ml.soompi.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 6: bookmark from the article's toolbar; the coachmark once; logged out the login screen opens. */
class BookmarkTest : AppTest() {

    @Test
    fun bookmarkFromTheToolbar() {
        val id = serverJson("api/feed.json?perPage=1&page=1").getJSONArray("results").getJSONObject(0).getString("id")
        // Opens the newest feed article by id through PostDetailActivity's own intent builder.
        val article = launch(PostDetailActivity::class.java, PostDetailActivity.getIntent(RuntimeEnvironment.getApplication(), id))
        val item = article.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_bookmark)
        // The bookmark item starts hidden and becomes visible later, so the test waits for it.
        waitUntil("the bookmark icon") { item.isVisible }
        // Reads the resource id that Robolectric recorded the action view's drawable was created
        // from.
        val icon = { (item.actionView as ImageView).let { shadowOf(it.drawable).createdFromResId } }
        // The JSON array is compared as a string, so ["<id>"] means exactly one bookmark and []
        // means none.
        val bookmarks = { serverJson("admin/state").getJSONArray("users").getJSONObject(0).getJSONArray("bookmarks").toString() }
        // Coachmarks are ImageDialogFragments in the child fragment manager of the single
        // PostDetailFragment.
        val coachmarks = { article.supportFragmentManager.fragments.filterIsInstance<PostDetailFragment>().single().childFragmentManager.fragments.filterIsInstance<ImageDialogFragment>() }

        item.actionView!!.performClick()
        // Logged out, a tap opens LoginActivity and does not bookmark.
        waitUntil("the login screen") { shadowOf(article).nextStartedActivity?.component?.className == LoginActivity::class.java.name }

        // After login the same item bookmarks directly.
        login("ann")
        item.actionView!!.performClick()
        waitUntil("the bookmark at the server and the icon") { bookmarks() == "[\"$id\"]" && icon() == R.drawable.ic_bookmark_selected }
        waitUntil("the coachmark") { coachmarks().size == 1 }
        // Dismissed here, so the later count of zero shows that no new coachmark was added.
        coachmarks().single().dismiss()

        item.actionView!!.performClick()
        waitUntil("the bookmark removed") { bookmarks() == "[]" && icon() == R.drawable.ic_bookmark_normal }
        item.actionView!!.performClick()
        waitUntil("bookmarked again") { bookmarks() == "[\"$id\"]" && icon() == R.drawable.ic_bookmark_selected }
        // Unbookmarking and bookmarking again must not show the coachmark a second time.
        assertEquals("the coachmark shows only the first time", 0, coachmarks().size)
    }
}
