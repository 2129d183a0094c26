/*
 * Profile states: either no user is logged in, or a logged-in user's profile.
 */
package com.ml.soompi.model.ui

import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.bean.UserProfile

sealed class ProfileUiModel{
    object UserNotLoggedIn : ProfileUiModel()
    /**
     * followingIdols defaults to an empty list when it is omitted.
     */
    data class UserLoggedIn(val userProfile: UserProfile, val followingIdols: List<FanClub> = listOf()) : ProfileUiModel()
}
