/*
 * Moshi-serialized author record in which only id has no default value.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Author (
    val displayName: String = "",
    val id: String,
    val images: Image = Image()
)
