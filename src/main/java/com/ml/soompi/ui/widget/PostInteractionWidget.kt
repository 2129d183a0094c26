/*
 * A post's interaction bar: it inflates its own layout, shows the comment and like counts,
 * switches the heart between its liked and unliked images with an optional Lottie animation, and
 * passes taps on to a listener set by the host. Taps on the like count, the animation view and the
 * heart all count as a like action, while share and comments each have their own callback. The
 * animation view and the static heart swap visibility through an animator listener, so the heart
 * is hidden while an animation plays and shown again when it ends.
 */
package com.ml.soompi.ui.widget

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.ml.soompi.R
import com.ml.soompi.extension.formattedNumber

import kotlinx.android.synthetic.main.view_post_interaction.view.*

import timber.log.Timber

class PostInteractionWidget(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs),
    View.OnClickListener {

    interface InteractionClickListener {
        fun onCommentClicked()
        fun onLikeClicked()
        fun onShareClicked()
    }

    /**
     * Set by the host; while it is null, onClick ignores every tap.
     */
    var interactionClickListener: InteractionClickListener? = null

    init {
        // Inflating with this as root attaches the layout's views here, so the synthetic
        // references used below resolve only after this line runs.
        View.inflate(context, R.layout.view_post_interaction, this)

        tvLikeCount.setOnClickListener(this)
        lavLike.setOnClickListener(this)
        ivHeart.setOnClickListener(this)
        tvShare.setOnClickListener(this)
        tvComments.setOnClickListener(this)

        lavLike.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            // Brings back the static heart, which setLikeState or setUnlikeState has already
            // switched to its final image.
            override fun onAnimationEnd(animation: Animator) {
                Timber.d("onAnimationEnd")
                lavLike.visibility = View.GONE
                ivHeart.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {
                ivHeart.visibility = View.INVISIBLE
                lavLike.visibility = View.VISIBLE
            }
        })
    }

    fun setCommentsCount(count: Int) {
        // Zero uses its own string, not the plural resource; otherwise the count picks the plural
        // form, e.g. 1 picks "one", while 1200 picks "other" and is shown through formattedNumber.
        if (count == 0) {
            tvComments.text = resources.getString(R.string.zero_comments)
        } else {
            tvComments.text = resources.getQuantityString(R.plurals.number_of_comments,
                count, resources.formattedNumber(count))
        }
    }

    fun setLikeCount(count: Int) {
        // Zero shows its own label; any other count shows only the formatted number.
        if (count == 0) {
            tvLikeCount.text = resources.getString(R.string.zero_like)
        } else {
            tvLikeCount.text = resources.formattedNumber(count)
        }
    }

    fun setLikeState(animate: Boolean) {
        if (animate) animateLikeAction()

        // The image is set at once even when animating, so the heart already shows the new state
        // when it reappears at the animation's end.
        ivHeart.setImageResource(R.drawable.liked_heart)
    }

    private fun animateLikeAction() {
        // Cancelling first means a quick second tap plays the newly set file from the start
        // instead of carrying on with the old one.
        if (lavLike.isAnimating) {
            lavLike.cancelAnimation()
        }
        lavLike.setAnimation("lottie_like.json")
        // Lottie plays only on a shown view (a card is bound while detached, so play once attached);
        // the listener hides it again at the end.
        lavLike.visibility = View.VISIBLE
        lavLike.post { lavLike.playAnimation() }
    }

    fun setUnlikeState(animate: Boolean) {
        if (animate) animateUnlikeAction()

        ivHeart.setImageResource(R.drawable.heart)
    }

    /**
     * Mirrors animateLikeAction, using the unlike animation file.
     */
    private fun animateUnlikeAction() {
        if (lavLike.isAnimating) {
            lavLike.cancelAnimation()
        }
        lavLike.setAnimation("lottie_unlike.json")
        lavLike.visibility = View.VISIBLE
        lavLike.post { lavLike.playAnimation() }
    }

    override fun onClick(view: View) {
        if (interactionClickListener == null) return

        // The view id picks the callback; unlisted ids fall into the empty else.
        when(view.id) {
            R.id.tvLikeCount, R.id.lavLike, R.id.ivHeart -> {
                interactionClickListener?.onLikeClicked()
            }
            R.id.tvShare -> {
                interactionClickListener?.onShareClicked()
            }
            R.id.tvComments -> {
                interactionClickListener?.onCommentClicked()
            }
            else -> {}
        }
    }
}
