/*
 * Declares the two sides of the feed screen's MVP pairing: a presenter that receives paging,
 * refresh, retry and item-action calls, and a view that the presenter drives to show loading
 * states, feed data, errors and navigation.
 */
package com.ml.soompi.ui.feed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import com.dalvovex.domain.bean.FeedEntry
import com.dalvovex.domain.bean.FeedType
import com.dalvovex.domain.bean.Topic
import com.ml.soompi.ui.adapter.iteraction.FeedItemActionListener
import com.ml.soompi.ui.base.LifecycleAwarePresenter
import com.ml.soompi.ui.base.MVPView

interface FeedContract {
    interface Presenter : LifecycleAwarePresenter<View>, FeedItemActionListener {
        /**
         * Bound to ON_DESTROY, so that wherever this presenter is observing a lifecycle, the view
         * reference is released when that lifecycle ends.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        override fun dropView()

        fun loadNextPage()
        fun refresh()
        fun retry()
        /**
         * A property of function type, so callers can pass it on directly as a click callback.
         */
        val feedItemClicked: (feedEntry: FeedEntry, position: Int) -> Unit
    }

    interface View : MVPView {
        fun toggleLoading(isLoading: Boolean)
        /**
         * Separate from toggleLoading: this one is for the indicator shown while a further page
         * loads, not for the full load.
         */
        fun toggleLoadingMore(isLoading: Boolean)
        fun showFeedData(feedEntryList: List<FeedEntry>)
        fun showFanClub(topic: Topic)
        fun showCommentSection(feedEntry: FeedEntry)
        fun showTagDetail(topic: Topic, position: Int)
        fun showPostDetail(feedEntry: FeedEntry, position: Int, feedType: FeedType)
        fun showError()
        fun promptForLikeFailed()
        fun requestLogin()
        fun share(content: String)
        fun goToTop()
    }
}
