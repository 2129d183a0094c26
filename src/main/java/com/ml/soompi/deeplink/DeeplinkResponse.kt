/*
 * Outcome of DeeplinkHandler.process: an intent to launch, a language-switch prompt carrying the
 * original URL, or an error.
 */
package com.ml.soompi.deeplink

import android.content.Intent

sealed class DeeplinkResponse {
    data class Launch(val intent: Intent) : DeeplinkResponse()
    data class PromptLanguageChange(val languageToSwitchTo: String, val originalUrl: String) :
        DeeplinkResponse()

    data class Error(val exception: Exception) : DeeplinkResponse()
}
