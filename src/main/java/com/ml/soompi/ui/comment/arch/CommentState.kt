/*
 * Immutable snapshot of the comment screen: the loaded list, thread details, loading and posting
 * flags, reply target, profile image URL, paging cursor and the last error.
 */
package com.ml.soompi.ui.comment.arch

import com.dalvovex.domain.bean.DisqusCursor
import com.dalvovex.domain.bean.DisqusResponse
import com.dalvovex.domain.bean.DisqusThreadDetails

data class CommentState(
        val list: List<DisqusResponse>,
        val threadDetails: DisqusThreadDetails? = null,
        val isLoading: Boolean,
        val isPagingLoading: Boolean,
        val isCommentStillPosting: Boolean,
        val currentlyReplyingTo: DisqusResponse? = null,
        val profileImageUrl: String? = null,
        val cursor: DisqusCursor? = null,
        val error: Throwable? = null
)
