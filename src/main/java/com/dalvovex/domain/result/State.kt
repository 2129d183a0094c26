/*
 * Result state: the single Success object, or a Failure carrying its Throwable.
 */
package com.dalvovex.domain.result

sealed class State {
    object Success: State()
    data class Failure(val error: Throwable): State()
}
