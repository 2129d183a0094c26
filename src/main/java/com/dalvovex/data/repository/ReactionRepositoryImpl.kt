/*
 * Changes the viewer's reactions on a content item optimistically. The toggled list is computed
 * locally, stored in the cache and emitted first, and then the network call runs. If that call
 * fails, the item's original reactions go back into the cache. Share events go straight to the
 * network repository.
 */
package com.dalvovex.data.repository

import com.dalvovex.data.local.ReactionCache
import com.dalvovex.data.network.ReactionNetworkRepoImpl
import com.dalvovex.domain.bean.ContentItem
import com.dalvovex.domain.bean.ItemType
import com.dalvovex.domain.bean.Reaction
import com.dalvovex.domain.bean.ReactionType
import com.dalvovex.domain.repository.ReactionRepository

import io.reactivex.Completable
import io.reactivex.Observable

class ReactionRepositoryImpl(private val reactionNetworkRepo: ReactionNetworkRepoImpl,
                             private val reactionCache: ReactionCache) : ReactionRepository {

    override fun addReaction(item: ContentItem, reactionType: ReactionType): Observable<List<Reaction>> {
        // This method and removeReaction toggle by the same rule, so the direction depends on the
        // current viewerHasReacted flag, not on which method is called.
        val modifiedReactions = getModifiedReactions(item, reactionType)
        reactionCache.storeReactionOnItem(item.id, modifiedReactions)
        return reactionNetworkRepo.addReaction(item, reactionType)
                .toObservable<List<Reaction>>()
                .doOnError { reactionCache.storeReactionOnItem(item.id, item.reactions) }
                .startWith(modifiedReactions)
    }

    override fun removeReaction(item: ContentItem, reactionType: ReactionType): Observable<List<Reaction>> {
        val modifiedReactions = getModifiedReactions(item, reactionType)
        reactionCache.storeReactionOnItem(item.id, modifiedReactions)
        return reactionNetworkRepo.removeReaction(item, reactionType)
                .toObservable<List<Reaction>>()
                .doOnError { reactionCache.storeReactionOnItem(item.id, item.reactions) }
                .startWith(modifiedReactions)
    }

    override fun contentShared(id: String, type: ItemType): Completable {
        return reactionNetworkRepo.contentShared(id, type)
    }

    // Toggles the viewer's reaction of the given type and adjusts its count accordingly.
    private fun getModifiedReactions(item: ContentItem, type: ReactionType): List<Reaction> {
        val reactions = item.reactions.toMutableList()
        // Only the first reaction of this type is removed, and it is re-added at the end, so the
        // list order can change.
        val typeReaction = reactions.firstOrNull { reaction -> reaction.type == type }
                ?.apply { reactions.remove(this) }
        // A missing type starts at count 0 and not reacted, which becomes count 1 and reacted.
        // Count 3 with the viewer reacted becomes count 2 and not reacted.
        return (typeReaction ?: Reaction(type, 0, false))
                .apply {
                    reactions.add(copy(count = if (viewerHasReacted) count - 1 else count + 1, viewerHasReacted = !viewerHasReacted))
                }.run { reactions.toList() }
    }
}
