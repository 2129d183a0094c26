/*
 * Holds one page of search results together with its paging flags.
 */
package com.dalvovex.data.network.response

import com.dalvovex.domain.bean.SearchResult
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchPaginatedResponse(
    val results: List<SearchResult>,
    val pageInfo: PageInfo
)
