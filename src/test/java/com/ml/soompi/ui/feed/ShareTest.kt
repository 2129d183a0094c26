/*
 * Checks sharing from three places: a feed card, an article page and a fan club page. Each share
 * click must start a chooser whose inner intent is a plain-text send, and sharedText unwraps that
 * text. For posts, the text must be the post's web url from the server, and the server's share
 * count must rise by one. For the fan club, only the ending of the url's path is checked.
 */
package com.ml.soompi.ui.feed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.ml.soompi.AppTest
import com.ml.soompi.R
import com.ml.soompi.ui.fanclub.FanClubActivity
import com.ml.soompi.ui.main.MainActivity
import com.ml.soompi.ui.post.PostDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 7: sharing from a card, from an article and from a fan club page opens the system share sheet; posts' shares are counted. */
class ShareTest : AppTest() {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun shares(id: String) = serverJson("admin/state").getJSONObject("posts").getJSONObject(id).getInt("shares")

    /** The text offered by the share sheet [activity] opened. */
    private fun sharedText(activity: Activity): String {
        lateinit var chooser: Intent
        // The chooser is captured inside the wait, because nextStartedActivity hands back each
        // started intent only once.
        waitUntil("the share sheet") { shadowOf(activity).nextStartedActivity?.also { chooser = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real send intent in EXTRA_INTENT, and that inner intent must be
        // ACTION_SEND with type text/plain.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "text/plain", send.action to send.type)
        return send.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun sharesFromCardArticleAndFanClub() {
        val main = launch(MainActivity::class.java)
        val rv = main.findViewById<RecyclerView>(R.id.rv)
        waitUntil("the first card") { rv.findViewHolderForAdapterPosition(0) != null }
        val p1 = shares("p1")
        // The first card is taken to be post p1, whose share count was read just before the tap.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvShare).performClick()
        assertEquals(serverJson("api/posts/p1.json").getJSONObject("url").getString("web"), sharedText(main))
        waitUntil("the card's share counted") { shares("p1") == p1 + 1 }

        val article = launch(PostDetailActivity::class.java, PostDetailActivity.getIntent(context, "p2"))
        // A non-empty title shows the article has loaded before its share button is used.
        waitUntil("the article") { article.findViewById<TextView>(R.id.tvTitle).text.isNotEmpty() }
        val p2 = shares("p2")
        // The button is looked up inside piwScrolling, so it is the scrolling widget's share
        // button that gets clicked.
        article.findViewById<View>(R.id.piwScrolling).findViewById<View>(R.id.tvShare).performClick()
        assertEquals(serverJson("api/posts/p2.json").getJSONObject("url").getString("web"), sharedText(article))
        waitUntil("the article's share counted") { shares("p2") == p2 + 1 }

        val club = launch(FanClubActivity::class.java, FanClubActivity.getIntent(context, "f1", "Starlight Nine"))
        waitUntil("the fan club") { club.findViewById<View>(R.id.btnShare).isShown }
        club.findViewById<View>(R.id.btnShare).performClick()
        // Only the ending is checked, so the host part of the address is free to differ.
        assertTrue(sharedText(club).endsWith("/fanclub/starlight-nine"))
    }
}
