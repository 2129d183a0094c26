/*
 * Contract for delivering a named event with its Bundle of parameters.
 */
package com.selraro.vikilitics.eventsender

import android.os.Bundle

interface EventSender {
  fun sendEvent(eventName: String, bundle: Bundle)
}
