/*
 * Turns search, paging, recent-search and follow actions into a stream of SearchUiModel states
 * that the UI reads through a LiveData. handleAction picks one use-case call for each action and
 * maps its data and state pair to UI models. A doOnNext step stores the latest full lists in
 * searchResultList and fanClubList. The stream then switches to the UI scheduler and posts each
 * model. Failed page loads re-send the stored list so the screen keeps its rows, and follow
 * toggles patch the stored fan club list. Every subscription is added to one CompositeDisposable,
 * which is disposed when the ViewModel is cleared.
 */
package com.ml.soompi.ui.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.bean.SearchResult
import com.dalvovex.domain.exception.LoginRequiredException
import com.dalvovex.domain.interactor.FollowUseCase
import com.dalvovex.domain.interactor.SearchUseCase
import com.dalvovex.domain.result.State
import com.dalvovex.domain.utils.SchedulerProvider
import com.ml.soompi.extension.update
import com.ml.soompi.model.action.SearchActions
import com.ml.soompi.model.ui.SearchUiModel
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

class SearchViewModel(
    private val searchUseCase: SearchUseCase,
    private val followUseCase: FollowUseCase,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    /**
     * Holds every subscription that handleAction starts; disposing it in onCleared stops further
     * results from being posted.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Written only inside subscribe, after the switch to the UI scheduler.
     */
    private val _searchMutableLiveData = MutableLiveData<SearchUiModel>()
    /**
     * Latest fan club list from an idols search, a page load or a follow toggle; failed pages and
     * toggles rebuild their states from it.
     */
    private val fanClubList = mutableListOf<FanClub>()

    /**
     * Exposes the state read-only, so only this ViewModel can post new models.
     */
    val searchLiveData: LiveData<SearchUiModel>
        get() = _searchMutableLiveData

    /**
     * Latest general search results; failure branches send a toList copy, so the list inside a
     * model is not the one doOnNext later clears.
     */
    private val searchResultList = mutableListOf<SearchResult>()

    /**
     * Each call starts a separate subscription and never cancels earlier ones, so results from
     * overlapping calls are posted in the order they arrive.
     */
    fun handleAction(action: SearchActions) {
        val observable = when (action) {
            is SearchActions.Search -> {
                // Emits Searching first through startWith, then the state mapped from the use case
                // result.
                searchUseCase.performSearch(action.query)
                    .map { (data, state) ->
                        when (state) {
                            State.Success -> {
                                // A null list and an empty list both become EmptyResult, so
                                // Success always carries at least one result.
                                data?.let { results ->
                                    if (results.isEmpty()) SearchUiModel.EmptyResult else SearchUiModel.Success(
                                        results
                                    )
                                } ?: SearchUiModel.EmptyResult
                            }
                            is State.Failure -> SearchUiModel.Failure(state.error)
                        }
                    }
                    .toObservable()
                    .startWith(SearchUiModel.Searching)
            }
            is SearchActions.LoadNextPage -> {
                // flatMapObservable lets one response emit two models: with 20 stored results, a
                // failed page sends FailureNewPage and then SuccessNewPage with those same 20
                // rows, so the list stays on screen.
                searchUseCase.loadNextPage(action.query)
                    .flatMapObservable { (data, state) ->
                        when (state) {
                            is State.Success -> {
                                // A successful result with null data fails like any other page.
                                data?.let { results ->
                                    Observable.just(
                                        SearchUiModel.SuccessNewPage(results)
                                    )
                                } ?: Observable.just(
                                    SearchUiModel.FailureNewPage(KotlinNullPointerException()),
                                    SearchUiModel.SuccessNewPage(searchResultList.toList())
                                )
                            }
                            is State.Failure -> Observable.just(
                                SearchUiModel.FailureNewPage(state.error),
                                SearchUiModel.SuccessNewPage(searchResultList.toList())
                            )
                        }
                    }.startWith(SearchUiModel.LoadingNextPage)
            }
            is SearchActions.IdolsSearch -> {
                // Same shape as Search, but a non-empty result becomes SuccessIdolsSearch, which
                // replaces fanClubList.
                searchUseCase.performIdolsSearch(action.query)
                    .map { (data, state) ->
                        when (state) {
                            State.Success -> {
                                data?.let { results ->
                                    Timber.d("Devon: view model search results: $results")
                                    if (results.isEmpty()) SearchUiModel.EmptyResult else SearchUiModel.SuccessIdolsSearch(
                                        results
                                    )
                                } ?: SearchUiModel.EmptyResult
                            }
                            is State.Failure -> SearchUiModel.Failure(state.error)
                        }
                    }
                    .toObservable()
                    .startWith(SearchUiModel.Searching)
            }
            is SearchActions.LoadIdolsNextPage -> {
                // Mirrors LoadNextPage for fan clubs, re-sending the stored fanClubList after any
                // failed page.
                searchUseCase.loadIdolsNextPage(action.query)
                    .flatMapObservable { (data, state) ->
                        when (state) {
                            is State.Success -> {
                                // A successful result with null data fails like any other page.
                                data?.let { results ->
                                    Observable.just(
                                        SearchUiModel.SuccessIdolsSearchNP(results)
                                    )
                                } ?: Observable.just(
                                    SearchUiModel.FailureNewPage(KotlinNullPointerException()),
                                    SearchUiModel.SuccessIdolsSearchNP(fanClubList.toList())
                                )
                            }
                            is State.Failure -> Observable.just(
                                SearchUiModel.FailureNewPage(state.error),
                                SearchUiModel.SuccessIdolsSearchNP(fanClubList.toList())
                            )
                        }
                    }.startWith(SearchUiModel.LoadingNextPage)
            }
            // Emits no loading state first, unlike the search branches.
            SearchActions.LoadRecentSearch -> {
                searchUseCase.getRecentSearches()
                    .map { (data, state) ->
                        when (state) {
                            // Null data shows no recent searches.
                            State.Success -> SearchUiModel.RecentSearch(data ?: emptyList())
                            is State.Failure -> TODO()
                        }
                    }
                    .toObservable()
            }
            is SearchActions.DeleteRecentSearch -> {
                // RecentSearchDeleted is emitted only after the removal completes; if the removal
                // errors, the error handler in subscribe posts Failure instead.
                searchUseCase.removeFromRecentSearch(action.query)
                    .andThen(
                        Observable.just(
                            SearchUiModel.RecentSearchDeleted(action.query)
                        )
                    )
            }
            is SearchActions.ToggleFollow -> {
                // Works on a copy of fanClubList; the copy becomes the new snapshot through
                // doOnNext once SuccessIdolsSearchNP is emitted. That model updates the rows in
                // place, while SuccessIdolsSearch would start a new search at the top.
                followUseCase.toggleFanClubFollow(action.fanClub).flatMap { (data, state) ->
                    val mutableFanClubs = fanClubList.toMutableList()
                    // Gives -1 when the club is not in the stored list, and update receives that
                    // index unchanged.
                    val index = mutableFanClubs.indexOfFirst { fc ->
                        fc.id == action.fanClub.id
                    }
                    // On success the row takes the club returned by the use case; on failure it is
                    // set back to the club the action carried.
                    when (state) {
                        State.Success -> {
                            // The new list is emitted as SuccessIdolsSearchNP, so doOnNext stores
                            // it as the next base for later toggles.
                            data?.let {
                                Observable.just(
                                    SearchUiModel.SuccessIdolsSearchNP(
                                        mutableFanClubs.update(
                                            index,
                                            it
                                        )
                                    )
                                )
                            }
                        }
                        is State.Failure -> {
                            // Built once and used by both error branches, so the rows are redrawn
                            // after whichever message is shown.
                            val nextState = SearchUiModel.SuccessIdolsSearchNP(
                                mutableFanClubs.update(
                                    index, action.fanClub
                                )
                            )
                            // A LoginRequiredException becomes LoginNeeded, and any other error
                            // becomes UserActionFailed carrying that error.
                            when (state.error) {
                                is LoginRequiredException -> Observable.just(
                                    SearchUiModel.LoginNeeded,
                                    nextState
                                )
                                else -> Observable.just(
                                    SearchUiModel.UserActionFailed(state.error),
                                    nextState
                                )
                            }
                        }
                    }
                }
            }
        }

        // doOnNext runs before observeOn, so the stored lists change on the upstream thread before
        // the model reaches the UI.
        val disposable = observable.doOnNext { result ->
            if (result is SearchUiModel.Success) {
                // Clearing before addAll makes the stored list equal the model's list exactly; a
                // page model replaces the list rather than adding to it.
                searchResultList.clear()
                searchResultList.addAll(result.searchResults)
            } else if (result is SearchUiModel.SuccessNewPage) {
                searchResultList.clear()
                searchResultList.addAll(result.searchResults)
            } else if (result is SearchUiModel.SuccessIdolsSearch) {
                // Same replacement for fan clubs, whether the list came from a new search, a page
                // or a toggle.
                fanClubList.clear()
                fanClubList.addAll(result.searchResults)
            } else if (result is SearchUiModel.SuccessIdolsSearchNP) {
                fanClubList.clear()
                fanClubList.addAll(result.searchResults)
            }
        }.observeOn(schedulerProvider.ui()).subscribe({
            if (it != null)
                // setValue is used, which LiveData permits only on the main thread, so this relies
                // on ui() delivering there.
                _searchMutableLiveData.value = it
        }, {
            // An error from the stream is shown as a failure.
            _searchMutableLiveData.value = SearchUiModel.Failure(it)
        })

        // Completed subscriptions stay in the composite until onCleared disposes them.
        compositeDisposable.add(disposable)
    }

    override fun onCleared() {
        // Disposing before the super call means no pending stream posts to the LiveData once the
        // ViewModel is cleared.
        compositeDisposable.dispose()
        super.onCleared()
    }
}
