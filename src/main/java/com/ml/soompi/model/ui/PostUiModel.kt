/*
 * Closed set of states for one Post: loading and its result, user-action states, and the outcome
 * of loading comment details.
 */
package com.ml.soompi.model.ui

import com.dalvovex.domain.bean.DisqusThreadDetailsResponse
import com.dalvovex.domain.bean.Post

sealed class PostUiModel {
    object Loading : PostUiModel()
    data class Success(val post: Post) : PostUiModel()
    data class Failure(val throwable: Throwable) : PostUiModel()
    /**
     * These four states carry no Post; only Success holds one.
     */
    object ProcessingReaction : PostUiModel()
    object LoginNeeded : PostUiModel()
    data class UserActionFailed(val throwable: Throwable) : PostUiModel()
    object ProcessingBookmark : PostUiModel()

    /**
     * Comment thread details have their own success and failure variants, apart from the Post
     * ones.
     */
    data class CommentDetailsLoadSuccess(val details: DisqusThreadDetailsResponse) : PostUiModel()
    data class CommentDetailsLoadFailure(val throwable: Throwable) : PostUiModel()

}
