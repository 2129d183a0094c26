/*
 * Closed set of login states: Loading carries no data, while success and failure both carry the
 * SocialAuthenticationInfo that was used.
 */
package com.ml.soompi.model.ui

import com.dalvovex.domain.bean.SocialAuthenticationInfo

sealed class LoginUiModel {
    object Loading : LoginUiModel()
    data class LoginSuccess(val isNewUser: Boolean, val socialAuthenticationInfo: SocialAuthenticationInfo) : LoginUiModel()
    data class LoginFailure(val throwable: Throwable, val socialAuthenticationInfo: SocialAuthenticationInfo): LoginUiModel()
}
