/*
 * Bundles a view with its lifecycle owner and an extras map that defaults to empty.
 */
package com.ml.soompi.model

import androidx.lifecycle.LifecycleOwner
import org.koin.core.KoinComponent

data class PresenterViewData<T>(
        val view: T,
        val lifecycleOwner: LifecycleOwner,
        val extras: Map<String, Any> = mapOf()
): KoinComponent
