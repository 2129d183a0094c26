/*
 * Moshi-serialized author with an id, username, avatar and name, all required.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DisqusAuthor(
    val id: String,
    val username: String,
    val avatar: DisqusAvatar,
    val name: String
)
