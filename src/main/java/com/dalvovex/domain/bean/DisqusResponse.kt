/*
 * Holds one Disqus comment as parsed from JSON, plus two @Transient fields outside the constructor
 * that its adapter never reads or writes.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DisqusResponse(
    val id: String,
    val raw_message: String,
    val createdAt: String,
    val likes: Long,
    val parent: String?,
    val author: DisqusAuthor,
    @Json(name = "sb") val isBanned: Boolean
) {

    @Transient
    var parentComment: DisqusResponse? = null

    @Transient
    var repliesCount: Int = 0

}
