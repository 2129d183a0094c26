package com.selraro.vikilitics.eventsender

import android.os.Bundle

/**
 * A wrapper class to send to multiple eventSenders
 * It ensures that each sender receives a copy of the bundle that the user provided.
 * Otherwise, any modifications to the user's bundle will propagate to all senders.
 */
internal class EventSenderWrapper(private val eventSenders: Set<EventSender>) : EventSender {
  /**
   * Each sender gets its own copy, so one sender's writes stay invisible to the others; with an
   * empty set nothing is sent.
   */
  override fun sendEvent(eventName: String, bundle: Bundle) {
    eventSenders.forEach { it.sendEvent(eventName, Bundle(bundle)) }
  }
}
