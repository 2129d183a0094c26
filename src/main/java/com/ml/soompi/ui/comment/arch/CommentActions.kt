/*
 * Commands for the comment screen as a closed set: load or page the list or one thread, post a
 * message, or set a reply target.
 */
package com.ml.soompi.ui.comment.arch

import com.dalvovex.domain.bean.DisqusResponse

sealed class CommentActions {
    object LoadComments : CommentActions()
    object PageComments : CommentActions()
    data class LoadCommentThread(val commentId: String) : CommentActions()
    data class PageCommentThread(val commentId: String) : CommentActions()
    /**
     * A null commentId means the post names no target comment.
     */
    data class PostComment(val commentId: String?, val message: String) : CommentActions()
    data class UpdateReplyingTo(val comment: DisqusResponse) : CommentActions()
}
