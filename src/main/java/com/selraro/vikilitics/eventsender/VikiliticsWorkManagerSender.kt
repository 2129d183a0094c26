/*
 * Delivers events by saving each one as a string map in a shared queue and scheduling a background
 * WorkManager job. sendEvent stamps the event name into the bundle, writes the converted map to
 * the queue, then enqueues one unique dispatch worker that runs only with a network connection and
 * a battery that is not low.
 */
package com.selraro.vikilitics.eventsender

import android.os.Bundle
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.selraro.vikilitics.toStringMap
import com.selraro.vikilitics.util.SingleReadStringMapQueue
import com.selraro.vikilitics.worker.VikiliticsDispatchWorker

internal class VikiliticsWorkManagerSender(private val singleReadQueue: SingleReadStringMapQueue) : EventSender {

  /**
   * Built once per sender and reused by every work request it schedules.
   */
  private val constraints = Constraints.Builder()
      .apply {
        setRequiredNetworkType(NetworkType.CONNECTED)
        setRequiresBatteryNotLow(true)
      }
      .build()

  override fun sendEvent(eventName: String, bundle: Bundle) {
      // This writes into the Bundle passed in, so any existing "event" key is replaced by
      // eventName.
      bundle.putString("event", eventName)
      singleReadQueue.write(toStringMap(bundle))

      val uploadWorkRequest =
          OneTimeWorkRequestBuilder<VikiliticsDispatchWorker>()
              .apply {
                setConstraints(constraints)
              }
              .build()

      // With KEEP, a new request is dropped while work named VikiliticsOneTimeWork is still
      // pending or running, though this event was already written to the queue above.
      WorkManager.getInstance()
          // Don't reschedule a newer dispatch worker if one is already pending or running.
          .beginUniqueWork("VikiliticsOneTimeWork", ExistingWorkPolicy.KEEP, uploadWorkRequest)
          .enqueue()
  }
}
