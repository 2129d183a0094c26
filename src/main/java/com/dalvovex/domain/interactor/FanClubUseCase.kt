/*
 * Loads one fan club, by id or by slug, from the repository and turns the result into a Resource
 * through toResource, which is given the shared scheduler provider.
 */
package com.dalvovex.domain.interactor

import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.extension.toResource
import com.dalvovex.domain.repository.FanClubRepository
import com.dalvovex.domain.result.Resource
import com.dalvovex.domain.utils.SchedulerProvider

import io.reactivex.Single

class FanClubUseCase(
    private val fanClubRepository: FanClubRepository,
    private val schedulerProvider: SchedulerProvider
) {
    fun getFanClub(id: String): Single<Resource<FanClub>> {
        return fanClubRepository.loadFanClubById(id)
            .toResource(schedulerProvider)
    }

    /**
     * Same path as getFanClub; only the repository lookup differs.
     */
    fun getFanClubBySlug(slug: String): Single<Resource<FanClub>> {
        return fanClubRepository.loadFanClubBySlug(slug)
            .toResource(schedulerProvider)
    }
}
