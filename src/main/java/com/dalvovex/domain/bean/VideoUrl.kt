/*
 * Holds one url string, empty by default.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VideoUrl (
    val url: String = ""
        )
