/*
 * Defines the MVP contract for a single post screen. The View renders post data, reactions,
 * loading and errors. The Presenter loads a post by id, handles bookmark, topic and
 * interaction-widget clicks, and is bound to the view's lifecycle.
 */
package com.ml.soompi.ui.post

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import com.dalvovex.domain.bean.Post
import com.dalvovex.domain.bean.Topic
import com.ml.soompi.ui.base.LifecycleAwarePresenter
import com.ml.soompi.ui.base.MVPView
import com.ml.soompi.ui.widget.PostInteractionWidget

interface PostContract {
    interface View : MVPView {
        fun showFanClub(tag: Topic)
        fun showCommentCount(commentCount: Int)
        fun showPostInfo(post: Post)

        fun animateLikeReaction(isLike: Boolean)
        fun showBookmarkCoachmark()
        fun animateBookmarkIcon(isBookmarked: Boolean)
        fun promptForUserActionFailed()

        fun showCommentSection(item: Post)
        fun requestLogin()

        fun toggleLoading(loading: Boolean)
        fun contentLoadingError()

        fun showTagDetail(tag: Topic, position: Int)

        fun share(text: String)
    }

    interface Presenter : PostInteractionWidget.InteractionClickListener, LifecycleAwarePresenter<View> {
        fun refresh(postId: String)
        fun bookmarkToggled()
        /**
         * Returns a callback instead of handling the click directly, so the view can pass it to
         * whatever shows topics; it takes the topic and its position.
         */
        fun getTopicClicked(): ((Topic, Int) -> Unit)

        /**
         * The annotation lets a lifecycle observer call dropView on ON_DESTROY, which works only
         * if the presenter is registered with the view's lifecycle.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        override fun dropView()
    }
}
