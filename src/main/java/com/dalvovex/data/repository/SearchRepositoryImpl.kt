/*
 * Keeps the last six distinct search queries as a JSON string list in SharedPreferences and runs
 * paged searches, for general results and for fan clubs, through the API service. Each query's
 * pages are held in an in-memory map keyed by the query text. A first-page call writes a fresh
 * entry, and each next-page call appends the new page to that entry and bumps its page number. A
 * next-page call for a query therefore only works after a first-page call for that same query has
 * succeeded. Recent-search reads and writes happen when the methods are called, not on
 * subscription.
 */
package com.dalvovex.data.repository

import android.content.SharedPreferences

import androidx.core.content.edit

import com.dalvovex.data.exception.PaginationException
import com.dalvovex.data.model.PaginatedCacheEntry
import com.dalvovex.data.network.MHAPIService
import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.bean.SearchResult
import com.dalvovex.domain.repository.SearchRepository
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import io.reactivex.Completable
import io.reactivex.Single

import timber.log.Timber

class SearchRepositoryImpl(
    private val preferences: SharedPreferences,
    private val moshi: Moshi,
    private val apiService: MHAPIService
) : SearchRepository {
    /**
     * Paging state for each general search query; it is replaced on each successful first-page
     * search and extended on each next page.
     */
    private val searchQueryCacheEntries = mutableMapOf<String, PaginatedCacheEntry<SearchResult>>()
    /**
     * Same paging state for fan club searches; unlike the general map, a hit here is served
     * without a network call whatever isCachingEnabled holds.
     */
    private val searchIdolsQueryCacheEntries = mutableMapOf<String, PaginatedCacheEntry<FanClub>>()
    /**
     * Gates reuse of the cached first page in search; while false, search calls the API even when
     * an entry exists.
     */
    private var isCachingEnabled = false

    override fun getRecentSearches(): Single<List<String>> {
        // Single.just runs getRecent at call time, so the list reflects preferences when this
        // method is called, not when the Single is subscribed.
        return Single.just(getRecent())
    }

    override fun addToRecentSearches(query: String) {
        val queries: MutableList<String> = mutableListOf()
        queries.addAll(getRecent())
        // The newest query goes first, and distinct keeps the first occurrence, so a repeated
        // query moves to the front; stored [a, b, c] plus b gives [b, a, b, c], then [b, a, c].
        queries.add(0, query)

        // Caps the list at six entries: six stored queries plus a new one make seven, and the last
        // is dropped after de-duplication.
        val recent = if (queries.size > 6) {
            queries.distinct().subList(0, 6)
        } else {
            queries.distinct()
        }
        val type = Types.newParameterizedType(List::class.java, String::class.java)
        val jsonAdapter: JsonAdapter<List<String>> = moshi.adapter(type)
        preferences.edit {
            putString(SEARCH_PREFERENCE_KEY, jsonAdapter.toJson(recent))
        }
    }

    override fun removeFromRecentSearch(query: String): Completable {
        val queries: MutableList<String> = mutableListOf()
        queries.addAll(getRecent())
        // Removes only the first match; the list is written back at call time, and the returned
        // Completable just signals that the work is done.
        queries.remove(query)
        val type = Types.newParameterizedType(List::class.java, String::class.java)
        val jsonAdapter: JsonAdapter<List<String>> = moshi.adapter(type)
        preferences.edit {
            putString(SEARCH_PREFERENCE_KEY, jsonAdapter.toJson(queries))
        }
        return Completable.complete()
    }

    private fun getRecent(): List<String> {
        val type = Types.newParameterizedType(List::class.java, String::class.java)
        val jsonAdapter: JsonAdapter<List<String>> = moshi.adapter(type)
        // A missing key or an empty stored string yields an empty list instead of being parsed.
        val json = preferences.getString(SEARCH_PREFERENCE_KEY, "") ?: ""
        if (json.isEmpty()) return emptyList()
        return jsonAdapter.fromJson(json) ?: emptyList()
    }

    override fun search(query: String): Single<List<SearchResult>> {
        val cachedResult = searchQueryCacheEntries[query]
        return when {
            cachedResult != null && isCachingEnabled -> {
                Single.just(cachedResult.entries)
            }

            else -> {
                // The first page is always page number 1, and its results become the cache entry
                // that loadNextPage builds on.
                apiService.search(query, ITEMS_PER_PAGE, 1)
                    .doOnSuccess { response ->
                        searchQueryCacheEntries[query] = PaginatedCacheEntry(
                            entries = response.results,
                            hasNextPage = response.pageInfo.hasNextPage,
                            latestPageNumber = 1
                        )
                    }
                    .map { it.results }
                    .doOnError { Timber.e(it) }
            }
        }
    }

    override fun loadNextPage(query: String): Single<List<SearchResult>> {
        val cacheEntry = searchQueryCacheEntries[query]
        return when {
            // Needs an entry from an earlier successful search that still has pages left;
            // otherwise the Single fails with PaginationException.
            cacheEntry != null && cacheEntry.hasNextPage -> {
                val currentPage = cacheEntry.latestPageNumber
                val nextPage = currentPage + 1

                // After a first page (latestPageNumber 1, 20 results), this requests page 2 and,
                // on success, stores and returns all 40 results.
                apiService.search(query, ITEMS_PER_PAGE, nextPage)
                    .map { response ->
                        val combinedEntries = cacheEntry.entries.toMutableList().apply {
                            addAll(response.results)
                        }.toList()
                        // The page info travels with the merged list so that doOnSuccess can store
                        // the new hasNextPage.
                        Pair(response.pageInfo, combinedEntries)
                    }
                    .doOnSuccess { (pageInfo, combinedEntries) ->
                        searchQueryCacheEntries[query] = PaginatedCacheEntry(
                            combinedEntries,
                            nextPage,
                            pageInfo.hasNextPage
                        )
                    }
                    .map { it.second }
                    .doOnError { Timber.e(it) }
            }

            else -> Single.error(PaginationException())
        }
    }

    override fun searchIdols(query: String): Single<List<FanClub>> {
        val cachedResult = searchIdolsQueryCacheEntries[query]
        return when {
            // A cached entry is returned as is, so repeating a query never refreshes it from the
            // API.
            cachedResult != null -> {
                Single.just(cachedResult.entries)
            }

            else -> {
                apiService.searchIdols(query, ITEMS_PER_PAGE, 1)
                    .doOnSuccess { response ->
                        Timber.d("searchIdols selected filter -----> $response")
                        searchIdolsQueryCacheEntries[query] = PaginatedCacheEntry(
                            entries = response.results,
                            hasNextPage = response.pageInfo.hasNextPage,
                            latestPageNumber = 1
                        )
                    }
                    .map { it.results }
                    .doOnError { Timber.e(it) }
            }
        }
    }

    override fun loadIdolsNextPage(query: String): Single<List<FanClub>> {
        val cacheEntry = searchIdolsQueryCacheEntries[query]
        return when {
            // Works like loadNextPage but for fan clubs; the merged list is stored back into
            // searchIdolsQueryCacheEntries.
            cacheEntry != null && cacheEntry.hasNextPage -> {
                val currentPage = cacheEntry.latestPageNumber
                val nextPage = currentPage + 1

                apiService.searchIdols(query, ITEMS_PER_PAGE, nextPage)
                    .map { response ->
                        val combinedEntries = cacheEntry.entries.toMutableList().apply {
                            addAll(response.results)
                        }.toList()
                        Pair(response.pageInfo, combinedEntries)
                    }
                    .doOnSuccess { (pageInfo, combinedEntries) ->
                        searchIdolsQueryCacheEntries[query] = PaginatedCacheEntry(
                            combinedEntries,
                            nextPage,
                            pageInfo.hasNextPage
                        )
                    }
                    .map { it.second }
                    .doOnError { Timber.e(it) }
            }

            else -> Single.error(PaginationException())
        }
    }

    companion object {
        private const val SEARCH_PREFERENCE_KEY = "recent_preferences_key"
        /**
         * Page size sent with every request; page numbers start at 1.
         */
        private const val ITEMS_PER_PAGE = 20
    }
}
