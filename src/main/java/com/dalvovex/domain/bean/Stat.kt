/*
 * Holds a single count, which defaults to zero when absent.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Stat(
    val count: Int = 0
)
