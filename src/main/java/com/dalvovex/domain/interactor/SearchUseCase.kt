/*
 * Runs general and idol searches, page loads and recent-search operations against
 * SearchRepository, returning results as Resource singles through toResource with the scheduler
 * provider. Only a successful general search records its query as a recent search; idol searches
 * and page loads leave the recent list unchanged.
 */
package com.dalvovex.domain.interactor

import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.bean.SearchResult
import com.dalvovex.domain.extension.toResource
import com.dalvovex.domain.repository.SearchRepository
import com.dalvovex.domain.result.Resource
import com.dalvovex.domain.utils.SchedulerProvider

import io.reactivex.Completable
import io.reactivex.Single

class SearchUseCase(
    private val searchRepository: SearchRepository,
    private val schedulerProvider: SchedulerProvider
) {

    fun getRecentSearches(): Single<Resource<List<String>>> =
        searchRepository.getRecentSearches()
            .toResource(schedulerProvider)

    /**
     * No page number is passed, so which page comes next is decided inside the repository.
     */
    fun loadIdolsNextPage(query: String): Single<Resource<List<FanClub>>> =
        searchRepository.loadIdolsNextPage(query)
            .doOnSuccess {
            }
            .toResource(schedulerProvider)

    fun loadNextPage(query: String): Single<Resource<List<SearchResult>>> =
        searchRepository.loadNextPage(query)
            .toResource(schedulerProvider)

    fun performIdolsSearch(query: String): Single<Resource<List<FanClub>>> =
        searchRepository.searchIdols(query)
            .doOnSuccess {
            }
            .toResource(schedulerProvider)

    fun performSearch(query: String): Single<Resource<List<SearchResult>>> =
        searchRepository.search(query)
            .doOnSuccess {
                // The query is stored only after the search succeeds, so a failed search never
                // reaches the recent list.
                searchRepository.addToRecentSearches(query)
            }
            .toResource(schedulerProvider)

    /**
     * Returned without any scheduler, so the caller decides where it runs.
     */
    fun removeFromRecentSearch(query: String): Completable =
        searchRepository.removeFromRecentSearch(query)

}
