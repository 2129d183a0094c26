/*
 * Text view that animates between a rounded pill and a flat rectangle. morphToRectangle and
 * morphToRounded each run one animator set that changes the background GradientDrawable's corner
 * radius, the horizontal padding and the start and end margins together. isShowingRounded starts
 * true and makes a repeated call in the same direction do nothing. The flag flips when the
 * animation starts, not when it ends. The background must be a GradientDrawable and the layout
 * params must be MarginLayoutParams, otherwise the casts throw on the first morph.
 */
package com.ml.soompi.ui.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.ml.soompi.R
import timber.log.Timber

class MorphingSearchView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private var initialPadding: Int = 0
    private var finalPadding: Int = 0
    private var initialMargin: Int = 0
    private var finalMargin: Int = 0

    /**
     * Lazy, so the background is cast only on the first morph, after inflation has set it.
     */
    private val searchDrawable: GradientDrawable by lazy {
        background as GradientDrawable
    }

    private val actualRadius: Float by lazy {
        resources.getDimension(R.dimen.search_view_radius)
    }

    /**
     * Assumes the view starts rounded, so calling morphToRounded first does nothing.
     */
    private var isShowingRounded = true

    /**
     * Starting padding is taken from the layout, the final padding and starting margin from the
     * searchFinalPadding and searchInitialMargin attributes; finalMargin stays 0.
     */
    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.MorphingSearchView)
        // paddingStart is used as the starting value for both the left and the right side.
        initialPadding = paddingStart
        finalPadding = attributes.getDimensionPixelOffset(R.styleable.MorphingSearchView_searchFinalPadding, 0)
        initialMargin = attributes.getDimensionPixelOffset(R.styleable.MorphingSearchView_searchInitialMargin, 0)
        attributes.recycle()
    }

    fun morphToRounded() {
        if (!isShowingRounded) {
            // Arguments are the reverse of morphToRectangle, so each direction undoes the other.
            morph(finalPadding, initialPadding, 0f, actualRadius, finalMargin, initialMargin)
            isShowingRounded = true
            Timber.d("Go to rounded")
        }
    }

    fun morphToRectangle() {
        if (isShowingRounded) {
            morph(initialPadding, finalPadding, actualRadius, 0f, initialMargin, finalMargin)
            isShowingRounded = false
            Timber.d("Go to rectangle")
        }
    }

    private fun morph(
        paddingFrom: Int,
        paddingTo: Int,
        radiusFrom: Float,
        radiusTo: Float,
        marginFrom: Int,
        marginTo: Int
    ) {
        // ObjectAnimator sets the drawable's cornerRadius by property name on each frame.
        ObjectAnimator.ofFloat(
            searchDrawable,
            "cornerRadius",
            radiusFrom,
            radiusTo
        ).apply radius@{

            val paddingAnimator = ValueAnimator.ofInt(paddingFrom, paddingTo).apply {
                addUpdateListener {
                    // The same value goes to the left and right sides, and top and bottom are set
                    // to 0.
                    setPadding(it.animatedValue as Int, 0, it.animatedValue as Int, 0)
                }
            }

            val marginAnimator = ValueAnimator.ofInt(marginFrom, marginTo).apply {
                addUpdateListener {
                    val lp = layoutParams as ViewGroup.MarginLayoutParams
                    lp.marginStart = it.animatedValue as Int
                    lp.marginEnd = it.animatedValue as Int
                    // Assigning the layout params back makes the view lay out again with the new
                    // margins.
                    layoutParams = lp
                }
            }

            AnimatorSet().apply {
                // this@radius is the corner animator, because this inside apply refers to the
                // AnimatorSet.
                playTogether(this@radius, paddingAnimator, marginAnimator)
            }.start()
        }
    }
}
