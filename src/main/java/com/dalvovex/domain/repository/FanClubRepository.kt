/*
 * Loads a fan club by id or by slug as a Single, and follows or unfollows one through Observables
 * that emit FanClub values.
 */
package com.dalvovex.domain.repository

import com.dalvovex.domain.bean.FanClub
import io.reactivex.Observable
import io.reactivex.Single

interface FanClubRepository {
    fun loadFanClubById(id: String): Single<FanClub>
    fun loadFanClubBySlug(slug: String): Single<FanClub>
    fun follow(fanClub: FanClub): Observable<FanClub>
    fun unFollow(fanClub: FanClub): Observable<FanClub>
}
