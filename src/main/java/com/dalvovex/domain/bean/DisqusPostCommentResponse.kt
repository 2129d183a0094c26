/*
 * Wraps the single DisqusResponse found under the JSON key "response".
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DisqusPostCommentResponse(
    val response: DisqusResponse
)
