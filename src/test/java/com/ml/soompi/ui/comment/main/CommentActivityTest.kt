package com.ml.soompi.ui.comment.main

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import com.ml.soompi.AppTest
import com.ml.soompi.R
import com.ml.soompi.ui.login.LoginActivity
import com.ml.soompi.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URLEncoder
import java.util.Base64

/** Jobs 9, 11 and 13: all comments of an article, posting one, the upvote label; then their rules. */
@Config(qualifiers = "h2000dp")
class CommentActivityTest : AppTest() {

    private fun open(articleId: String) =
        launch(CommentActivity::class.java, CommentActivity.getIntent(ApplicationProvider.getApplicationContext(), articleId))

    private fun list(activity: CommentActivity) = activity.findViewById<RecyclerView>(R.id.commentList)

    private fun screen(activity: CommentActivity) = texts(activity.findViewById(android.R.id.content))

    /**
     * Only rows that are laid out are searched. single() fails unless exactly one of them contains
     * the text.
     */
    private fun row(list: RecyclerView, text: String) =
        (0 until list.childCount).map { list.getChildAt(it) }.single { texts(it).contains(text) }

    /** A comment posted straight at the stand-in, as another user of the comment service would. */
    private fun postAtServer(thread: String, message: String) {
        // The remote_auth value is the Base64 of a user JSON followed by two space-separated
        // fields. URL-encoding keeps its spaces and Base64 characters intact in the query.
        val auth = Base64.getEncoder().encodeToString("""{"id":"other","username":"other"}""".toByteArray()) + " x 0"
        server("POST", "disqus/api/3.0/posts/create.json?thread=$thread&message=${URLEncoder.encode(message, "UTF-8")}" +
                "&remote_auth=${URLEncoder.encode(auth, "UTF-8")}")
    }

    @Test
    fun allCommentsWithRepliesAndPullToRefresh() {
        // from the start: the comment button of the newest article's card in the feed
        val main = launch(MainActivity::class.java)
        val feed = main.findViewById<RecyclerView>(R.id.rv)
        waitUntil("the feed") { texts(feed).contains("Starlight Nine announce world tour with 30 stops") }
        row(feed, "Starlight Nine announce world tour with 30 stops").findViewById<View>(R.id.tvComments).performClick()
        // Under Robolectric the click only records the intent, so the test launches it by hand
        // with the extras the feed card set.
        val activity = launch(CommentActivity::class.java, shadowOf(main).nextStartedActivity)
        val list = list(activity)
        waitUntil("the comments") { texts(list).contains("Finally! I have been waiting two years for this tour.") }
        // newest main comments first, each with up to two of its replies; the last reply shown is masked
        assertEquals(listOf("All comments 8",
                "sunsetlight", "Does anyone know when the presale starts?",
                "lanternlight", "Please come to South America this time!",
                "kdramaqueen", "30 stops is wild. Their stamina is unreal.", "1 reply",
                "nine_forever", "They trained for months, you can see it in the dance practice.",
                "orbitfan", "Finally! I have been waiting two years for this tour.", "3 replies",
                "sunsetlight", "Same here, I hope they add more dates in Europe.",
                "orbitfan", "Europe is on the list, the teaser map showed Paris and Berlin."),
                texts(list).filterNot { it.contains("ago") || it.contains("upvote") || it == "Reply" })
        assertTrue(row(list, "Europe is on the list, the teaser map showed Paris and Berlin.")
                .findViewById<View>(R.id.commentSubReplyListItemMask).isShown)

        // Posting to thread 7001 raises the header count from 8 to 9 after the refresh, so this is
        // the thread the shown article uses.
        postAtServer("7001", "Presale is on Friday.")
        // The refresh listener is a private field, so reflection reaches it. Calling onRefresh
        // does what a finished pull gesture does.
        val srl = activity.findViewById<SwipeRefreshLayout>(R.id.srl)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil("the refreshed list") { texts(list).take(4) == listOf("All comments 9", "other", "Just now", "Presale is on Friday.") }
    }

    @Test
    fun aRowLeavingTheListIgnoresItsClick() {
        val activity = open("p1")
        val list = list(activity)
        waitUntil("the comments") { texts(list).contains("Does anyone know when the presale starts?") }
        // With no item animator, a removed row detaches at once instead of after an animation, so
        // the wait below ends promptly.
        list.itemAnimator = null
        val gone = row(list, "Does anyone know when the presale starts?")
        val position = list.getChildAdapterPosition(gone)
        val adapter = list.adapter as CommentAdapter
        // Removes index 0 and the row's own index from the current list, because filterIndexed
        // counts after the drop. For example, a row at adapter position 2 removes original items 0
        // and 2.
        adapter.submitList(adapter.currentList.drop(1).filterIndexed { i, _ -> i != position - 1 })
        waitUntil("the row removed") { gone.parent == null }
        // The row is now detached from the list. The test expects a click on it to start no
        // activity.
        gone.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun nextPageByCursor() {
        // 51 comments: the first page holds the newest 50, the oldest comes by the cursor on scrolling
        for (i in 1..51) postAtServer("7003", "comment $i")
        val activity = open("p4")
        val list = list(activity)
        waitUntil("the first page") { list.adapter?.itemCount == 51 }
        // Scrolling to the last loaded row, index 50, is expected to trigger the cursor request
        // for the next page.
        list.smoothScrollToPosition(50)
        waitUntil("the second page") {
            // idleFor also moves the looper clock on by 100 ms, so the delayed steps of the smooth
            // scroll can run.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            list.adapter?.itemCount == 52
        }
        // Item 51, the 52nd, is bound only once it is scrolled into view. Only then can texts()
        // see it.
        list.scrollToPosition(51)
        waitUntil("the oldest comment") { texts(list).contains("comment 1") }
    }

    @Test
    fun emptyViewForNoCommentsErrorViewWhenTheApiFails() {
        val empty = open("p4")
        waitUntil("the empty view") { screen(empty).contains("No comments yet") }
        // With no comments, the list is expected to be hidden rather than shown empty.
        assertFalse(list(empty).isShown)
        // p3 has no comment thread: the comment service answers an error
        val failed = open("p3")
        waitUntil("the error view") { screen(failed).contains(failed.getString(R.string.default_error_message)) }
    }

    @Test
    fun postsACommentCreatingTheThreadFirst() {
        // Posting is expected to go through only for a logged-in user, so login comes first.
        login("ann")
        val activity = open("p3")
        // p3 starts in the error state because it has no thread yet. The post below must create
        // the thread and then add the comment.
        waitUntil("the error view") { activity.findViewById<View>(R.id.tvRetry)?.isShown == true }
        // The surrounding spaces are expected to be trimmed from the shown comment.
        activity.findViewById<EditText>(R.id.replyField).setText("  Cannot wait for this drama!  ")
        activity.findViewById<Button>(R.id.replyButton).performClick()
        val list = list(activity)
        waitUntil("the posted comment") { texts(list).take(4) == listOf("All comments", "ann", "Just now", "Cannot wait for this drama!") }
        // Reads the server's own state to confirm that exactly one post reached the newly created
        // thread.
        val thread = serverJson("admin/state").getJSONObject("threads").getJSONObject("p3")
        assertEquals(1, thread.getInt("posts"))
        assertEquals("", activity.findViewById<EditText>(R.id.replyField).text.toString())
    }

    @Test
    fun postingNeedsLoginAndText() {
        val activity = open("p2")
        waitUntil("the comments") { list(activity).adapter?.itemCount == 4 }
        val field = activity.findViewById<EditText>(R.id.replyField)
        val button = activity.findViewById<Button>(R.id.replyButton)
        // Blank text must keep the button disabled, so the click that follows posts nothing.
        field.setText("   ")
        assertFalse(button.isEnabled)
        button.performClick()
        field.setText("Love it")
        // With text but no login, the click is expected to open LoginActivity instead of posting,
        // so the thread keeps its 3 posts.
        button.performClick()
        waitUntil("the login screen") { shadowOf(activity).nextStartedActivity?.component?.className == LoginActivity::class.java.name }
        assertEquals(3, serverJson("admin/state").getJSONObject("threads").getJSONObject("p2").getInt("posts"))
    }

    @Test
    fun upvoteShowsTheLikesAndATapChangesNothing() {
        val activity = open("p2")
        val list = list(activity)
        waitUntil("the comments") { list.adapter?.itemCount == 4 }
        val liked = row(list, "The bridge in this song is perfect.")
        val label = liked.findViewById<View>(R.id.commentMainReplyListItemUpvotesLabel)
        val icon = liked.findViewById<View>(R.id.commentMainReplyListItemUpvoteImage)
        assertTrue(texts(liked).contains("15 upvotes"))
        assertTrue(icon.isSelected)
        label.performClick()
        icon.performClick()
        // An always-true condition still runs one looper idle, so any work posted by the two
        // clicks runs before the checks.
        waitUntil("the tap handled") { true }
        assertTrue(texts(liked).contains("15 upvotes"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
