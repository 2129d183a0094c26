/*
 * Maps topics and feed types to analytics enums for click and page-view events. A null result
 * means the case has no analytics value: fan club or undefined topics, undefined explore topics,
 * and user feeds.
 */
package com.ml.soompi.extension

import com.dalvovex.domain.bean.FeedType
import com.dalvovex.domain.bean.Topic
import com.dalvovex.domain.bean.TopicType
import com.selraro.vikilitics.ktgen.enum_.ClickWhatEnum
import com.selraro.vikilitics.ktgen.enum_.SvWhatEnum

fun Topic.clickWhat(): ClickWhatEnum? = when (type) {
    // Category and all topics both report the same category value.
    TopicType.category, TopicType.all -> ClickWhatEnum.CATEGORY_CLICK
    TopicType.tag -> ClickWhatEnum.TAG_CLICK
    TopicType.fanClub, TopicType.undefined -> null
}

fun FeedType.svWhat(): SvWhatEnum? = when (this) {
    is FeedType.ExploreFeed -> when (topicType) {
        TopicType.category, TopicType.all -> SvWhatEnum.CATEGORY_PAGE
        TopicType.tag -> SvWhatEnum.TAG_PAGE
        TopicType.fanClub -> SvWhatEnum.FAN_CLUB_PAGE
        TopicType.undefined -> null
    }
    // The main feed is a singleton object, so it is matched by value rather than with `is`.
    FeedType.MainFeed -> SvWhatEnum.HOME_TAB_PAGE
    is FeedType.UserFeed -> null
}
