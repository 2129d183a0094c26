/*
 * Serves the top-idols and following-idols lists from the API in pages of 20, keeping a cache
 * entry per list with the merged entries, the last page number loaded and whether more pages
 * exist. A first-page call (getTopIdols, sort or getFollowingIdols) must succeed before the
 * matching next-page method can work. Each next-page call then fetches the following page, appends
 * it to the cached entries and stores the result as the new cache entry.
 */
package com.dalvovex.data.repository

import com.dalvovex.data.exception.PaginationException
import com.dalvovex.data.model.PaginatedCacheEntry
import com.dalvovex.data.network.MHAPIService
import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.bean.Sort
import com.dalvovex.domain.repository.IdolsRepository

import io.reactivex.Single

import timber.log.Timber

/**
 * The top-idols and following-idols lists each keep their own cache entry, so loading one list
 * never changes what the other returns or extends.
 */
class IdolsRepositoryImpl(private val apiService: MHAPIService):IdolsRepository {
    private var topIdolsCacheEntry: PaginatedCacheEntry<FanClub>?=null
    private var followingIdolsCacheEntry: PaginatedCacheEntry<FanClub>?=null
    /**
     * Remembered so that later top-idols pages are requested with the same ordering that sort last
     * fetched.
     */
    private var sortType:Sort=Sort.LATEST
    override fun getTopIdols(): Single<List<FanClub>> {
        // Once any page has loaded, this returns every cached entry, including appended pages,
        // without a network call.
        return topIdolsCacheEntry?.let {
            Single.just(it.entries)
        }?:apiService.getIdols(20,1).doOnSuccess{
             topIdolsCacheEntry=PaginatedCacheEntry(it.results,1,it.pageInfo.hasNextPage)
        }.map {
            it.results
        }.doOnError {
            Timber.e(it)
        }
    }

    override fun sort(type: Sort): Single<List<FanClub>> {
        // Clearing the cache makes this method always fetch page 1 with the given sort type and
        // replace any earlier top-idols pages.
        topIdolsCacheEntry=null
        sortType=Sort.LATEST
        return topIdolsCacheEntry?.let {
            Single.just(it.entries)
        }?:run {
            sortType=type
            apiService.getIdols(20,1,type).doOnSuccess{
                topIdolsCacheEntry=PaginatedCacheEntry(it.results,1,it.pageInfo.hasNextPage)
            }.map {
                it.results
            }.doOnError {
                Timber.e(it)
            }
        }
    }

    override fun loadNextPageTopIdols(): Single<List<FanClub>> {
        return topIdolsCacheEntry?.let {
            if (it.hasNextPage){
                // Example: with pages 1 and 2 cached (40 entries), this requests page 3, and a
                // full page makes 60 entries recorded as page 3.
                val nextPageNumber=it.latestPageNumber + 1
                apiService.getIdols(20,nextPageNumber,sortType).map { idolsPaginatedResponse ->
                    val allEntries=it.entries.toMutableList()
                    allEntries.addAll(idolsPaginatedResponse.results)
                    // The page info travels alongside the merged list so doOnSuccess can read
                    // hasNextPage after the results were combined.
                    return@map Pair(idolsPaginatedResponse.pageInfo, allEntries.toList())
                }.doOnSuccess {
                    // The cache changes only on success, so after a failed request a retry asks
                    // for the same page again.
                    topIdolsCacheEntry=PaginatedCacheEntry(it.second,nextPageNumber,it.first.hasNextPage)
                }.map { pair ->
                    pair.second
                }.doOnError {
                    Timber.e(it)
                }
            }else{
                Single.error(PaginationException())
            }
        }?:Single.error(PaginationException())
    }

    override fun getFollowingIdols(): Single<List<FanClub>> {
        // This always hits the network and restarts the following list at page 1, discarding any
        // pages loaded earlier.
        return apiService.getFollowingIdols(20,1).doOnSuccess{
            followingIdolsCacheEntry=PaginatedCacheEntry(it.results,1,it.pageInfo.hasNextPage)
        }.map {
            it.results
        }.doOnError {
            Timber.e(it)
        }
    }

    override fun getFollowingIdolsNextPage(): Single<List<FanClub>> {
        return followingIdolsCacheEntry?.let {
            if (it.hasNextPage){
                val nextPageNumber=it.latestPageNumber + 1
                apiService.getFollowingIdols(20,nextPageNumber).map { idolsPaginatedResponse ->
                    val allEntries=it.entries.toMutableList()
                    allEntries.addAll(idolsPaginatedResponse.results)
                    return@map Pair(idolsPaginatedResponse.pageInfo, allEntries.toList())
                }.doOnSuccess {
                    followingIdolsCacheEntry=PaginatedCacheEntry(it.second,nextPageNumber,it.first.hasNextPage)
                }.map { pair ->
                    pair.second
                }.doOnError {
                    Timber.e(it)
                }
            }else{
                Single.error(PaginationException())
            }
        }?:Single.error(PaginationException())
    }

}
