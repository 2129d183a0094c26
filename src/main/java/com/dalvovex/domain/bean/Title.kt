/*
 * Holds a text string that defaults to empty when absent.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Title(
    val text: String = ""
)
