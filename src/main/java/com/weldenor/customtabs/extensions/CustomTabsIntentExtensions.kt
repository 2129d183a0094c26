package com.weldenor.customtabs.extensions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import com.weldenor.customtabs.CustomTabFallback

/**
 * Opens the uri in a custom tab when a browser offers them, else hands it to the fallback.
 */
fun CustomTabsIntent.launchWithFallback(activity: Activity, uri: Uri, fallback: CustomTabFallback = ViewFallback) {
    // With no preferred packages this answers null when no installed browser supports custom tabs.
    val packageName = CustomTabsClient.getPackageName(activity, null)
    if (packageName == null) {
        fallback.openUri(activity, uri)
    } else {
        // Pinning the package keeps the tab in the browser that supports it instead of letting the
        // system choose.
        intent.setPackage(packageName)
        launchUrl(activity, uri)
    }
}

/**
 * Opens the uri in whatever app views it.
 */
private object ViewFallback : CustomTabFallback {
    override fun openUri(activity: Activity, uri: Uri) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
