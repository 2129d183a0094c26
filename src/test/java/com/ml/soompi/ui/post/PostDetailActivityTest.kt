/*
 * Tests that PostDetailActivity renders an article from the server's posts/{id}.json. The test
 * checks the title, the author, a non-empty time, the HTML body given to SoompiWebView, the topic
 * chips, and the reaction and comment counts. An unknown id must end in the default error toast.
 */
package com.ml.soompi.ui.post

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.ml.soompi.AppTest
import com.ml.soompi.R
import com.ml.soompi.ui.widget.SoompiWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 4: an article page from posts/{id}.json (the deep link into it: ui/main/DeeplinkTest). */
class PostDetailActivityTest : AppTest() {

    /**
     * The application context builds the intents and reads the expected strings.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun showsTheArticle() {
        val post = serverJson("api/posts/p2.json")
        val activity = launch(PostDetailActivity::class.java, PostDetailActivity.getIntent(context, "p2"))
        // Reads a TextView's text by id for comparison with the JSON.
        val text = { id: Int -> activity.findViewById<TextView>(id).text.toString() }
        waitUntil("the article") { text(R.id.tvTitle) == post.getJSONObject("title").getString("text") }
        assertEquals(post.getJSONObject("author").getString("displayName"), text(R.id.tvAuthor))
        // Only checks that the time is present; its exact text is not compared.
        assertTrue(text(R.id.tvTime).isNotEmpty())
        val body = post.getJSONObject("content").getString("bodyHTML")
        // The body is loaded with loadDataWithBaseURL, which the shadow records. It is checked
        // with contains because the HTML given to the view holds more than the body.
        waitUntil("the body") { shadowOf(activity.findViewById<SoompiWebView>(R.id.webView)).lastLoadDataWithBaseURL?.data?.contains(body) == true }
        // The chip labels are literals, so they depend on the p2 payload the server returns.
        waitUntil("the topic chips") { texts(activity.findViewById(R.id.rvAssociations)) == listOf("Music", "Comeback", "Moonwave") }
        val widget = activity.findViewById<View>(R.id.piwScrolling)
        // The counts widget must show the literal values "305" and "3 comments" from the p2
        // payload.
        waitUntil("the counts") { texts(widget).containsAll(listOf("305", "3 comments")) }
    }

    @Test
    fun anUnknownArticleShowsTheError() {
        // An id the server does not know leads to the default error message.
        launch(PostDetailActivity::class.java, PostDetailActivity.getIntent(context, "p404"))
        waitUntil("the error toast") { ShadowToast.getTextOfLatestToast() == context.getString(R.string.default_error_message) }
    }
}
