/*
 * Serves posts from a local cache backed by the network API and writes every network result back
 * into the cache. Bookmark changes are optimistic: the cache and the caller see the new state
 * first, and a failed request puts the old post back into the cache.
 */
package com.dalvovex.data.repository

import com.dalvovex.data.local.PostCache
import com.dalvovex.data.network.MHAPIService
import com.dalvovex.domain.bean.Post
import com.dalvovex.domain.repository.PostRepository

import io.reactivex.Maybe
import io.reactivex.Observable

import timber.log.Timber

class PostRepositoryImpl(private val apiService: MHAPIService,
                         private val postCache: PostCache) : PostRepository {

    override fun get(postId: String): Observable<Post> {
        // Any emitted post whose id differs from the requested one is dropped.
        return fetchFirst(postId)
                .filter { postId == it.id }
    }

    private fun fetchFirst(postId: String): Observable<Post> {
        val post = postCache.get(postId)
        // A cached post is used when present; otherwise the network request is subscribed to and
        // its result is cached.
        return when (post) {
            null -> Maybe.empty()
            else -> Maybe.just(post)
        }
                .switchIfEmpty(loadFromNetwork(postId))
                .flatMapObservable {
                    // A post without content is emitted at once and then followed by a fresh
                    // network copy, so one call can yield two items.
                    if (it.content == null) {
                        Observable.merge(Observable.just(it), loadFromNetwork(postId).toObservable())
                    } else {
                        Observable.just(it)
                    }
                }
    }

    /**
     * Errors are logged and still passed downstream.
     */
    private fun loadFromNetwork(postId: String) = apiService.getPost(postId)
            .doOnSuccess { postCache.insertOrUpdateCache(it) }
            .doOnError { Timber.e(it) }

    override fun bookmark(post: Post): Observable<Post> {
        val bookmarkedPost = post.copy(viewerHasBookmarked = true)
        // The cache is written before the request, and startWith emits the bookmarked copy first
        // so callers see it at once.
        postCache.insertOrUpdateCache(bookmarkedPost)
        return apiService.bookmark(bookmarkedPost.id)
                .toObservable<Post>()
                .doOnError { postCache.insertOrUpdateCache(post) }
                .startWith(bookmarkedPost)
    }

    override fun deleteBookmark(post: Post): Observable<Post> {
        val updatedPost = post.copy(viewerHasBookmarked = false)
        postCache.insertOrUpdateCache(updatedPost)
        return apiService.deleteBookmark(updatedPost.id)
                .toObservable<Post>()
                .doOnError { postCache.insertOrUpdateCache(post) }
                .startWith(updatedPost)
    }
}
