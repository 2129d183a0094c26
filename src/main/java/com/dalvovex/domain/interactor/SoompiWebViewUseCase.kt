/*
 * Holds a page URL and builds its request headers from the app id and current session token.
 */
package com.dalvovex.domain.interactor

class SoompiWebViewUseCase(
    private val appId: String,
    val url: String,
    private val sessionUseCase: SessionUseCase
) {

    fun getHeaders(): Map<String, String> = mapOf(
        "x-app-id" to appId,
        "x-token" to sessionUseCase.token
    )
}
