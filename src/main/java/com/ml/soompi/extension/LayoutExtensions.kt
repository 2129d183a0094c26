package com.ml.soompi.extension

import android.view.View

/**
 * Offsets view top reference by the heights of visible affectingViews.
 */
fun View.offsetTopBy(vararg affectingViews: View?) {
    // Posting defers the measurement until after layout, when heights are known; views that are
    // null or not visible add nothing.
    post {
        var top = 0
        affectingViews.filter { it?.visibility == View.VISIBLE }
            .forEach { top += it?.height ?: 0 }
        translationY = top * -1f
    }
}
