/*
 * Provides context helpers for loading fonts without crashing and for resolving resources in a
 * chosen language.
 */
package com.ml.soompi.extension

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface

import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat

import java.util.Locale

/**
 * Returns null instead of propagating any exception from font loading, such as a missing resource.
 */
fun Context.getSafeFont(@FontRes id: Int): Typeface? {
    return try {
        ResourcesCompat.getFont(this, id)
    } catch (e: Exception) {
        null
    }
}

/**
 * Copies the current configuration so this context is left unchanged, then returns a new context
 * whose resources resolve for the given language.
 */
fun Context.newLocaleContext(language: String): Context {
    val configuration = resources.configuration
    val newConfiguration = Configuration(configuration)
    newConfiguration.setLocale(Locale.Builder().setLanguage(language).build())
    return createConfigurationContext(newConfiguration)
}
