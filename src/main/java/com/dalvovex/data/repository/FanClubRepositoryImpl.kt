/*
 * Forwards fan club lookups and follow changes to the API service. Follow and unfollow first emit
 * a locally updated copy of the club, then the API call's own result.
 */
package com.dalvovex.data.repository

import com.dalvovex.data.network.MHAPIService
import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.bean.Stat
import com.dalvovex.domain.repository.FanClubRepository

class FanClubRepositoryImpl(private val apiService: MHAPIService) : FanClubRepository {

    override fun loadFanClubById(id: String) = apiService.getFanClub(id)


    override fun loadFanClubBySlug(slug: String) =
        apiService.getFanClubsBySlug(slug).map { it.results.first() }


    override fun follow(fanClub: FanClub) =
        apiService.followFanClub(fanClub.id).toObservable<FanClub>().startWith(
            fanClub.copy(viewerIsFollowing = true, followers = Stat(fanClub.followers.count + 1))
        )

    override fun unFollow(fanClub: FanClub) =
        apiService.unfollowFanClub(fanClub.id).toObservable<FanClub>().startWith(
            fanClub.copy(viewerIsFollowing = false, followers = Stat(fanClub.followers.count - 1))
        )
}
