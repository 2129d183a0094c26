/*
 * Sealed search actions; all except LoadRecentSearch and ToggleFollow carry the query string they
 * act on.
 */
package com.ml.soompi.model.action

import com.dalvovex.domain.bean.FanClub

sealed class SearchActions {
    object LoadRecentSearch : SearchActions()
    data class Search(val query: String) : SearchActions()
    data class LoadNextPage(val query: String) : SearchActions()
    data class DeleteRecentSearch(val query: String) : SearchActions()
    data class IdolsSearch(val query: String) : SearchActions()
    data class ToggleFollow(val fanClub: FanClub) : SearchActions()
    /**
     * Idol paging is its own case, apart from LoadNextPage, though both hold only a String.
     */
    data class LoadIdolsNextPage(val query: String) : SearchActions()
}
