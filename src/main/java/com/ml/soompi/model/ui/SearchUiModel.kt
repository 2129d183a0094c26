/*
 * Sealed set of search-screen states, so an exhaustive when over SearchUiModel must cover each
 * case. Paired types separate first-page results and errors from next-page ones (SuccessNewPage,
 * SuccessIdolsSearchNP, FailureNewPage, LoadingNextPage).
 */
package com.ml.soompi.model.ui

import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.bean.SearchResult

sealed class SearchUiModel {
    data class RecentSearch(val recentSearch: List<String>) : SearchUiModel()
    data class RecentSearchDeleted(val deletedQuery : String) : SearchUiModel()
    object Searching : SearchUiModel()
    object LoadingNextPage : SearchUiModel()
    data class Success(val searchResults: List<SearchResult>) : SearchUiModel()
    data class SuccessNewPage(val searchResults: List<SearchResult>) : SearchUiModel()
    data class SuccessIdolsSearch(val searchResults: List<FanClub>) : SearchUiModel()
    data class SuccessIdolsSearchNP(val searchResults: List<FanClub>) : SearchUiModel()
    /**
     * Like UserActionFailed, this keeps its throwable private, so callers can only branch on the
     * type, while FailureNewPage exposes its throwable.
     */
    data class Failure(private val exception: Throwable) : SearchUiModel()
    data class FailureNewPage(val throwable: Throwable) : SearchUiModel()
    object EmptyResult : SearchUiModel()
    object LoginNeeded : SearchUiModel()

    data class UserActionFailed(private val error: Throwable) : SearchUiModel()
}
