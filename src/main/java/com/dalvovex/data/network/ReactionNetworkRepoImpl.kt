/*
 * Wraps the reaction and share calls of MHAPIService and logs each reaction outcome with Timber.
 * The Completables that Retrofit returns are cold: nothing is sent until a caller subscribes, and
 * the logs fire once per subscription.
 */
package com.dalvovex.data.network

import com.dalvovex.data.network.requestBody.ShareType
import com.dalvovex.domain.bean.ContentItem
import com.dalvovex.domain.bean.ItemType
import com.dalvovex.domain.bean.ReactionType

import io.reactivex.Completable

import timber.log.Timber

class ReactionNetworkRepoImpl(private val apiService: MHAPIService) {

    fun addReaction(item: ContentItem, reactionType: ReactionType): Completable {
        val id = item.id
        // doOnError only logs, so the error still reaches the subscriber.
        return apiService
            .react(id, reactionType)
            .doOnComplete { Timber.d("Reaction added for $id") }
            .doOnError { Timber.d("Reaction failed for $id") }
    }

    fun removeReaction(item: ContentItem, reactionType: ReactionType): Completable {
        val id = item.id
        return apiService
            .undoReact(id, reactionType)
            .doOnComplete { Timber.d("Reaction removed for $id") }
            .doOnError { Timber.d("Reaction remove failed for $id") }
    }

    /**
     * The ItemType is wrapped in ShareType to form the request body, and no logging is added.
     */
    fun contentShared(id: String, type: ItemType): Completable {
        return apiService.sharePost(id, ShareType(type))
    }
}
