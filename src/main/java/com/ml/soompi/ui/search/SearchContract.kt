/*
 * Declares the search screen's MVP contract. The view side renders results, loading states, recent
 * searches and errors, and it opens articles or fan clubs. The presenter side takes queries,
 * paging requests and list-item clicks, then calls back into the view.
 */
package com.ml.soompi.ui.search

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.bean.SearchResult
import com.ml.soompi.ui.base.LifecycleAwarePresenter
import com.ml.soompi.ui.base.MVPView

interface SearchContract {

    interface View : MVPView {
        fun setQuery(query: String)
        fun toggleLoading(isLoading: Boolean)
        fun toggleLoadingMore(isLoading: Boolean)
        fun showEmpty()
        fun showError()
        fun showData(searchResults: List<SearchResult>)
        fun showRecentSearches(recentList: List<String>)
        fun loadArticleView(articleId: String)
        fun showDeleteSuccess(deletedQuery: String)
        fun scrollSearchResultListToTop()
        fun showIdolsSearches(searchResults: List<FanClub>)
        fun loadFanClub(id: String, name: String)
        fun requestLogin()
        fun informUserOfActionFailure()
    }

    interface Presenter : LifecycleAwarePresenter<View> {
        /**
         * Marked for ON_DESTROY, so once the presenter is registered as a lifecycle observer, the
         * view is dropped when the owner is destroyed.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        override fun dropView()

        val deleteSearchItemClicked: (String, Int) -> Unit
        val recentSearchItemClicked: (String, Int) -> Unit
        val searchResultItemClicked: (SearchResult, Int) -> Unit
        /**
         * skipAnalytics defaults to false, so a plain search(query) call also records a submit
         * event.
         */
        fun search(query: String, skipAnalytics: Boolean = false)
        fun loadNextPage()
        fun showRecentSearchPage()
        fun searchIdols(query: String, skipAnalytics: Boolean)
        val onIdolsItemClickHandler: (FanClub, Int) -> Unit
        val onFollowedClickHandler: (FanClub) -> Unit
        fun loadIdolsNextPage()
    }
}
