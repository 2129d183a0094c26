/*
 * Common contract for social sign-in: start the flow, feed activity results back in, observe the
 * outcome stream, and sign out.
 */
package com.ml.soompi.auth

import android.content.Intent

import com.dalvovex.domain.bean.SocialAuthenticationInfo
import com.dalvovex.domain.result.Resource

import io.reactivex.Observable

interface AuthProvider {
    fun signIn()
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun getResult(): Observable<Resource<SocialAuthenticationInfo>>
    fun logOut()
}
