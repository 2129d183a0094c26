package com.ml.soompi.ui.base

/**
 * Wraps a transformation that turns one [T] into a new [T].
 */
class Reducer<T>(private val reducer: (T) -> T) {
  /**
   * Applies the transformation to the old state and returns its result.
   */
  operator fun invoke(oldState: T): T = reducer(oldState)
}
