/*
 * Event sender that only writes each event's name and Bundle parameters to Timber at debug level.
 */
package com.ml.soompi.analytics

import android.os.Bundle
import com.selraro.vikilitics.eventsender.EventSender
import timber.log.Timber

class AnalyticsLogger: EventSender {

    override fun sendEvent(eventName: String, bundle: Bundle) {
        Timber.d("Event Name: $eventName       parameters: $bundle")
    }
}
