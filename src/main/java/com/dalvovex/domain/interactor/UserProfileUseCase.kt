/*
 * Exposes the current user's profile and stored account fields from UserRepository. It also starts
 * a background refresh of the details when a session exists. getUserProfile wraps the repository
 * stream as a Resource, and the other getters delegate directly.
 */
package com.dalvovex.domain.interactor

import android.annotation.SuppressLint
import com.dalvovex.domain.bean.UserProfile
import com.dalvovex.domain.extension.toResource
import com.dalvovex.domain.repository.UserRepository
import com.dalvovex.domain.result.Resource
import com.dalvovex.domain.utils.SchedulerProvider
import io.reactivex.Observable

class UserProfileUseCase(
    private val userRepository: UserRepository,
    private val schedulerProvider: SchedulerProvider,
    private val sessionUseCase: SessionUseCase
) {

    fun getUserProfile(): Observable<Resource<UserProfile>> =
        userRepository.getUserDetails()
            .toResource(schedulerProvider)

    @SuppressLint("CheckResult")
    fun forceRefreshUserDetails() {
        // When no user is logged in, nothing runs.
        if (sessionUseCase.isUserLoggedIn()) {
            userRepository.refreshUserDetails()
                .subscribeOn(schedulerProvider.io())
                .subscribe( { }, {})
        }
    }

    fun getUserId(): String = userRepository.getUserId()

    fun getEmail(): String = userRepository.getEmail()

    fun getUserDisplayName(): String = userRepository.getUserDisplayName()
}
