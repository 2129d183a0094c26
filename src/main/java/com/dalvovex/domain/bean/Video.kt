/*
 * Wraps a header VideoUrl, which defaults to an empty one.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Video(
    val header: VideoUrl = VideoUrl(),
    )
