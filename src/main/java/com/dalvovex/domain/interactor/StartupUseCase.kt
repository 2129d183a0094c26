/*
 * Exposes the repository's update-needed check as a Completable subscribed on the IO scheduler,
 * leaving the observing thread to the caller.
 */
package com.dalvovex.domain.interactor

import com.dalvovex.domain.repository.SystemRepository
import com.dalvovex.domain.utils.SchedulerProvider

import io.reactivex.Completable

class StartupUseCase(
    private val systemRepository: SystemRepository,
    private val schedulerProvider: SchedulerProvider
) {

    fun upgradeNeeded(): Completable {
        return systemRepository.updateNeeded()
            .subscribeOn(schedulerProvider.io())
    }
}
