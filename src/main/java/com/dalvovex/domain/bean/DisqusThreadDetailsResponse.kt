/*
 * Top-level reply holding a numeric code and one DisqusThreadDetails payload.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DisqusThreadDetailsResponse(
    val code: Int,
    val response: DisqusThreadDetails
)
