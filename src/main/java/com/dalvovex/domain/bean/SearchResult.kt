/*
 * Holds one search hit; only id, title and createdAt lack defaults and must be supplied.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchResult(
    val id: String,
    val title: String,
    val image: String = "",
    val type: SearchType = SearchType.post,
    val subType: String = "",
    val createdAt: Long,
)
