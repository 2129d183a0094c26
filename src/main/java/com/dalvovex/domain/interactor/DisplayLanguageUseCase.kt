/*
 * Chooses the display language from the stored user choice, the system language and a default,
 * limited to "en" and "es", and stores the result when no choice exists yet.
 */
package com.dalvovex.domain.interactor

import com.dalvovex.domain.repository.LanguageRepository

class DisplayLanguageUseCase constructor(
    private val languageRepository: LanguageRepository
) {

    private val defaultLanguage = "en"

    private val supportLanguages = arrayOf("en", "es")

    /**
     * A supported stored choice wins, then a supported system language, then "en". For example,
     * with no stored choice and system "fr", the result is "en", which is then saved. An
     * unsupported stored choice is not overwritten.
     */
    fun getUserDisplayLanguage(): String {
        var displayLanguage: String? = languageRepository.getSystemLanguage()
        val userSelectedDisplayLanguage = languageRepository.getUserSelectedDisplayLanguage()
        if (supportLanguages.contains(userSelectedDisplayLanguage)) {
            displayLanguage = userSelectedDisplayLanguage
        } else if (!supportLanguages.contains(displayLanguage)) {
            displayLanguage = null
        }
        if (displayLanguage == null) displayLanguage = defaultLanguage
        if (userSelectedDisplayLanguage == null) updateUserDisplayLanguage(displayLanguage)
        return displayLanguage
    }

    fun getSystemLanguage() = languageRepository.getSystemLanguage()

    fun updateUserDisplayLanguage(language: String) =
        languageRepository.updateUserDisplayLanguage(language)

    /**
     * Returns the other supported language: "en" gives "es", and "es" gives "en".
     */
    fun getLanguageChangeOption() =
        getUserDisplayLanguage().let { userLanguage ->
            supportLanguages.first { it != userLanguage }
        }
}
