/*
 * A CoordinatorLayout that is a nested scrolling parent for its own children and also passes the
 * same scroll and fling events on to an outer parent as a nested scrolling child, so both levels
 * can react to one gesture. Each parent-side callback first lets the CoordinatorLayout handle the
 * event through its behaviors, then sends it upward through the NestedScrollingChildHelper. The
 * child-side methods simply delegate to that helper. onStartNestedScroll opens the upward chain
 * and onStopNestedScroll closes it, so the two calls must come in pairs.
 */
package com.ml.soompi.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingChildHelper

class NestedCoordinatorLayout : CoordinatorLayout, NestedScrollingChild {

    /**
     * Set in init right after the super constructor; every child-side method dereferences it with
     * !!, so it must exist before any of them is called.
     */
    private var mChildHelper: NestedScrollingChildHelper? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    private fun init() {
        mChildHelper = NestedScrollingChildHelper(this)
        // The helper's dispatch methods do nothing while nested scrolling is disabled, so this
        // line is what lets events reach the outer parent.
        isNestedScrollingEnabled = true
    }

    // Reports the sum of what this layout's children and its own nested scrolling parent consumed
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // Separate scratch arrays keep the behaviors' consumption and the outer parent's
        // consumption from overwriting each other. Both are offered the full dx/dy, not the
        // remainder; e.g. with dy 50, behaviors taking 30 and the outer parent 10, consumed[1]
        // becomes 40.
        val parentConsumed = arrayOf(IntArray(2), IntArray(2))
        super.onNestedPreScroll(target, dx, dy, parentConsumed[0], type)
        dispatchNestedPreScroll(dx, dy, parentConsumed[1], null)
        consumed[0] = parentConsumed[0][0] + parentConsumed[1][0]
        consumed[1] = parentConsumed[0][1] + parentConsumed[1][1]
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        // Super is evaluated before the || so behaviors always get the start callback; returning
        // true if either side accepts keeps this layout in the rest of the scroll.
        val superOnStartNestedScroll = super.onStartNestedScroll(child, target, axes, type)
        return startNestedScroll(axes) || superOnStartNestedScroll
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        super.onStopNestedScroll(target, type)
        // Ends the upward nested scroll opened in onStartNestedScroll, after the behaviors have
        // had their stop callback.
        stopNestedScroll()
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type)
        // Forwards the distances unchanged and passes null, so no window offset is tracked.
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null)
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        // Super runs first so behaviors always see the pre-fling; a true result from either side
        // tells the target that the fling was consumed.
        val superOnPreFling = super.onNestedPreFling(target, velocityX, velocityY)
        return dispatchNestedPreFling(velocityX, velocityY) || superOnPreFling
    }

    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        // Same order and combining rule as onNestedPreFling.
        val superOnFling = super.onNestedFling(target, velocityX, velocityY, consumed)
        return dispatchNestedFling(velocityX, velocityY, consumed) || superOnFling
    }

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        // The enabled flag lives in the helper, so the value that gates dispatches and the value
        // that is reported are always the same.
        mChildHelper!!.isNestedScrollingEnabled = enabled
    }

    override fun isNestedScrollingEnabled(): Boolean {
        return mChildHelper!!.isNestedScrollingEnabled
    }

    override fun startNestedScroll(axes: Int): Boolean {
        return mChildHelper!!.startNestedScroll(axes)
    }

    override fun stopNestedScroll() {
        mChildHelper!!.stopNestedScroll()
    }

    override fun hasNestedScrollingParent(): Boolean {
        return mChildHelper!!.hasNestedScrollingParent()
    }

    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, offsetInWindow: IntArray?): Boolean {
        return mChildHelper!!.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow)
    }

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?): Boolean {
        return mChildHelper!!.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)
    }

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return mChildHelper!!.dispatchNestedFling(velocityX, velocityY, consumed)
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return mChildHelper!!.dispatchNestedPreFling(velocityX, velocityY)
    }
}
