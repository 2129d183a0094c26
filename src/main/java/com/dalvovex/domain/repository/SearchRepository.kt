/*
 * Searches general results and idols by term, with paging keyed by the same term, and keeps a
 * recent-search list that callers read, add to and remove from.
 */
package com.dalvovex.domain.repository

import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.bean.SearchResult
import io.reactivex.Completable
import io.reactivex.Single

interface SearchRepository {
    fun search(term: String): Single<List<SearchResult>>

    fun loadNextPage(term: String): Single<List<SearchResult>>

    fun getRecentSearches(): Single<List<String>>

    /**
     * Unlike the other calls here, this returns nothing, so no completion or error reaches the
     * caller.
     */
    fun addToRecentSearches(term: String)

    fun removeFromRecentSearch(term: String): Completable

    fun searchIdols(searchTerm: String): Single<List<FanClub>>

    fun loadIdolsNextPage(searchTerm: String): Single<List<FanClub>>
}
