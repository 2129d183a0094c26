/*
 * Moshi-serialized pair of required HTML strings, a preview text and a body.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Content(
    val previewTextHTML: String,
    val bodyHTML: String
)
