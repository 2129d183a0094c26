/*
 * Holds the latest reaction list for each item id and copies each stored list into the matching
 * feed entry. PostCache reads these lists to override post reactions.
 */
package com.dalvovex.data.local

import com.dalvovex.domain.bean.Reaction

class ReactionCache(private val feedEntriesCache: FeedEntriesCache) : LocalCache {

    private val cache = mutableMapOf<String, List<Reaction>>()

    fun storeReactionOnItem(id: String, reactions: List<Reaction>) {
        cache[id] = reactions
        feedEntriesCache.updateReaction(id, reactions)
    }

    fun getReaction(id: String): List<Reaction> {
        // An unknown id gives an empty list, never null.
        return cache[id] ?: listOf()
    }

    override fun invalidate() {
        cache.clear()
    }
}
