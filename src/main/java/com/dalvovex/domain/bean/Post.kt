/*
 * Holds one post as a ContentItem, read from JSON by a Moshi-generated adapter; fields missing
 * from the JSON take the defaults below.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonClass

/**
 * Kotlin evaluates defaults in order, so a missing url is built from the already-set title's text.
 */
@JsonClass(generateAdapter = true)
data class Post(
    override val id: String,
    override val author: Author,
    override val images: Image = Image(),
    override val title: Title = Title(),
    override val type: ItemType = ItemType.post,
    val updatedAt: Int,
    override val createdAt: Int,
    val viewerCanComment: Boolean = true,
    val viewerCanReact: Boolean = true,
    val viewerCanShare: Boolean = true,
    val viewerHasBookmarked: Boolean = false,
    override val associatedWith: List<Topic>? = emptyList(),
    override val url: Url = Url(title.text),
    val shares: Stat = Stat(),
    val comments: Stat = Stat(),
    override val reactions: List<Reaction> = emptyList(),

    val content: Content? = null,
    override val videos: Video
) : ContentItem
