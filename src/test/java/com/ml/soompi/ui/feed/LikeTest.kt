/*
 * Checks liking. A logged-out tap on a card's heart opens LoginActivity. Logged in as ann, the tap
 * raises the post's heart count at the server, updates the card and plays the Lottie animation
 * once; the same article's page then shows the like and undoes it. A second case resets the server
 * so the session's token is refused, and expects the error toast and the card back in its earlier
 * state. Server counts come from admin/state, while screen state comes from the like count text
 * and the heart drawable's resource id.
 */
package com.ml.soompi.ui.feed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import androidx.recyclerview.widget.RecyclerView
import com.dalvovex.domain.bean.FeedEntry
import com.ml.soompi.AppTest
import com.ml.soompi.R
import com.ml.soompi.extension.formattedNumber
import com.ml.soompi.ui.login.LoginActivity
import com.ml.soompi.ui.main.MainActivity
import com.ml.soompi.ui.post.PostDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 5: like from a feed card, unlike from the article page; logged out the login screen opens. */
class LikeTest : AppTest() {

    /**
     * The server's heart count for post [id], which every like or unlike must change by exactly
     * one.
     */
    private fun hearts(id: String) = serverJson("admin/state").getJSONObject("posts").getJSONObject(id).getInt("hearts")

    private fun firstCard(main: MainActivity): View {
        val feed = main.findViewById<RecyclerView>(R.id.rv)
        // A non-null tag shows the card has been bound; that tag is the FeedEntry whose id the
        // tests read.
        waitUntil("the first card") { feed.childCount > 0 && feed.getChildAt(0).tag != null }
        return feed.getChildAt(0)
    }

    /**
     * True when both the count text and the heart icon match: a count of 0 shows the zero_like
     * string instead of a number, and the drawable's resource id tells liked_heart from heart.
     */
    private fun View.showsLike(count: Int, liked: Boolean) =
        findViewById<TextView>(R.id.tvLikeCount).text == resources.formattedNumber(count).let { if (count == 0) resources.getString(R.string.zero_like) else it } &&
            shadowOf(findViewById<ImageView>(R.id.ivHeart).drawable).createdFromResId == (if (liked) R.drawable.liked_heart else R.drawable.heart)

    /** Counts the like/unlike animations the widget under [view] starts. */
    private fun plays(view: View): () -> Int {
        // Only starts are counted, so the checks below that expect 1 fail if the animation starts
        // twice.
        var started = 0
        view.findViewById<LottieAnimationView>(R.id.lavLike).addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) { started++ }
        })
        return { started }
    }

    @Test
    fun likeOnACardThenUnlikeInTheArticle() {
        var main = launch(MainActivity::class.java)
        var card = firstCard(main)
        val id = (card.tag as FeedEntry).id
        val before = hearts(id)
        card.findViewById<View>(R.id.ivHeart).performClick()
        waitUntil("the login screen") { shadowOf(main).nextStartedActivity?.component?.className == LoginActivity::class.java.name }

        login("ann")
        val cardPlays = plays(card)
        card.findViewById<View>(R.id.ivHeart).performClick()
        waitUntil("the like at the server and on the card") { hearts(id) == before + 1 && card.showsLike(before + 1, true) }
        waitUntil("the like animation") { cardPlays() == 1 }

        val article = launch(PostDetailActivity::class.java, PostDetailActivity.getIntent(main, id))
        val widget = article.findViewById<View>(R.id.piwBottom)
        waitUntil("the liked article") { widget.showsLike(before + 1, true) }
        val articlePlays = plays(widget)
        widget.findViewById<View>(R.id.ivHeart).performClick()
        waitUntil("the unlike at the server and on the page") { hearts(id) == before && widget.showsLike(before, false) &&
            articlePlays() == 1 }
        // The first user is taken as ann; after the unlike, her likes list must be empty.
        assertEquals(0, serverJson("admin/state").getJSONArray("users").getJSONObject(0).getJSONArray("likes").length())

        main = launch(MainActivity::class.java)
        card = firstCard(main)
        // A fresh MainActivity loads the card again, so this checks that the unlike shows in the
        // feed, not only on the article page.
        waitUntil("the unliked card on reopening") { card.showsLike(before, false) }
    }

    @Test
    fun aLikeTheServerRefusesIsUndone() {
        login("ann")
        val main = launch(MainActivity::class.java)
        val card = firstCard(main)
        val id = (card.tag as FeedEntry).id
        val before = hearts(id)
        server("POST", "admin/reset") // the session's token is no longer known
        card.findViewById<View>(R.id.ivHeart).performClick()
        waitUntil("the failure toast") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.offline_action_error) }
        // The card must return to the count and icon it had before the tap, and the server's count
        // must be unchanged.
        waitUntil("the card as before") { card.showsLike(before, false) }
        assertEquals(before, hearts(id))
    }
}
