/*
 * Derives fan-club status from the topic type and maps topics to sort orders.
 */
package com.ml.soompi.extension

import com.dalvovex.domain.bean.Sort
import com.dalvovex.domain.bean.Topic
import com.dalvovex.domain.bean.TopicType
import com.dalvovex.domain.interactor.TopicsUseCase

fun Topic.hasFanClub() = type == TopicType.fanClub
/**
 * Matches by equality against the trending and popular TopicsUseCase topics; any other topic sorts
 * by latest.
 */
fun Topic.sort() = when (this) {
    TopicsUseCase.trending -> Sort.TRENDING
    TopicsUseCase.popular -> Sort.POPULARITY
    else -> Sort.LATEST
}
