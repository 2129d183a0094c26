/*
 * Holds a thread's id and title, with its post count as a Long.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DisqusThreadDetails(
    val id: String,
    val posts: Long,
    val title: String
)
