/*
 * Sealed feed actions: singletons for load, refresh and paging, plus a reaction on an entry.
 */
package com.ml.soompi.model.action

import com.dalvovex.domain.bean.FeedEntry
import com.dalvovex.domain.bean.ReactionType

sealed class FeedActions {

    object LoadFeed : FeedActions()

    object RefreshFeed : FeedActions()

    object LoadNextPage : FeedActions()

    /**
     * reactionType is private, yet it still counts in equality.
     */
    data class ReactOnPost(val item: FeedEntry, private val reactionType: ReactionType) : FeedActions()
}
