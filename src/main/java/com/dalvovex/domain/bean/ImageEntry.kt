/*
 * Wraps a single image URL, which is an empty string when absent.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ImageEntry(val url: String = "")
