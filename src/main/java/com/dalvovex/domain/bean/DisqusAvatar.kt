/*
 * Moshi-serialized avatar holding a single required permalink string.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DisqusAvatar(
    val permalink: String
)
