/*
 * Converts a FeedType to a Bundle and back. A Feeds tag is stored under ARGS_TYPE and any payload
 * under ARGS_EXTRA. Both functions must stay in sync whenever a FeedType subclass is added or
 * changed.
 */
package com.ml.soompi.extension

import android.os.Bundle

import com.dalvovex.domain.bean.FeedType
import com.dalvovex.domain.bean.UserPostsType

private const val ARGS_TYPE = "ARGS_TYPE"
private const val ARGS_EXTRA = "ARGS_EXTRA"

/**
 * Explore feeds store an ExploreFeedExtra parcelable, user feeds store their UserPostsType as
 * Serializable, and the main feed has no extra.
 */
fun FeedType.toBundle(): Bundle = Bundle().apply {
    when (val that = this@toBundle) {
        is FeedType.MainFeed -> {
            putSerializable(ARGS_TYPE, Feeds.Main)
        }

        is FeedType.ExploreFeed -> {
            putSerializable(ARGS_TYPE, Feeds.Explore)
            putParcelable(
                ARGS_EXTRA,
                ExploreFeedExtra(
                    id = that.id,
                    name = that.name,
                    topicType = that.topicType,
                    sort = that.sort
                )
            )
        }

        is FeedType.UserFeed -> {
            putSerializable(ARGS_TYPE, Feeds.User)
            putSerializable(ARGS_EXTRA, that.type)
        }
    }.exhaustive
}

/**
 * The casts throw if the bundle was not produced by toBundle, for example when ARGS_TYPE is
 * missing or the extra does not match the tag.
 */
fun Bundle.toFeedType(): FeedType = when (getSerializable(ARGS_TYPE) as Feeds) {
    Feeds.Main -> FeedType.MainFeed

    Feeds.Explore -> (getParcelable<ExploreFeedExtra>(ARGS_EXTRA) as ExploreFeedExtra).run {
        FeedType.ExploreFeed(
            id = id,
            name = name,
            topicType = topicType,
            sort = sort
        )
    }

    Feeds.User -> FeedType.UserFeed(getSerializable(ARGS_EXTRA) as UserPostsType)
}
