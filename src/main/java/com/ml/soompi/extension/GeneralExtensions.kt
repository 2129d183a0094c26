/*
 * Small helpers shared by the UI: a once-per-key flag kept in shared preferences, compact number
 * formatting (also used for badge counts), reloading the network and repository Koin modules,
 * opening legal pages in a custom tab and sharing plain text.
 */
package com.ml.soompi.extension

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.dalvovex.data.di.networkModule
import com.dalvovex.data.di.repositoryModule
import com.ml.soompi.R
import com.weldenor.customtabs.extensions.launchWithFallback
import java.text.DecimalFormat
import kotlin.math.log10
import kotlin.math.pow
import org.koin.core.context.loadKoinModules
import org.koin.core.context.unloadKoinModules

/**
 * Returns true only the first time a key is checked, then stores true so later calls return false;
 * apply writes in the background.
 */
fun SharedPreferences.isFirst(key:String):Boolean{
    val result = !getBoolean(key, false)
    if (result) {
        val editor = edit()
        editor.putBoolean(key, true)
        editor.apply()
    }
    return result
}

fun Resources.formattedNumber(number: Int): String {
    val double = number.toDouble()
    // Picks the suffix from the digit count minus one, e.g. 1500 gives log10 3.17, so K, and
    // 1500/10^3 formats as 1.5K; 0 gives negative infinity and negatives give NaN, both landing in
    // else.
    val (suffix, value) = when (log10(double).toInt()) {
        in 3..5 -> "K" to 3
        in 6..8 -> "M" to 6
        in 9..11 -> "B" to 9
        in 12..15 -> "T" to 12
        else -> "" to 0
    }

    return if (suffix.isEmpty()) number.toString()
    else DecimalFormat("#.##").format(double / 10.0.pow(value)) + suffix
}

fun languageChangedKoinReload() {
    // Unloading first lets loading register both modules again, so later injections get new
    // instances.
    unloadKoinModules(listOf(networkModule, repositoryModule))
    loadKoinModules(listOf(networkModule, repositoryModule))
}

fun Activity.openTermsPage() {
    CustomTabsIntent.Builder().build()
        .launchWithFallback(this, Uri.parse(getString(R.string.terms_of_use_url)))
}

fun Activity.openPrivacyPolicyPage() {
    CustomTabsIntent.Builder().build()
        .launchWithFallback(this, Uri.parse(getString(R.string.privacy_policy_url)))
}

/**
 * Reading this on a `when` makes it an expression, so the compiler checks it is exhaustive.
 */
val <T> T.exhaustive: T get() = this

/**
 * Offers the text to other apps through the system share sheet.
 */
fun String.share(activity: Activity) {
    activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, this), null))
}
