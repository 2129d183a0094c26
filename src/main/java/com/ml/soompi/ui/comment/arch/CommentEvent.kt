/*
 * One-off outcomes: general, paging and posting failures, each wrapping a Throwable, plus a
 * successful post.
 */
package com.ml.soompi.ui.comment.arch

sealed class CommentEvent {
    data class Failure(private val throwable: Throwable) : CommentEvent()
    data class FailureNewPage(private val throwable: Throwable) : CommentEvent()
    data class FailurePostComment(val throwable: Throwable) : CommentEvent()
    object PostCommentSuccess : CommentEvent()
}
