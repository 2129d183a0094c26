/*
 * One page of FanClub results plus PageInfo, read by a Moshi adapter.
 */
package com.dalvovex.data.network.response

import com.dalvovex.domain.bean.FanClub
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IdolsPaginatedResponse(
    val pageInfo: PageInfo,
    val results: List<FanClub>
)
