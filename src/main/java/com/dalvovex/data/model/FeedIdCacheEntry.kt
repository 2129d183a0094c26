/*
 * Holds the id list for one feed type with its paging state, starting at page 1.
 */
package com.dalvovex.data.model

data class FeedIdCacheEntry(
    val ids: MutableList<String> = mutableListOf(),
    val pageNo: Int = 1,
    val hasMore: Boolean = true,
    val isDirty: Boolean = false,
)
