/*
 * Loads, pages and refreshes the feed of a given FeedType by delegating to the repository and
 * turning each result list into a Resource through toResource with the scheduler provider.
 */
package com.dalvovex.domain.interactor

import com.dalvovex.domain.bean.FeedEntry
import com.dalvovex.domain.bean.FeedType
import com.dalvovex.domain.extension.toResource
import com.dalvovex.domain.repository.FeedRepository
import com.dalvovex.domain.result.Resource
import com.dalvovex.domain.utils.SchedulerProvider

import io.reactivex.Single

class FeedUseCase(
  private val feedRepository: FeedRepository,
  private val schedulerProvider: SchedulerProvider
) {
  fun loadFeed(feedType: FeedType): Single<Resource<List<FeedEntry>>> {
    return feedRepository.load(feedType)
      .toResource(schedulerProvider)
  }

  /**
   * No paging state is kept here, so the repository decides which page comes next for this
   * feedType.
   */
  fun loadNextPage(feedType: FeedType): Single<Resource<List<FeedEntry>>> {
    return feedRepository.loadNextPage(feedType)
      .toResource(schedulerProvider)
  }

  fun refreshFeed(feedType: FeedType): Single<Resource<List<FeedEntry>>> {
    return feedRepository.refresh(feedType)
      .toResource(schedulerProvider)
  }
}
