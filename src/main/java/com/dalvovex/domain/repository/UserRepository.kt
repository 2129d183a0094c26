/*
 * Gives synchronous access to the stored user id, email and display name, plus a profile stream
 * and Rx calls for refresh, profile edits, logout and social login.
 */
package com.dalvovex.domain.repository

import com.dalvovex.domain.bean.EditProfile
import com.dalvovex.domain.bean.LoginInfo
import com.dalvovex.domain.bean.SocialAuthenticationInfo
import com.dalvovex.domain.bean.UserProfile
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface UserRepository {
    fun getUserId(): String
    fun getEmail(): String
    fun getUserDisplayName(): String
    /**
     * As an Observable, unlike the one-shot Completable and Single calls, this may emit several
     * profiles over time.
     */
    fun getUserDetails(): Observable<UserProfile>
    fun refreshUserDetails(): Completable
    fun updateProfile(editProfile: EditProfile): Completable
    fun logoutUser(): Completable
    fun loginUserThroughSocial(socialAuthenticationInfo: SocialAuthenticationInfo): Single<LoginInfo>
}
