/*
 * Reads the system and user-chosen display languages, the latter nullable, and saves a new choice.
 */
package com.dalvovex.domain.repository

interface LanguageRepository {
    fun getSystemLanguage(): String
    fun getUserSelectedDisplayLanguage(): String?
    fun updateUserDisplayLanguage(language: String)
}
