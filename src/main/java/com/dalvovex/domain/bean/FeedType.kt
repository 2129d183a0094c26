/*
 * Selects which feed to show: the main feed, an explore feed for one topic, or a user's posts.
 */
package com.dalvovex.domain.bean

sealed class FeedType {
    object MainFeed : FeedType()
    data class ExploreFeed(
        val id: String,
        val name: String = "",
        val topicType: TopicType,
        val sort: Sort = Sort.LATEST
    ) : FeedType()

    data class UserFeed(val type: UserPostsType) : FeedType()
}
