package com.selraro.vikilitics.concurrent

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

/**
 * Passed to Thread.priority, which accepts 1 to 10; 5 is the JVM normal priority, so the default
 * executor runs below normal.
 */
private const val THREAD_PRIORITY_HIGH = Thread.NORM_PRIORITY
private const val THREAD_PRIORITY_DEFAULT = 3

/**
 * A simple wrapper around two single-thread executors that run their tasks
 * on threads of different priority.
 */
object AnalyticsExecutor {

  // Higher-priority executor.
  private val primaryExecutor = Executors.newSingleThreadExecutor(PriorityThreadFactory(THREAD_PRIORITY_HIGH))

  // Lower-priority executor.
  private val secondaryExecutor = Executors.newSingleThreadExecutor(PriorityThreadFactory(THREAD_PRIORITY_DEFAULT))

  /**
   * Tasks run one at a time in submission order on a single thread, so events queued here keep
   * their order.
   */
  fun executeOnPrimary(f: () -> Unit) = primaryExecutor.execute(f)

  fun executeOnSecondary(f: () -> Unit) = secondaryExecutor.execute(f)

  /**
   * Threads are created non-daemon at the given priority.
   */
  class PriorityThreadFactory(private val priority: Int) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread {
      val thread = Thread(runnable)
      thread.priority = priority
      return thread
    }
  }
}
