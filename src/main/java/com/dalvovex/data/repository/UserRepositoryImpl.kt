/*
 * Manages the signed-in user by keeping a cached profile in SharedPreferences and mirroring it
 * into a BehaviorSubject. Social login builds a Firebase credential from the stored provider
 * token, signs in, gets a Firebase ID token and trades it with the server for login info. The
 * profile is written to preferences by fetchFromNetwork and pushed to subscribers by
 * refreshUserDetails. Logout signs out of Firebase, emits an empty sentinel profile and clears
 * every stored key. Profile edits send image uploads and the text update to the API at the same
 * time.
 */
package com.dalvovex.data.repository

import android.content.SharedPreferences
import android.util.Base64

import androidx.core.content.edit

import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.dalvovex.data.exception.PlatformDownException
import com.dalvovex.data.network.MHAPIService
import com.dalvovex.data.network.requestBody.EditProfileData
import com.dalvovex.data.network.requestBody.ImageData
import com.dalvovex.domain.bean.EditProfile
import com.dalvovex.domain.bean.LoginInfo
import com.dalvovex.domain.bean.SocialAuthenticationInfo
import com.dalvovex.domain.bean.SocialIdentityProviders
import com.dalvovex.domain.bean.UserProfile
import com.dalvovex.domain.exception.InvalidUsernameException
import com.dalvovex.domain.repository.UserRepository
import com.dalvovex.domain.utils.SchedulerProvider
import com.squareup.moshi.Moshi

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import java.net.HttpURLConnection

import org.json.JSONObject

import retrofit2.HttpException

import timber.log.Timber

class UserRepositoryImpl(
    private val apiService: MHAPIService,
    private val moshi: Moshi,
    private val preferences: SharedPreferences,
    private val schedulerProvider: SchedulerProvider
) : UserRepository {

    /**
     * Sentinel emitted on logout; getUserDetails compares against it with !=, so it relies on
     * UserProfile's equals to be hidden from subscribers.
     */
    private val emptyProfile: UserProfile = UserProfile("", "")

    /**
     * A BehaviorSubject replays its latest profile to each new subscriber, so late observers still
     * get the cached or last refreshed value.
     */
    private val profileSubject: Subject<UserProfile> = BehaviorSubject.create<UserProfile>()

    init {
        profileSubject.run {
            // Seeds the subject from the cache at construction; if nothing is cached or parsing
            // gives null, subscribers wait until refreshUserDetails emits.
            fetchFromLocal()?.let(::onNext)
        }
    }

    override fun loginUserThroughSocial(socialInfo: SocialAuthenticationInfo): Single<LoginInfo> {

        val firebaseAuth = FirebaseAuth.getInstance()

        // Steps run in order: save the info, build a credential, sign in to Firebase, fetch an ID
        // token, then switch to the io scheduler for the server call.
        return Single.just(socialInfo)
            // Save SocialAuthenticationInfo to preferences
            .doOnSuccess { info ->
                preferences.edit {
                    // The info is stored before sign-in is attempted, so it stays in preferences
                    // even if a later step fails, until logoutUser removes it.
                    val adapter = moshi.adapter(SocialAuthenticationInfo::class.java)
                    putString(KEY_SOCIAL_INFO, adapter.toJson(info))
                }
            }
            .map { (_, token, identityProvider) ->
                when (identityProvider) {
                    // The token is passed as the Google ID token with no access token.
                    SocialIdentityProviders.GOOGLE -> GoogleAuthProvider.getCredential(token, null)
                    SocialIdentityProviders.FACEBOOK -> FacebookAuthProvider.getCredential(token)
                }
            }
            // Get firebase user with credentials
            .flatMap { credential ->
                Single.create<FirebaseUser> { emitter ->
                    firebaseAuth.signInWithCredential(credential)
                        .addOnCompleteListener {
                            // A successful task with a null user is still turned into an error, so
                            // downstream steps always get a non-null FirebaseUser.
                            if (it.isSuccessful) {
                                val firebaseUser = it.result?.user
                                if (firebaseUser != null) {
                                    emitter.onSuccess(firebaseUser)
                                } else {
                                    emitter.tryOnError(Exception("Failed to get firebase user"))
                                }
                            } else {
                                // tryOnError drops the error instead of sending it to the global
                                // RxJava handler when the subscriber has already disposed.
                                emitter.tryOnError(it.exception!!)
                            }
                        }
                }
            }
            .doOnSuccess { Timber.d("Firebase user received") }
            // Get firebase token
            .flatMap { firebaseUser ->
                Single.create<String> { emitter ->
                    firebaseUser.getIdToken(true)
                        .addOnCompleteListener {
                            // getIdToken(true) forces Firebase to refresh the token rather than
                            // return a cached one.
                            if (it.isSuccessful) {
                                val firebaseToken = it.result?.token
                                if (firebaseToken != null) {
                                    emitter.onSuccess(firebaseToken)
                                } else {
                                    emitter.tryOnError(Exception("Failed to get firebase token"))
                                }
                            } else {
                                emitter.tryOnError(it.exception!!)
                            }
                        }
                }
            }
            .observeOn(schedulerProvider.io())
            .doOnSuccess { Timber.d("Firebase token received") }
            .doOnError { Timber.d("Firebase Login failed") }
            // Send firebase token to the server via retrofit
            .flatMap { token -> apiService.socialAuthenticate(token) }
            // Save to preferences
            .doOnSuccess { loginInfo ->
                saveEmail(loginInfo.email)
            }
            .onErrorResumeNext { error ->
                if (error is HttpException && error.code() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    Single.error(PlatformDownException())
                } else {
                    Single.error(error)
                }
            }
    }

    /**
     * Sign-out and the sentinel emission run inside the action; preferences are cleared only if it
     * completes, so a throw there leaves the stored keys in place.
     */
    override fun logoutUser(): Completable {
        return Completable.fromAction {
            FirebaseAuth.getInstance().signOut()
            profileSubject.onNext(emptyProfile)
        }.doOnComplete {
            // edit applies asynchronously by default, so the removals may reach disk after the
            // Completable has completed.
            preferences.edit {
                remove(KEY_PROFILE)
                remove(KEY_USER_ID)
                remove(KEY_SOCIAL_INFO)
                remove(KEY_EMAIL)
                remove(KEY_USER_DISPLAY_NAME)
            }
        }
    }

    override fun getUserDetails(): Observable<UserProfile> {
        // After logout no new value passes this filter, so subscribers keep their last profile
        // until a refresh emits a real one.
        return profileSubject.filter { it != emptyProfile }
    }

    /**
     * fetchFromNetwork's doOnSuccess writes preferences first, then this one emits, so the cache
     * is updated before subscribers see the new profile.
     */
    override fun refreshUserDetails(): Completable =
        fetchFromNetwork()
            .doOnSuccess(profileSubject::onNext)
            .ignoreElement()

    override fun updateProfile(updatedProfile: EditProfile): Completable {
        val tasks = mutableListOf<Completable>()

        // The bytes are read and encoded when updateProfile is called, on the caller's thread, not
        // when the returned Completable is subscribed.
        updatedProfile.coverImage?.apply {
            val byteArray = readBytes()
            val imgString = Base64.encodeToString(byteArray, Base64.DEFAULT)
            val data = ImageData(imgString)
            tasks += apiService.updateCoverImage(data).subscribeOn(schedulerProvider.io())
        }

        updatedProfile.profileImage?.apply {
            val byteArray = readBytes()
            val imgString = Base64.encodeToString(byteArray, Base64.DEFAULT)
            val data = ImageData(imgString)
            tasks += apiService.updateProfileImage(data).subscribeOn(schedulerProvider.io())
        }

        val profileData = EditProfileData(
            updatedProfile.userName,
            updatedProfile.description
        )
        // A 400 reply is read as JSON and its "error" string becomes InvalidUsernameException; a
        // missing or non-JSON body emits the parse exception instead.
        val profileUpdateTask = apiService.updateProfile(profileData)
            .subscribeOn(schedulerProvider.io())
            .onErrorResumeNext { error ->
                return@onErrorResumeNext when {
                    error is HttpException && error.code() == HttpURLConnection.HTTP_BAD_REQUEST -> {
                        try {
                            val body = error.response()?.errorBody()?.string()?.trim()
                            val errorObject = JSONObject(body)
                            Completable.error(InvalidUsernameException(errorObject.getString("error")))
                        } catch (exception: Exception) {
                            Completable.error(exception)
                        }
                    }

                    else -> Completable.error(error)
                }
            }

        tasks += profileUpdateTask

        // merge subscribes to all tasks at once, completes when every one has completed, and the
        // first error ends it and disposes the rest.
        return Completable.merge(tasks)
    }

    /**
     * Returns an empty string until fetchFromNetwork has stored an id, and again after logout.
     */
    override fun getUserId(): String {
        return preferences.getString(KEY_USER_ID, "") ?: ""
    }

    override fun getUserDisplayName(): String {
        return preferences.getString(KEY_USER_DISPLAY_NAME, "") ?: ""
    }

    override fun getEmail(): String {
        return preferences.getString(KEY_EMAIL, "") ?: ""
    }

    private fun fetchFromLocal(): UserProfile? {
        // fromJson can itself return null, which the caller treats the same as an empty cache.
        val profileString = preferences.getString(KEY_PROFILE, "") ?: ""

        return if (profileString.isNotEmpty()) {
            val adapter = moshi.adapter(UserProfile::class.java)
            adapter.fromJson(profileString)
        } else null
    }

    /**
     * The profile JSON, id and display name are written in one edit, so getUserId and
     * getUserDisplayName stay in step with the cached profile.
     */
    private fun fetchFromNetwork(): Single<UserProfile> {
        return apiService.getProfile()
            .doOnSuccess { profile ->
                preferences.edit {
                    val adapter = moshi.adapter(UserProfile::class.java)
                    putString(KEY_PROFILE, adapter.toJson(profile))

                    putString(KEY_USER_ID, profile.id)
                    putString(KEY_USER_DISPLAY_NAME, profile.displayName)
                }
            }
    }

    private fun saveEmail(email: String) {
        // commit = false applies the write asynchronously, so getEmail may briefly return the old
        // value.
        preferences.edit(commit = false) {
            putString(KEY_EMAIL, email)
        }
    }

    companion object {
        /**
         * All five keys are removed together in logoutUser.
         */
        private const val KEY_PROFILE = "key_profile"
        private const val KEY_USER_ID = "key_user_id"
        private const val KEY_SOCIAL_INFO = "key_social_info"
        private const val KEY_EMAIL = "key_email"
        private const val KEY_USER_DISPLAY_NAME = "key_user_display_name"
    }
}
