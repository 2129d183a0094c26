/*
 * Holds one page of topics together with its paging flags.
 */
package com.dalvovex.data.network.response

import com.dalvovex.domain.bean.Topic
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TopicPaginatedResponse(
    val pageInfo: PageInfo,
    val results: List<Topic>
)
