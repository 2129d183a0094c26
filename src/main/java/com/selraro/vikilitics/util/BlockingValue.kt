package com.selraro.vikilitics.util

import java.util.concurrent.Callable
import java.util.concurrent.FutureTask

/**
 * Runs [supplier] on its own thread at once; [get] waits for it and gives [default] when it
 * returned null or failed.
 */
class BlockingValue<T>(private val default: T, supplier: () -> T?) {

  /**
   * The thread starts here, so the supplier runs even if get is never called.
   */
  private val task = FutureTask(Callable(supplier)).also { Thread(it).start() }

  /**
   * FutureTask runs the supplier once; every get after the first returns the same result or
   * default.
   */
  fun get(): T = try {
    task.get() ?: default
  } catch (e: Exception) {
    default
  }
}
