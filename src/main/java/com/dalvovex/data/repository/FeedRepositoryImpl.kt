/*
 * Serves feed entries per FeedType, keeping each feed's ordered ids and paging state in
 * feedIdCache and the entries themselves in feedCache, both held by FeedEntriesCache. load reads
 * from those caches when the feed's entry is not dirty and otherwise fetches page 1 from the API.
 * refresh marks the feed dirty and then calls load, while loadNextPage fetches the next page and
 * then re-runs load. loadFromNetwork is the only method here that writes either cache.
 */
package com.dalvovex.data.repository

import com.dalvovex.data.exception.NoInternetConnectionException
import com.dalvovex.data.exception.PaginationException
import com.dalvovex.data.local.FeedEntriesCache
import com.dalvovex.data.model.FeedIdCacheEntry
import com.dalvovex.data.network.MHAPIService
import com.dalvovex.domain.bean.FeedEntry
import com.dalvovex.domain.bean.FeedType
import com.dalvovex.domain.bean.TopicType
import com.dalvovex.domain.bean.UserPostsType
import com.dalvovex.domain.repository.FeedRepository
import io.reactivex.Observable
import io.reactivex.Single
import timber.log.Timber

class FeedRepositoryImpl(
    private val apiService: MHAPIService,
    private val feedEntriesCache: FeedEntriesCache
) : FeedRepository {

    init {
        Timber.d("FeedRepoImpl init")
    }

    /**
     * A getter, so each access reads FeedEntriesCache afresh instead of keeping a reference.
     */
    private val feedIdCache get() = feedEntriesCache.feedIdCache

    override fun load(feedType: FeedType): Single<List<FeedEntry>> {
        val cacheEntry = feedIdCache[feedType]
            ?: FeedIdCacheEntry(isDirty = true)

        return if (!cacheEntry.isDirty) {
            // getValue throws if any cached id has no entry in feedCache.
            Observable.fromIterable(cacheEntry.ids)
                .map { feedEntriesCache.feedCache.getValue(it) }
                .toList()
                .doOnSuccess {
                    Timber.d("Feed Data Loaded from cache")
                }
        } else {
            // Clearing ids and restarting at page 1 makes a dirty feed replace its old pages
            // rather than append to them.
            loadFromNetwork(cacheEntry.copy(ids = mutableListOf(), pageNo = 1), feedType)
                .doOnSuccess {
                    Timber.d("Feed Data Loaded from network")
                }
        }
    }

    override fun refresh(feedType: FeedType): Single<List<FeedEntry>> {
        val existingCacheEntry = feedIdCache[feedType]

        // Only isDirty changes here; load then discards the old ids and page number.
        val newCacheEntry = existingCacheEntry?.copy(isDirty = true) ?: FeedIdCacheEntry(
            isDirty = true
        )

        feedIdCache[feedType] = newCacheEntry

        return load(feedType)
    }

    override fun loadNextPage(feedType: FeedType): Single<List<FeedEntry>> {
        // A feed with no cache entry yet falls back to load, which fetches page 1.
        return feedIdCache[feedType]?.let {
            // This return leaves loadNextPage itself, not just the let block.
            if (it.hasMore.not()) return Single.error(PaginationException())
            // Once the page is stored with isDirty false, load serves the whole accumulated list
            // from cache; two pages of 20 yield 40 entries.
            return loadFromNetwork(it, feedType).toObservable()
                .switchMap { load(feedType).toObservable() }
                .singleOrError()
                .doOnSuccess { result ->
                    Timber.d("loadNextPage emitted with a result of size ${result.size}")
                }
        } ?: load(feedType)
    }

    private fun loadFromNetwork(
        idCacheEntry: FeedIdCacheEntry, feedType: FeedType
    ): Single<List<FeedEntry>> {
        return when (feedType) {
            FeedType.MainFeed -> apiService.getHomeFeed(20, idCacheEntry.pageNo)
            is FeedType.ExploreFeed -> when (feedType.topicType) {
                TopicType.category -> apiService.getCategoryFeed(
                    feedType.id, 20, idCacheEntry.pageNo, feedType.sort
                )
                TopicType.tag -> apiService.getTagFeed(
                    feedType.id, 20, idCacheEntry.pageNo, feedType.sort
                )
                TopicType.fanClub -> apiService.getFanClubFeed(
                    feedType.id, 20, idCacheEntry.pageNo, feedType.sort
                )
                TopicType.all -> apiService.getAllPosts(
                    20, idCacheEntry.pageNo, feedType.sort
                )
                // This throws while the request is being built, before the chain below exists, so
                // the caller gets it directly rather than as a NoInternetConnectionException.
                TopicType.undefined -> throw Exception("This topicType cannot be handled and the feed should not be asked for it")
            }
            is FeedType.UserFeed -> when (feedType.type) {
                UserPostsType.Reacted -> apiService.getReactedPosts(20, idCacheEntry.pageNo)
                UserPostsType.Bookmarked -> apiService.getBookmarkedPosts(
                    20, idCacheEntry.pageNo
                )
            }
        }.doOnSuccess {
            // Appends to the passed entry's own ids list, which the shallow copy below shares;
            // fetching pageNo 2 stores pageNo 3.
            idCacheEntry.ids.addAll(it.results.map { entry -> entry.id })
            feedIdCache[feedType] = idCacheEntry.copy(
                pageNo = idCacheEntry.pageNo + 1, hasMore = it.pageInfo.hasNextPage, isDirty = false
            )
        }.map { it.results }.doOnSuccess {
            it.forEach { feedEntry -> feedEntriesCache.feedCache[feedEntry.id] = feedEntry }
        }.doOnError {
            Timber.e(it)
        }.onErrorResumeNext {
            // Any failure from the request or the cache updates above reaches callers as
            // NoInternetConnectionException wrapping the cause.
            return@onErrorResumeNext Single.error(NoInternetConnectionException(it))
        }
    }


}
