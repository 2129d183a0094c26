/*
 * Holds a topic's id and name; type, description and images fall back to defaults when omitted.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Topic(
    val id: String,
    val name: String,
    val type: TopicType = TopicType.undefined,
    val description: String = "",
    val images: Image = Image(),
)
