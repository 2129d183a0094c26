/*
 * Logs the user out on the io scheduler and clears the local session once the repository logout
 * completes.
 */
package com.dalvovex.domain.interactor

import com.dalvovex.domain.repository.SessionRepository
import com.dalvovex.domain.repository.UserRepository
import com.dalvovex.domain.utils.SchedulerProvider

import io.reactivex.Completable

class LogoutUserUseCase (
    private val userRepository: UserRepository,
    private val sessionRepository: SessionRepository,
    private val schedulerProvider: SchedulerProvider
) {
    fun logoutUser(): Completable {
        return userRepository.logoutUser()
            .doOnComplete { sessionRepository.invalidate() }
            .subscribeOn(schedulerProvider.io())
    }
}
