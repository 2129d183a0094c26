/*
 * Immutable page of entries, with the latest page number and whether a next page exists.
 */
package com.dalvovex.data.model

data class PaginatedCacheEntry<T>(
    val entries: List<T>,
    val latestPageNumber: Int,
    val hasNextPage: Boolean,
)
