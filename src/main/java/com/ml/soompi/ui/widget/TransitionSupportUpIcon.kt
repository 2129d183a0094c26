/*
 * Holds a back-arrow icon and animates its tint between two colours, white and black by default,
 * over 450 ms. tint moves toward the target colour, and tintToOriginal moves back. Each call
 * starts a new animator from its fixed start colour, whatever tint the icon currently shows.
 */
package com.ml.soompi.ui.widget

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

import com.ml.soompi.R

class TransitionSupportUpIcon(
    private val context: Context,
    private val originalColor: Int = ContextCompat.getColor(context, R.color.white),
    private val targetColor: Int = ContextCompat.getColor(context, R.color.black)
) {

    val backArrowDrawable: Drawable? by lazy {
        // mutate gives this icon its own state, so tinting it leaves other users of the same
        // resource unchanged.
        ContextCompat.getDrawable(context, R.drawable.ic_toolbar_back)?.mutate()?.apply {
            setTint(originalColor)
        }
    }

    fun tintToOriginal(){
        ValueAnimator.ofObject(ArgbEvaluator(),  targetColor, originalColor).apply {
            addUpdateListener { backArrowDrawable?.setTint(animatedValue as Int)}
            duration = 450L
            interpolator = LinearOutSlowInInterpolator()
        }.start()
    }

    fun tint(){
        ValueAnimator.ofObject(ArgbEvaluator(),  originalColor, targetColor).apply {
            addUpdateListener { backArrowDrawable?.setTint(animatedValue as Int)}
            duration = 450L
            interpolator = FastOutLinearInInterpolator()
        }.start()
    }
}
