/*
 * Caches up to 10 posts in an LRU map. A miss is filled from a feed entry already held in
 * FeedEntriesCache, and any reactions stored in ReactionCache are laid over the post on each read.
 * That overlay is never written back into the map. Invalidation clears only the post map, so the
 * feed and reaction caches must be invalidated separately.
 */
package com.dalvovex.data.local

import android.util.LruCache
import com.dalvovex.domain.bean.Post

class PostCache(
    private val feedEntriesCache: FeedEntriesCache,
    private val reactionCache: ReactionCache
) : LocalCache {

    /**
     * Capacity counts entries, because sizeOf is not overridden: inserting an eleventh distinct
     * post evicts the least recently used one.
     */
    private val postCache = PostLruCache(10)

    fun insertOrUpdateCache(item: Post) {
        postCache.put(item.id, item)
    }

    operator fun get(id: String): Post? {
        return postCache[id]?.let {
            val reactions = reactionCache.getReaction(id)
            // A non-empty reaction list replaces the post's own reactions, while an empty list
            // keeps the post's own reactions.
            if (reactions.isNotEmpty()) it.copy(reactions = reactions) else it
        }
    }

    override fun invalidate() {
        postCache.evictAll()
    }

    inner class PostLruCache(size: Int) : LruCache<String, Post>(size) {
        /**
         * LruCache calls this on a miss and stores any non-null result, so a feed entry is
         * converted to a Post on its first lookup; an id missing from the feed yields null.
         */
        override fun create(key: String): Post? {
            // Check if it is available on feed
            return feedEntriesCache.feedCache[key]?.let {
                Post(
                    it.id,
                    it.author,
                    it.images,
                    it.title,
                    it.type,
                    it.updatedAt,
                    it.createdAt,
                    it.viewerCanComment,
                    it.viewerCanReact,
                    it.viewerCanShare,
                    it.viewerHasBookmarked,
                    it.associatedWith,
                    it.url,
                    it.shares,
                    it.comments,
                    it.reactions,
                    videos = it.videos
                )
            }
        }
    }
}
