/*
 * Follows a comment thread from the all-comments screen. Tapping a reply there opens its main
 * comment's thread, which lists the main comment and all its replies with a hint naming the author
 * to reply to. Tapping a reply's replies label moves the hint to that reply's author. A reply
 * posted then is appended at the end and stored at the server with that reply as its parent. Login
 * comes first so posting is allowed.
 */
package com.ml.soompi.ui.comment.thread

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.ml.soompi.AppTest
import com.ml.soompi.R
import com.ml.soompi.ui.comment.main.CommentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 12: a comment's thread from the all-comments list, "reply to X", a reply posted and appended. */
@Config(qualifiers = "h2000dp")
class CommentThreadActivityTest : AppTest() {

    private fun row(list: RecyclerView, text: String) =
        (0 until list.childCount).map { list.getChildAt(it) }.single { texts(it).contains(text) }

    @Test
    fun threadWithRepliesAndAReplyToAReply() {
        login("ann")
        val comments = launch(CommentActivity::class.java,
                CommentActivity.getIntent(ApplicationProvider.getApplicationContext(), "p1"))
        val all = comments.findViewById<RecyclerView>(R.id.commentList)
        waitUntil("the comments") { texts(all).contains("Finally! I have been waiting two years for this tour.") }
        // a tap on a sub-reply opens its main comment's thread
        row(all, "Same here, I hope they add more dates in Europe.").performClick()
        // Robolectric only records the started intent, so the thread screen is launched from it by
        // hand.
        val activity = launch(CommentThreadActivity::class.java, shadowOf(comments).nextStartedActivity)
        val list = activity.findViewById<RecyclerView>(R.id.commentList)
        val field = activity.findViewById<EditText>(R.id.replyField)
        // Both the adapter count and the laid-out child count must reach 4, so that row() and
        // texts() see every item.
        waitUntil("the thread") { list.adapter?.itemCount == 4 && list.childCount == 4 }
        assertEquals("Replies 3", activity.title.toString())
        assertEquals(listOf("Finally! I have been waiting two years for this tour.",
                "Same here, I hope they add more dates in Europe.",
                "Europe is on the list, the teaser map showed Paris and Berlin.",
                "Berlin! Buying tickets the second they open."),
                texts(list).filter { it.length > 25 })
        assertEquals("Reply to orbitfan", field.hint.toString())

        val berlin = row(list, "Berlin! Buying tickets the second they open.")
        assertTrue(texts(berlin).containsAll(listOf("nine_forever", "Replied to orbitfan")))
        berlin.findViewById<View>(R.id.commentMainReplyListItemRepliesLabel).performClick()
        waitUntil("the reply hint") { field.hint.toString() == "Reply to nine_forever" }
        field.setText("See you there!")
        activity.findViewById<Button>(R.id.replyButton).performClick()
        waitUntil("the reply appended") { list.adapter?.itemCount == 5 && list.childCount == 5 }
        val reply = row(list, "See you there!")
        assertTrue(texts(reply).containsAll(listOf("ann", "Replied to nine_forever")))
        // Position 4 is the fifth item, so the new reply comes after the four that were already
        // shown.
        assertEquals(4, (list.layoutManager as androidx.recyclerview.widget.LinearLayoutManager).getPosition(reply))
        // limit=1 is expected to return the newest post of thread 7001, which is the reply just
        // sent, carrying parent 5004.
        val posted = serverJson("disqus/api/3.0/threads/listPosts.json?thread=7001&limit=1").getJSONArray("response").getJSONObject(0)
        assertEquals("See you there!" to "5004", posted.getString("raw_message") to posted.getString("parent"))
    }
}
