/*
 * Profile data whose optional fields default to empty, Image(), or zero.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserProfile (
    val id: String,
    val displayName: String,
    val description: String = "",
    val images: Image = Image(),
    val bookmarkedCount: Int = 0,
    val followedCount: Int = 0,
    val reactedCount: Int = 0,
    )
