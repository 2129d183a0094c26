/*
 * Lists fan clubs as top idols or followed idols, each with a next-page call, and reorders them by
 * a Sort value.
 */
package com.dalvovex.domain.repository

import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.bean.Sort
import io.reactivex.Single

interface IdolsRepository {
    fun getTopIdols(): Single<List<FanClub>>
    fun loadNextPageTopIdols(): Single<List<FanClub>>
    fun getFollowingIdols(): Single<List<FanClub>>
    fun getFollowingIdolsNextPage(): Single<List<FanClub>>
    fun sort(sort: Sort): Single<List<FanClub>>
}
