/*
 * Bundles a user id and token with the identity provider that issued them.
 */
package com.dalvovex.domain.bean

data class SocialAuthenticationInfo(
    val userId: String,
    val token: String,
    val provider: SocialIdentityProviders
)
