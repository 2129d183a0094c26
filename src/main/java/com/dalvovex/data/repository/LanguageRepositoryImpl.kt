/*
 * Reports the device's system language and keeps the user's chosen display language in
 * SharedPreferences under a single key.
 */
package com.dalvovex.data.repository

import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Build

import com.dalvovex.domain.repository.LanguageRepository

class LanguageRepositoryImpl(private val preferences: SharedPreferences):LanguageRepository {
    private val USER_SELECTED_DISPLAY_LANGUAGE="user_selected_display_language"
    override fun getSystemLanguage(): String {
        // From API 24 the configuration holds a locale list, and its first entry is the primary
        // one; earlier versions expose a single locale.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources.getSystem().configuration.locales.get(0)
        } else {
            Resources.getSystem().configuration.locale
        }.language
    }

    /**
     * This returns null until updateUserDisplayLanguage has stored a value.
     */
    override fun getUserSelectedDisplayLanguage(): String? {
        return preferences.getString(USER_SELECTED_DISPLAY_LANGUAGE,null)
    }

    override fun updateUserDisplayLanguage(language: String) {
        with(preferences.edit()){
            putString(USER_SELECTED_DISPLAY_LANGUAGE,language)
            // apply writes to disk in the background, but getString returns the new value right
            // away.
            apply()
        }
    }

}
