/*
 * Sealed action type whose only case is the singleton Load.
 */
package com.ml.soompi.model.action

sealed class DiscoverActions {
    object Load : DiscoverActions()
}
