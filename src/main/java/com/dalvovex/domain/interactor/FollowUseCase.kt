/*
 * Toggles whether the viewer follows a fan club. It checks the session first, then picks follow or
 * unfollow from the club's current flag, maps repository errors to a follow failure, and emits the
 * outcome as a Resource.
 */
package com.dalvovex.domain.interactor

import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.exception.LoginRequiredException
import com.dalvovex.domain.exception.OperationFailedException
import com.dalvovex.domain.extension.toResource
import com.dalvovex.domain.repository.FanClubRepository
import com.dalvovex.domain.result.Resource
import com.dalvovex.domain.result.State
import com.dalvovex.domain.utils.SchedulerProvider

import io.reactivex.Observable

class FollowUseCase(
    private val fanClubRepository: FanClubRepository,
    private val schedulerProvider: SchedulerProvider,
    private val sessionUseCase: SessionUseCase
) {
    fun toggleFanClubFollow(fanClub: FanClub): Observable<Resource<FanClub>> {
        // The check runs when the method is called, not on subscription. A logged-out user gets
        // one Failure Resource, and the repository is never touched.
        if (!sessionUseCase.isUserLoggedIn()) {
            return Observable.just(Resource<FanClub>(state = State.Failure(LoginRequiredException())))
        }

        // viewerIsFollowing false means follow; true means unFollow.
        val processFollow = if(!fanClub.viewerIsFollowing) {
            fanClubRepository.follow(fanClub)
        } else {
            fanClubRepository.unFollow(fanClub)
        }.onErrorResumeNext { error: Throwable -> Observable.error(
                OperationFailedException(error, OperationFailedException.OperationType.FOLLOW)
        ) }

        return processFollow
            .toResource(schedulerProvider)
    }
}
