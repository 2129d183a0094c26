/*
 * Two flags telling whether pages exist before and after this one.
 */
package com.dalvovex.data.network.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PageInfo(
    val hasPreviousPage: Boolean,
    val hasNextPage: Boolean
)
