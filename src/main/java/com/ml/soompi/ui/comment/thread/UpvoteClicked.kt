/*
 * Logs the position and item of an upvote click through Timber and does nothing else.
 */
package com.ml.soompi.ui.comment.thread

import com.dalvovex.domain.bean.DisqusResponse
import timber.log.Timber

internal object UpvoteClicked : (DisqusResponse, Int) -> Unit {
    override fun invoke(item: DisqusResponse, pos: Int) {
        Timber.d("Upvote clicked index: $pos content: $item")
    }
}
