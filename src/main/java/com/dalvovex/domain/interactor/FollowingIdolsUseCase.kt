/*
 * Lists the fan clubs the logged-in user follows, both the first page and later pages, as
 * Resources. Both methods stay away from the repository when nobody is logged in.
 */
package com.dalvovex.domain.interactor

import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.exception.LoginRequiredException
import com.dalvovex.domain.extension.toResource
import com.dalvovex.domain.repository.IdolsRepository
import com.dalvovex.domain.result.Resource
import com.dalvovex.domain.result.State
import com.dalvovex.domain.utils.SchedulerProvider

import io.reactivex.Single

class FollowingIdolsUseCase(
  private val idolRepository: IdolsRepository,
  private val schedulerProvider: SchedulerProvider,
  private val sessionUseCase: SessionUseCase
) {
  fun getIdols(): Single<Resource<List<FanClub>>> {
    // Login state is read once at call time. A Single built while logged out therefore stays a
    // LoginRequiredException failure, even if it is subscribed after login.
    if (!sessionUseCase.isUserLoggedIn()) {
      return Single.just(Resource<List<FanClub>>(state = State.Failure(LoginRequiredException())))
    }

    return idolRepository.getFollowingIdols()
      .toResource(schedulerProvider)
  }

  fun getIdolsNextPage(): Single<Resource<List<FanClub>>> {
    // The guard is the same as in getIdols. No page cursor is kept here, so the repository decides
    // which page follows.
    if (!sessionUseCase.isUserLoggedIn()) {
      return Single.just(Resource<List<FanClub>>(state = State.Failure(LoginRequiredException())))
    }

    return idolRepository.getFollowingIdolsNextPage()
      .toResource(schedulerProvider)
  }
}
