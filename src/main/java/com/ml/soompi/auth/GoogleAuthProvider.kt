/*
 * Runs Google sign-in by launching the Play services sign-in activity and turning the returned
 * intent into a Resource on a BehaviorSubject that replays the latest outcome to new subscribers.
 * The caller must route onActivityResult into handleActivityResult. Only the request code used by
 * signIn is handled, and other codes are ignored. A success carries the account id and an ID token
 * requested for the app's web OAuth client id.
 */
package com.ml.soompi.auth

import android.app.Activity
import android.content.Intent

import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.dalvovex.domain.bean.SocialAuthenticationInfo
import com.dalvovex.domain.bean.SocialIdentityProviders
import com.dalvovex.domain.result.Resource
import com.dalvovex.domain.result.State

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import com.ml.soompi.R

import timber.log.Timber

class GoogleAuthProvider(private val context: Activity) : AuthProvider {

    /**
     * Built once on first use. Without requestIdToken the account's idToken would be null, which
     * the handler reports as a failure.
     */
    private val gso by lazy {
        GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.google_web_oauth_client_id))
                .requestEmail()
                .build()
    }

    private val subject: Subject<Resource<SocialAuthenticationInfo>> = BehaviorSubject.create()

    override fun signIn() {
        val googleSignInClient = GoogleSignIn.getClient(context, gso)
        val signInIntent: Intent = googleSignInClient.signInIntent
        context.startActivityForResult(signInIntent, RequestCode.GOOGLE_LOGIN)
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            RequestCode.GOOGLE_LOGIN -> {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                try {
                    // Throws ApiException when sign-in fails, including when the user cancels; the
                    // catch below turns it into a failure emission.
                    val account: GoogleSignInAccount? = task.getResult(ApiException::class.java)
                    Timber.d("Google Sign in Success")

                    val userID: String? = account?.id
                    val googleToken: String? = account?.idToken

                    // Both values are required; a missing id or token yields a GoogleAuthException
                    // failure instead of a partial success.
                    if (userID != null && googleToken != null) {
                        subject.onNext(Resource(
                                SocialAuthenticationInfo(userID, googleToken, SocialIdentityProviders.GOOGLE),
                                State.Success
                        ))
                    } else {
                        subject.onNext(Resource(null, State.Failure(GoogleAuthException("User id or token was null"))))
                    }

                } catch (e: ApiException) {
                    Timber.e("Google sign in Failed: $e")
                    subject.onNext(Resource(null, State.Failure(e)))
                }
            }
        }
    }

    override fun logOut() {
        // Completion is not observed and nothing is emitted on the subject, so the last replayed
        // result stays in place after sign-out.
        GoogleSignIn.getClient(context, gso).signOut()
                .addOnCompleteListener {}
    }

    private object RequestCode {
        const val GOOGLE_LOGIN = 9001
    }

    override fun getResult(): Observable<Resource<SocialAuthenticationInfo>> {
        return subject
    }
}
