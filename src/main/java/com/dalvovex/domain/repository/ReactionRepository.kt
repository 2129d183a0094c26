/*
 * Adds or removes a reaction type on a content item, and each call emits a list of Reaction; it
 * also records shares by id.
 */
package com.dalvovex.domain.repository

import com.dalvovex.domain.bean.ContentItem
import com.dalvovex.domain.bean.ItemType
import com.dalvovex.domain.bean.Reaction
import com.dalvovex.domain.bean.ReactionType
import io.reactivex.Completable
import io.reactivex.Observable

interface ReactionRepository {

    fun addReaction(contentItem: ContentItem, reactionType: ReactionType):
            Observable<List<Reaction>>

    fun removeReaction(contentItem: ContentItem, reactionType: ReactionType):
            Observable<List<Reaction>>

    /**
     * Completes without a value and takes only an id and item type, not the whole ContentItem.
     */
    fun contentShared(id: String, itemType: ItemType): Completable
}
