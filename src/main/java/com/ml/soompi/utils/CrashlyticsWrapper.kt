/*
 * Static helpers that forward exceptions and custom string keys to the shared FirebaseCrashlytics
 * instance, fetched again on each call.
 */
package com.ml.soompi.utils

import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashlyticsWrapper {

    companion object {
        fun logException(exception: Throwable) = FirebaseCrashlytics.getInstance().recordException(exception)
        fun setString(key: String, value: String) = FirebaseCrashlytics.getInstance().setCustomKey(key, value)
    }
}
