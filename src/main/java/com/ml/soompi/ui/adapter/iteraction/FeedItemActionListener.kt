/*
 * Callbacks a feed row raises for taps on a topic tag, like, comment or share, each with the row's
 * adapter position.
 */
package com.ml.soompi.ui.adapter.iteraction

import com.dalvovex.domain.bean.FeedEntry
import com.dalvovex.domain.bean.Topic

interface FeedItemActionListener {
    fun associationClicked(topic: Topic, position: Int)

    fun likeClicked(feedEntry: FeedEntry, position: Int)

    fun commentClicked(feedEntry: FeedEntry, position: Int)

    fun shareClicked(feedEntry: FeedEntry, position: Int)
}
