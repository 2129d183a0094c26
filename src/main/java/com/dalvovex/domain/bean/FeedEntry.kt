/*
 * Holds one feed post for Moshi's generated adapter, which requires id, author, updatedAt,
 * createdAt and videos and fills the remaining properties from these defaults when their keys are
 * missing; the overridden members implement ContentItem.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FeedEntry(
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
    override val url: Url = Url(title.text), // if no url, default is title
    val shares: Stat = Stat(),
    val comments: Stat = Stat(),
    override val reactions: List<Reaction> = emptyList(),
    override val videos: Video
) : ContentItem
