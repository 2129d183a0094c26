/*
 * Contract between the comment screen's view and its presenter. The View renders the list, the
 * loading, empty and error states, the reply field, the keyboard and scrolling, and it also asks
 * for login or the full thread. The Presenter handles refresh, paging, posting and click
 * callbacks, and it is a LifecycleAwarePresenter over this View.
 */
package com.ml.soompi.ui.comment.arch

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.dalvovex.domain.bean.DisqusAuthor
import com.dalvovex.domain.bean.DisqusResponse
import com.dalvovex.domain.bean.DisqusThreadDetails
import com.ml.soompi.ui.base.LifecycleAwarePresenter
import com.ml.soompi.ui.base.MVPView

interface CommentContract {

    interface View : MVPView {
        fun showComments(comments: List<DisqusResponse>, details: DisqusThreadDetails?)
        fun showErrorToast(e: Exception?)
        fun hideComments()
        fun toggleLoading(show: Boolean)
        fun toggleRefreshLoading(show: Boolean)
        fun toggleEmptyView(show: Boolean)
        fun toggleErrorView(show: Boolean)
        fun scrollToBottom()
        fun showCommentsThread(comment: DisqusResponse, showKeyboard: Boolean)
        fun clearReplyField()
        fun showKeyboard()
        fun toggleReplyFunctionality(enabled: Boolean)
        fun scrollToTop()
        fun updateReplyingToHint(author: DisqusAuthor?)
        fun loadProfileImageInReply(url: String?)
        fun requestLogin()
        fun seeAllComments(commentId: String)
        fun showPostCommentErrorToast()
    }


    interface Presenter : LifecycleAwarePresenter<View> {
        fun refresh()
        /**
         * Click handlers are function-typed properties that receive the clicked comment and its
         * adapter position.
         */
        val upvoteClicked: (DisqusResponse, position: Int) -> Unit
        val repliesClicked: (DisqusResponse, position: Int) -> Unit
        fun postComment(message: String)
        fun loadMoreComments()

        /**
         * With this annotation, a Lifecycle that observes the presenter calls dropView on
         * ON_DESTROY.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        override fun dropView()
    }
}
