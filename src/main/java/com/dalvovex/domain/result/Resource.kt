/*
 * Pairs an optional payload with a State saying whether it succeeded.
 */
package com.dalvovex.domain.result

data class Resource<out T>(
    val data: T? = null,
    val state: State
)
