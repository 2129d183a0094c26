/*
 * Extracts display values from a ContentItem for feed and post views. Both association lists go
 * through the private tag filter, and a null association list becomes empty.
 */
package com.ml.soompi.extension

import android.content.Context

import com.dalvovex.domain.bean.ContentItem
import com.dalvovex.domain.bean.Topic
import com.dalvovex.domain.bean.TopicType
import com.ml.soompi.utils.DateTimeUtils

import kotlin.math.min

fun ContentItem.displayTitle(): String = title.text

fun ContentItem.displayAuthor(): String = author.displayName

fun ContentItem.headerImage(): String = images.header.url

/**
 * The feed shows at most three topics after filtering, so five topics with one filtered out give
 * the first three of the remaining four.
 */
fun ContentItem.associationsForFeed(): List<Topic> = associatedWith
    .applyTagFilters()
    .run { subList(0, min(size, 3)) }

fun ContentItem.associationsForPost(): List<Topic> = associatedWith
    .applyTagFilters()

// Drops a fixed set of tags that should not be displayed
private fun List<Topic>?.applyTagFilters(): List<Topic> = (this ?: emptyList())
    .filter {
        (it.type == TopicType.tag && (
            it.id == "40659wpt" ||
                it.id == "47573wpt" ||
                it.id == "24915wpt" ||
                it.id == "3633wpt")).not()
    }

/**
 * createdAt is converted to epoch Long before being passed to DateTimeUtils.
 */
fun ContentItem.shortTime(context: Context): String = DateTimeUtils.getFeedTime(createdAt.toLong(), context)

/**
 * True only when the header video URL is neither null nor empty.
 */
fun ContentItem.showPlayVideoImage(): Boolean = videos.header.url.isNullOrEmpty().not()

fun ContentItem.getVideoUrl(): String = videos.header.url
