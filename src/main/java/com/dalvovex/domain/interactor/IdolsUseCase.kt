/*
 * Serves idol lists straight from the repository without any session check: a sorted list, the top
 * idols, and further top-idol pages. Each is wrapped as a Resource through toResource with the
 * scheduler provider.
 */
package com.dalvovex.domain.interactor

import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.bean.Sort
import com.dalvovex.domain.extension.toResource
import com.dalvovex.domain.repository.IdolsRepository
import com.dalvovex.domain.result.Resource
import com.dalvovex.domain.utils.SchedulerProvider

import io.reactivex.Single

class IdolsUseCase(
  private val idolRepository: IdolsRepository,
  private val schedulerProvider: SchedulerProvider
) {
  fun getSortedList(sortType: Sort): Single<Resource<List<FanClub>>> {
    return idolRepository.sort(sortType)
      .toResource(schedulerProvider)
  }

  fun getTopIdols(): Single<Resource<List<FanClub>>> {
    return idolRepository.getTopIdols()
      .toResource(schedulerProvider)
  }

  /**
   * No state is kept here, so the repository must track which top-idol pages are already loaded.
   */
  fun loadNextPageTopIdols(): Single<Resource<List<FanClub>>> {
    return idolRepository.loadNextPageTopIdols()
      .toResource(schedulerProvider)
  }
}
