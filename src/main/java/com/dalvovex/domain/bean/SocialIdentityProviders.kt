/*
 * Enumerates the two external sign-in providers a SocialAuthenticationInfo may name.
 */
package com.dalvovex.domain.bean

enum class SocialIdentityProviders {
    GOOGLE, FACEBOOK
}
