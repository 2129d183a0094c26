/*
 * One page of FeedEntry results plus PageInfo, read through its generated Moshi adapter.
 */
package com.dalvovex.data.network.response

import com.dalvovex.domain.bean.FeedEntry
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FeedPaginatedResponse(
    val pageInfo: PageInfo,
    val results: List<FeedEntry>
)
