package com.weldenor.customtabs

import android.app.Activity
import android.net.Uri

/**
 * Opens a Uri when custom tabs cannot be used; implementations pick how it is shown.
 */
interface CustomTabFallback {

    /**
     * @param activity Launching activity
     * @param uri the Uri to be opened
     */
    fun openUri(activity: Activity, uri: Uri)
}
