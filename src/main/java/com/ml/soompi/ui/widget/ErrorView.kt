/*
 * Error panel built like EmptyView, inflating errorview into itself, centered and padded.
 * setContents fills the message, the retry label and the icon. The view registers itself as the
 * click listener of tvRetry, and onClick forwards a tap to the RetryClickListener if one has been
 * set.
 */
package com.ml.soompi.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.ml.soompi.R
import kotlinx.android.synthetic.main.errorview.view.*

class ErrorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), View.OnClickListener {

    interface RetryClickListener {

        fun retry()
    }

    // Stays null until setRetryClickListener is called, and taps are ignored until then. Only one
    // listener is kept, so a later call replaces the earlier one.
    private var retryClickListener: RetryClickListener? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        View.inflate(context, R.layout.errorview, this)
        setPadding(
            resources.getDimensionPixelOffset(R.dimen.error_margin_left_right), 0,
            resources.getDimensionPixelOffset(R.dimen.error_margin_left_right), 0
        )
        // This must come after the inflate, because tvRetry exists only once the layout has been
        // inflated.
        tvRetry.setOnClickListener(this)
    }

    private fun setErrorMessage(errorMessage: String) {
        tvMessage.text = errorMessage
    }

    private fun setRetryMessage(retryMessage: String) {
        tvRetry.text = retryMessage
    }

    // A null drawable clears the icon.
    private fun setErrorIcon(drawable: Drawable?) {
        ivIcon.setImageDrawable(drawable)
    }

    fun setContents(errorMessage: String, retryMessage: String, drawable: Drawable?) {
        setErrorMessage(errorMessage)
        setRetryMessage(retryMessage)
        setErrorIcon(drawable)
    }

    fun setRetryClickListener(retryClickListener: RetryClickListener) {
        this.retryClickListener = retryClickListener
    }

    // Only tvRetry uses this listener, so the clicked view is not checked.
    override fun onClick(v: View) {
        retryClickListener?.retry()
    }
}
