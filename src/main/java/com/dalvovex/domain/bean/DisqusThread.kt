/*
 * Holds a list of DisqusResponse comments with a cursor that may be null.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DisqusThread(
    val cursor: DisqusCursor?,
    val response: List<DisqusResponse>
)
