/*
 * Loads a feed for each FeedType as a first load, a next page or a refresh, and each emits a list
 * of entries.
 */
package com.dalvovex.domain.repository

import com.dalvovex.domain.bean.FeedEntry
import com.dalvovex.domain.bean.FeedType
import io.reactivex.Single

interface FeedRepository {
    fun load(feedType: FeedType): Single<List<FeedEntry>>
    fun loadNextPage(feedType: FeedType): Single<List<FeedEntry>>
    fun refresh(feedType: FeedType): Single<List<FeedEntry>>
}
