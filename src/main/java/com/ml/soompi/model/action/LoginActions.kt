/*
 * Sealed login action that carries SocialAuthenticationInfo once an auth token arrives.
 */
package com.ml.soompi.model.action

import com.dalvovex.domain.bean.SocialAuthenticationInfo

sealed class LoginActions {
    data class AuthTokenReceived(val socialInfo: SocialAuthenticationInfo) : LoginActions()
}
