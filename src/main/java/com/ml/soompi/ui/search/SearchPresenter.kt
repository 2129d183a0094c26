/*
 * Translates user input on the search screen into SearchActions sent to a SearchViewModel, and
 * renders the SearchUiModel states it emits back onto the view. takeView must run first: it
 * creates the view model and subscribes the observer, and every handler depends on that. Three
 * private fields are shared between the request methods and the observer, latestQuery and two
 * paging flags. Together they decide whether a next-page request is sent at all. Analytics events
 * are sent alongside both user actions and result states.
 */
package com.ml.soompi.ui.search

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStoreOwner
import com.dalvovex.data.exception.PaginationException
import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.bean.SearchResult
import com.dalvovex.domain.bean.SearchType
import com.ml.soompi.extension.exhaustive
import com.ml.soompi.model.PresenterViewData
import com.ml.soompi.model.action.SearchActions
import com.ml.soompi.model.ui.SearchUiModel
import com.ml.soompi.ui.base.BasePresenter
import com.selraro.vikilitics.ktgen.Analytics
import com.selraro.vikilitics.ktgen.enum_.ClickWhatEnum
import com.selraro.vikilitics.ktgen.enum_.SvWhatEnum
import org.koin.androidx.viewmodel.ext.android.getViewModel

class SearchPresenter(private val analytics: Analytics) :
    SearchContract.Presenter,
    BasePresenter<SearchContract.View>() {

    /**
     * Set only when the observer sees LoadingNextPage, and cleared by SuccessNewPage,
     * SuccessIdolsSearchNP or FailureNewPage, so paging requests are ignored while one page is in
     * flight.
     */
    private var isLoadingNextPage: Boolean = false
    /**
     * Last query passed to search or searchIdols. It is reused for next-page requests and attached
     * to page-view events on first-page success.
     */
    private var latestQuery: String? = null
    /**
     * Assigned in takeView; calling any action handler before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: SearchViewModel
    /**
     * Turned off only when a page load fails with PaginationException, and turned back on by a
     * first-page success.
     */
    private var hasNewPage: Boolean = true

    override fun takeView(viewData: PresenterViewData<out SearchContract.View>) {
        super.takeView(viewData)
        // Casts the lifecycle owner to ViewModelStoreOwner, which throws if the owner is not one,
        // and asks Koin for the view model scoped to it.
        viewModel = (viewData.lifecycleOwner as ViewModelStoreOwner).getViewModel()

        // Observing with the view's lifecycle owner lets LiveData stop delivering once that owner
        // is destroyed.
        viewModel.searchLiveData.observe(viewData.lifecycleOwner, searchResultObserver)

        analytics.sendSvEvent(SvWhatEnum.SEARCH_PAGE)
    }

    /**
     * Only post results open an article, but the click event is sent for every result type.
     */
    override val searchResultItemClicked: (SearchResult, Int) -> Unit
        get() = { searchResult, _ ->
            view?.let {
                when (searchResult.type) {
                    SearchType.post -> {
                        it.loadArticleView(searchResult.id)
                    }
                    SearchType.undefined -> TODO()
                    else -> Unit
                }
            }

            analytics.sendClickEvent(
                searchResult.id,
                SvWhatEnum.SEARCH_PAGE,
                ClickWhatEnum.ARTICLE_CLICK
            )
        }

    /**
     * Fills the query box and runs a normal search, so one tap records both a SEARCH_SUBMIT event
     * and a RECENT_SEARCH_CLICK event.
     */
    override val recentSearchItemClicked: (String, Int) -> Unit
        get() = { query, _ ->
            view?.setQuery(query)
            search(query)
            analytics.sendClickEvent(
                null,
                SvWhatEnum.SEARCH_PAGE,
                ClickWhatEnum.RECENT_SEARCH_CLICK,
                query
            )
        }

    /**
     * The result returns through the observer as RecentSearchDeleted, which then reloads the
     * recent list.
     */
    override val deleteSearchItemClicked: (String, Int) -> Unit
        get() = { query, _ ->
            viewModel.handleAction(SearchActions.DeleteRecentSearch(query))
        }

    override fun search(query: String, skipAnalytics: Boolean) {
        viewModel.handleAction(SearchActions.Search(query))
        latestQuery = query

        if (!skipAnalytics) {
            analytics.sendClickEvent(
                null,
                SvWhatEnum.SEARCH_PAGE,
                ClickWhatEnum.SEARCH_SUBMIT,
                query
            )
        }
    }

    /**
     * Mirrors search, but dispatches IdolsSearch and tags the submit event with
     * FAN_CLUB_LIST_PAGE.
     */
    override fun searchIdols(query: String, skipAnalytics: Boolean) {
        viewModel.handleAction(SearchActions.IdolsSearch(query))
        latestQuery = query

        if (!skipAnalytics) {
            analytics.sendClickEvent(
                null,
                SvWhatEnum.FAN_CLUB_LIST_PAGE,
                ClickWhatEnum.SEARCH_SUBMIT,
                query
            )
        }
    }

    override val onIdolsItemClickHandler: (FanClub, Int) -> Unit
        get() = { fanClub, _ ->
            view?.loadFanClub(fanClub.id, fanClub.name)
        }

    override val onFollowedClickHandler: (FanClub) -> Unit
        get() = { fanClub ->
            viewModel.handleAction(SearchActions.ToggleFollow(fanClub))
        }

    /**
     * Uses the same gates as loadNextPage. For example, after a PaginationException, hasNewPage is
     * false and this does nothing until the next first-page success; a null or blank query also
     * sends nothing.
     */
    override fun loadIdolsNextPage() {
        if (!isLoadingNextPage && hasNewPage) {
            latestQuery?.let {
                if (it.isNotBlank())
                    viewModel.handleAction(SearchActions.LoadIdolsNextPage(it))
            }
        }
    }

    override fun showRecentSearchPage() {
        viewModel.handleAction(SearchActions.LoadRecentSearch)
    }

    override fun loadNextPage() {
        if (!isLoadingNextPage && hasNewPage) {
            latestQuery?.let {
                if (it.isNotBlank())
                    viewModel.handleAction(SearchActions.LoadNextPage(it))
            }
        }
    }

    /**
     * Null states are ignored, and the view is assumed to still be attached whenever a state
     * arrives.
     */
    private val searchResultObserver: Observer<SearchUiModel?> = Observer {
        it?.let {
            val v = view!!
            when (it) {
                SearchUiModel.Searching -> v.toggleLoading(true)
                // The busy flag is raised here, on the view model's signal, rather than when
                // loadNextPage dispatches.
                SearchUiModel.LoadingNextPage -> {
                    v.toggleLoadingMore(true)
                    isLoadingNextPage = true
                }
                is SearchUiModel.Success -> {
                    // A fresh first page re-enables paging, and the list is scrolled to the top
                    // only for first pages, not for appended ones.
                    hasNewPage = true
                    v.toggleLoading(false)
                    v.toggleLoadingMore(false)
                    v.scrollSearchResultListToTop()
                    v.showData(it.searchResults)
                    analytics.sendSvEvent(SvWhatEnum.SEARCH_PAGE, null, latestQuery)
                }
                is SearchUiModel.SuccessNewPage -> {
                    v.toggleLoading(false)
                    v.toggleLoadingMore(false)
                    v.showData(it.searchResults)
                    isLoadingNextPage = false
                }
                // Neither empty nor failed first-page results touch the paging flags.
                SearchUiModel.EmptyResult -> {
                    v.toggleLoading(false)
                    v.showEmpty()
                }
                is SearchUiModel.Failure -> {
                    v.toggleLoading(false)
                    v.showError()
                }
                is SearchUiModel.FailureNewPage -> {
                    // For example, a PaginationException sets hasNewPage to false and stops
                    // further page requests, while any other error leaves it true so a later
                    // scroll can retry.
                    hasNewPage = it.throwable !is PaginationException
                    v.toggleLoadingMore(false)
                    isLoadingNextPage = false
                }
                is SearchUiModel.RecentSearch -> {
                    v.showRecentSearches(it.recentSearch)
                }
                is SearchUiModel.RecentSearchDeleted -> {
                    v.showDeleteSuccess(it.deletedQuery)
                    // Reloads recent searches right after a deletion so the list reflects it.
                    viewModel.handleAction(SearchActions.LoadRecentSearch)
                }
                is SearchUiModel.SuccessIdolsSearch -> {
                    hasNewPage = true
                    v.toggleLoading(false)
                    v.toggleLoadingMore(false)
                    v.scrollSearchResultListToTop()
                    v.showIdolsSearches(it.searchResults)
                    analytics.sendSvEvent(SvWhatEnum.SEARCH_PAGE, null, latestQuery)
                }
                is SearchUiModel.SuccessIdolsSearchNP -> {
                    v.toggleLoading(false)
                    v.toggleLoadingMore(false)
                    v.showIdolsSearches(it.searchResults)
                    isLoadingNextPage = false
                }
                is SearchUiModel.LoginNeeded -> {
                    v.requestLogin()
                }
                is SearchUiModel.UserActionFailed -> {
                    v.informUserOfActionFailure()
                }
            }.exhaustive
        }
    }
}
