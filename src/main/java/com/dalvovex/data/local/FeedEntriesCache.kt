/*
 * In-memory store of feed entries keyed by id, plus a list of ids for each feed type.
 * ReactionCache patches the entries through updateReaction, and PostCache reads them to build
 * posts; invalidate empties both maps.
 */
package com.dalvovex.data.local

import com.dalvovex.data.model.FeedIdCacheEntry
import com.dalvovex.domain.bean.FeedEntry
import com.dalvovex.domain.bean.FeedType
import com.dalvovex.domain.bean.Reaction
import timber.log.Timber

class FeedEntriesCache : LocalCache {
    init {
        Timber.d("Feed memory cache init")
    }
    val feedCache = mutableMapOf<String, FeedEntry>()
    // The feeds' id lists go with the entries, so both are cleared together.
    val feedIdCache = mutableMapOf<FeedType, FeedIdCacheEntry>()

    /**
     * Rewrites only an entry that is already cached, so an unknown id is ignored.
     */
    fun updateReaction(id: String, reactions: List<Reaction>) {
        feedCache[id]?.let {
            feedCache[it.id] = it.copy(reactions = reactions)
        }
    }

    override fun invalidate() {
        feedCache.clear()
        feedIdCache.clear()
    }
}
