/*
 * Holds a web address string, empty when none is given.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Url (
    val web: String = ""
)
