/*
 * Hides a bottom navigation bar by sliding it down when nested content scrolls with a positive dy,
 * and slides it back with a negative dy. It also keeps any Snackbar above the bar. The
 * bottomBarHidden and animating flags are shared between the scroll callback and the animation
 * listener, so no new animation starts while one is running.
 */
package com.ml.soompi.ui.widget.behaviour

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

import com.google.android.material.bottomnavigation.BottomNavigationView

class BottomViewBehaviour(context: Context, attrs: AttributeSet) :
    CoordinatorLayout.Behavior<BottomNavigationView>(context, attrs) {

    /**
     * Set only when a hide or show animation ends, never when it starts.
     */
    private var bottomBarHidden = false
    /**
     * True from animation start to end. It blocks new scroll-triggered animations in between.
     */
    private var animating = false
    private val INTERPOLATOR = LinearOutSlowInInterpolator()


    override fun layoutDependsOn(
        parent: CoordinatorLayout,
        child: BottomNavigationView, dependency: View
    ): Boolean {
        return dependency is com.google.android.material.snackbar.Snackbar.SnackbarLayout
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: BottomNavigationView,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        // Accepting only vertical scrolls means onNestedPreScroll is called only for them.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: BottomNavigationView, dependency: View
    ): Boolean {
        if (dependency is com.google.android.material.snackbar.Snackbar.SnackbarLayout) {
            val params = dependency.layoutParams as CoordinatorLayout.LayoutParams
            // Gives the Snackbar a bottom margin equal to the bar's height, so it sits just above it.
            params.bottomMargin = child.height
            dependency.layoutParams = params
        }
        return super.onDependentViewChanged(parent, child, dependency)
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: BottomNavigationView,
        target: View, dx: Int, dy: Int, consumed: IntArray, type: Int
    ) {

        // A positive dy hides a visible bar and a negative dy shows a hidden one. A dy of zero
        // does nothing.
        if (dy > 0) {
            if (!bottomBarHidden && !animating)
                runAnimation(child, true)
        } else if (dy < 0) {
            if (bottomBarHidden && !animating)
                runAnimation(child, false)
        }
    }

    private fun runAnimation(child: BottomNavigationView, hide: Boolean) {
        ViewCompat.animate(child).run {
            setDuration(300L)
            setInterpolator(INTERPOLATOR)
            setListener(object : ViewPropertyAnimatorListener {
                override fun onAnimationStart(view: View) {
                    // Made visible at the start of both directions, so a bar left invisible by a
                    // hide can slide back into view.
                    child.visibility = View.VISIBLE
                    animating = true
                }

                override fun onAnimationEnd(view: View) {
                    if (hide) {
                        bottomBarHidden = true
                        animating = false
                        // After sliding down by its own height, the bar is also made invisible.
                        child.visibility = View.INVISIBLE
                    } else {
                        bottomBarHidden = false
                        animating = false
                        child.visibility = View.VISIBLE
                    }
                }

                // A cancel leaves animating unchanged, so it is cleared only by onAnimationEnd.
                override fun onAnimationCancel(view: View) {

                }
            })
            if (hide)
                // Moves the bar down by its full height to hide it, or back to zero offset to show
                // it.
                translationY(child.height.toFloat())
            else
                translationY(0f)
        }.start()
    }
}
