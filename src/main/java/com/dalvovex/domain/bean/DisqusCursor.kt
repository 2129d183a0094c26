/*
 * Moshi-serialized pair of a hasNext flag and a next string, both required.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DisqusCursor(
    val hasNext: Boolean,
    val next: String
)
