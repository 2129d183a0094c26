/*
 * Sealed idol actions: two singletons, Load and Refresh, that carry no data.
 */
package com.ml.soompi.model.action

sealed class IdolActions {
    object Load : IdolActions()
    object Refresh : IdolActions()
}
