/*
 * Forwards analytics events to Firebase Analytics after deleting a fixed set of app and device
 * keys from each event's bundle.
 */
package com.ml.soompi.analytics.eventsender

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.selraro.vikilitics.eventsender.EventSender

class FirebaseSender(context: Context) : EventSender {
    private val firebaseAnalytics: FirebaseAnalytics =
            FirebaseAnalytics.getInstance(context)

    override fun sendEvent(eventName: String, bundle: Bundle) {
        val iterator = filterOut.iterator()
        while (iterator.hasNext()) {
            // Removal changes the caller's bundle in place, so these keys are also gone for the
            // caller afterwards; keys not present are skipped with no error.
            bundle.remove(iterator.next())

        }
        firebaseAnalytics.logEvent(eventName, bundle)
    }

    companion object {

        // Properties stripped from every event before it is logged
        private val filterOut = listOf(
                "app_id",
                "app_ver",
                "device_model",
                "device_os_ver")
    }
}
