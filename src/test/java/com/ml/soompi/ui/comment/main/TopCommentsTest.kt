/*
 * Checks the top-comments section inside the article page. It verifies which comments the section
 * picks and that its see-all link and the article's reply bar both open the full comment screen.
 * The second test checks that an article without comments shows the empty note rather than the
 * error. The h3000dp screen is tall enough for the whole section to lay out.
 */
package com.ml.soompi.ui.comment.main

import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.ml.soompi.AppTest
import com.ml.soompi.R
import com.ml.soompi.ui.post.PostDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 10: the top comments inside the article page and the way on to all comments. */
@Config(qualifiers = "h3000dp")
class TopCommentsTest : AppTest() {

    @Test
    fun popularCommentsAndSeeAll() {
        val activity = launch(PostDetailActivity::class.java,
                PostDetailActivity.getIntent(ApplicationProvider.getApplicationContext(), "p1"))
        val top = activity.findViewById<View>(R.id.commentFragmentContainer)
        // Waiting on the adapter count first makes sure the comment data has loaded before the
        // page-loaded report is sent.
        waitUntil("the top comments") { top.findViewById<RecyclerView>(R.id.commentList)?.adapter?.itemCount == 6 }
        val list = top.findViewById<RecyclerView>(R.id.commentList)
        // the comments show once the article's text has loaded, as the web engine reports it
        val webView = activity.findViewById<WebView>(R.id.webView)
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
        // More than ten texts means the rows are bound and laid out, not just present in the
        // adapter.
        waitUntil("their rows") { texts(list).size > 10 }
        // the most liked main comments, each with one reply of its chain (the code's pick), five in all
        assertEquals(listOf("Top comments", "See all",
                "orbitfan", "Finally! I have been waiting two years for this tour.", "42 upvotes",
                "orbitfan", "Europe is on the list, the teaser map showed Paris and Berlin.",
                "kdramaqueen", "30 stops is wild. Their stamina is unreal.", "27 upvotes",
                "nine_forever", "They trained for months, you can see it in the dance practice.",
                "lanternlight", "Please come to South America this time!", "12 upvotes"),
                texts(list).filterNot { it.contains("ago") || it.contains("repl") || it == "Reply" })

        list.findViewById<View>(R.id.commentListItemHeaderSeeAllLabel).performClick()
        val seeAll = shadowOf(activity).nextStartedActivity
        assertEquals(CommentActivity::class.java.name, seeAll.component!!.className)
        assertEquals("p1", seeAll.getStringExtra("extra_article_id"))
        // The reply bar below the article is expected to open the comment screen too.
        activity.findViewById<View>(R.id.replyContainerArticle).performClick()
        assertEquals(CommentActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun anArticleWithoutCommentsShowsTheEmptyNote() {
        val activity = launch(PostDetailActivity::class.java,
                PostDetailActivity.getIntent(ApplicationProvider.getApplicationContext(), "p12"))
        val top = activity.findViewById<View>(R.id.commentFragmentContainer)
        val webView = activity.findViewById<WebView>(R.id.webView)
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
        // p12 has no comments. The empty title must appear and the error message must not, so an
        // empty thread does not count as a failure.
        waitUntil("the empty note") { texts(top).contains(activity.getString(R.string.comment_empty_view_title)) }
        assertFalse(texts(top).contains(activity.getString(R.string.default_error_message)))
    }
}
