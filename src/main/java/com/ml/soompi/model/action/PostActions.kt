/*
 * Sealed post actions, keyed by an id string or a Post: load details, load post, react and
 * bookmark.
 */
package com.ml.soompi.model.action

import com.dalvovex.domain.bean.Post
import com.dalvovex.domain.bean.ReactionType

sealed class PostActions {
    data class LoadCommentDetails(val articleId: String) : PostActions()
    data class LoadPost(val postId: String) : PostActions()
    /**
     * reactionType is private, yet it still affects equals and hashCode.
     */
    data class ReactOnPost(val post: Post, private val reactionType: ReactionType) : PostActions()
    data class BookmarkPost(val post: Post) : PostActions()
}
