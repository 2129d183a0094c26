/*
 * Holds a reaction kind, its count and the viewer's flag; only count is required.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Reaction(
    val type: ReactionType = ReactionType.unsupported,
    val count: Int,
    val viewerHasReacted: Boolean = false
)
