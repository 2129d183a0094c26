/*
 * Saves an edited profile and then reloads the user's details, as one Completable that runs on the
 * computation scheduler.
 */
package com.dalvovex.domain.interactor

import com.dalvovex.domain.bean.EditProfile
import com.dalvovex.domain.repository.UserRepository
import com.dalvovex.domain.utils.SchedulerProvider

import io.reactivex.Completable

class EditUserProfileUseCase (
    private val userRepository: UserRepository,
    private val schedulerProvider: SchedulerProvider
) {
    fun update(updatedProfile: EditProfile): Completable {
        // refreshUserDetails() is called as soon as update() runs, but its Completable is
        // subscribed only after updateProfile completes, so an update error skips the refresh.
        return userRepository.updateProfile(updatedProfile)
            .andThen(userRepository.refreshUserDetails())
            .subscribeOn(schedulerProvider.computation())
    }
}
