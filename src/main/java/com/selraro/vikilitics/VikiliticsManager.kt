package com.selraro.vikilitics

import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkManager
import com.selraro.vikilitics.eventsender.EventSender
import com.selraro.vikilitics.eventsender.EventSenderWrapper
import com.selraro.vikilitics.eventsender.VikiliticsWorkManagerSender
import com.selraro.vikilitics.ktgen.Analytics
import com.selraro.vikilitics.util.SingleReadStringMapQueue

/**
 * Sets the library up: builds the [Analytics] that hands each event to [eventSenders] and to the
 * queue the dispatch worker uploads to the collector, and keeps what that worker needs.
 */
object VikiliticsManager {

  /**
   * Both are lateinit, so reading them before init throws UninitializedPropertyAccessException.
   */
  internal lateinit var collectorUrl: String
  internal lateinit var queue: SingleReadStringMapQueue

  fun init(context: Context, collectorUrl: String, provider: Analytics.Provider, eventSenders: Set<EventSender>): Analytics {
    // Each call to init replaces the URL and the queue.
    this.collectorUrl = collectorUrl
    queue = SingleReadStringMapQueue(context)
    // The sender uses WorkManager.getInstance() without a context, which needs it initialised;
    // the manifest has no WorkManager initializer, so it is done here once per process.
    try {
      @Suppress("DEPRECATION")
      WorkManager.getInstance()
    } catch (e: IllegalStateException) {
      // initialize throws if WorkManager is already set up, which is why it runs only after
      // getInstance fails.
      WorkManager.initialize(context, Configuration.Builder().build())
    }
    // The plus builds a new set, so the caller's set is left unchanged.
    return Analytics(EventSenderWrapper(eventSenders + VikiliticsWorkManagerSender(queue)), provider)
  }
}
