/*
 * Signs a user in with social credentials, stores the returned token, refreshes the user's details
 * and emits whether the account is new. Any failure clears the session.
 */
package com.dalvovex.domain.interactor

import com.dalvovex.domain.bean.SocialAuthenticationInfo
import com.dalvovex.domain.repository.SessionRepository
import com.dalvovex.domain.repository.UserRepository
import com.dalvovex.domain.utils.SchedulerProvider

import io.reactivex.Single

class LoginUserUseCase(
    private val userRepository: UserRepository,
    private val sessionRepository: SessionRepository,
    private val schedulerProvider: SchedulerProvider
) {
    fun loginUser(socialInfo: SocialAuthenticationInfo): Single<Boolean> {
        return userRepository.loginUserThroughSocial(socialInfo)
            .doOnSuccess { sessionRepository.saveToken(it.token)}
            .flatMap {
                userRepository.refreshUserDetails()
                    .toSingleDefault(true)
                    .map { _ -> it }
            }
            .map { it.isNew }
            .doOnError { sessionRepository.invalidate() }
            .subscribeOn(schedulerProvider.io())
    }
}
