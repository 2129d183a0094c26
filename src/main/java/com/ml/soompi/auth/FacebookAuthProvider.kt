/*
 * Runs Facebook login from an activity and reports the outcome as Resource values on a
 * BehaviorSubject, which replays the latest result to each new subscriber. signIn registers the
 * login callback and opens the login screen. The host activity must pass its onActivityResult data
 * to handleActivityResult so that the callback manager can fire that callback. A success with no
 * denied permissions leads to fetchProfile, which emits the profile id with the current access
 * token. Every other path emits a failure with null data.
 */
package com.ml.soompi.auth

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.Profile
import com.facebook.ProfileTracker
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.dalvovex.domain.bean.SocialAuthenticationInfo
import com.dalvovex.domain.bean.SocialIdentityProviders
import com.dalvovex.domain.result.Resource
import com.dalvovex.domain.result.State

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

class FacebookAuthProvider(private val context: Activity) : AuthProvider {

    private val callbackManager: CallbackManager by lazy { CallbackManager.Factory.create() }
    private val subject: Subject<Resource<SocialAuthenticationInfo>> = BehaviorSubject.create()
    private var profileTracker: ProfileTracker? = null

    override fun getResult(): Observable<Resource<SocialAuthenticationInfo>> {
        return subject
    }

    @SuppressLint("CheckResult")
    override fun signIn() {
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult?) {
                // A null result fails this check. So does a null denied-permission set, because a
                // null size compares unequal to 0 and is treated like a denial.
                if (result != null && result.recentlyDeniedPermissions?.size == 0) {
                    fetchProfile()
                } else {
                    subject.onNext(Resource(null, State.Failure(SocialPermissionDeniedException())))
                    // The session is ended so no Facebook login remains after a permission
                    // failure.
                    LoginManager.getInstance().logOut()
                }
            }

            override fun onCancel() {
                subject.onNext(Resource(null, State.Failure(FacebookException("Facebook login was cancelled."))))
            }

            override fun onError(error: FacebookException) {
                subject.onNext(Resource(null, State.Failure(error)))
            }
        })

        // Only these two permissions are requested; any of them declined by the user appears in
        // recentlyDeniedPermissions in onSuccess.
        LoginManager.getInstance().logInWithReadPermissions(context, listOf("public_profile", "email"))

        subject.doOnDispose {
            if (profileTracker != null) profileTracker?.stopTracking()
        }
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun logOut() {
        LoginManager.getInstance().logOut()
    }

    /**
     * Failure cause emitted when the login result is null or reports denied permissions.
     */
    class SocialPermissionDeniedException : FacebookException()

    private fun fetchProfile() {
        if (Profile.getCurrentProfile() == null) {
            // No cached profile yet; wait for the SDK to load it
            object : ProfileTracker() {
                override fun onCurrentProfileChanged(oldProfile: Profile?, newProfile: Profile?) {
                    // Only a non-null new profile emits a success; a change to a null profile
                    // emits nothing.
                    newProfile?.let { profile ->
                        subject.onNext(Resource(SocialAuthenticationInfo(profile.id, AccessToken.getCurrentAccessToken().token,
                                SocialIdentityProviders.FACEBOOK),
                                State.Success))
                    }
                }
            }.startTracking()
        } else {
            val profile = Profile.getCurrentProfile()
            subject.onNext(Resource(SocialAuthenticationInfo(profile.id, AccessToken.getCurrentAccessToken().token,
                    SocialIdentityProviders.FACEBOOK),
                    State.Success))
        }
    }
}
