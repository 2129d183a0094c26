/*
 * Pairs a search query string with the list of results it produced.
 */
package com.ml.soompi.model

import com.dalvovex.domain.bean.SearchResult

data class SearchResultData(
    val query: String,
    val searchResults: List<SearchResult>
)
