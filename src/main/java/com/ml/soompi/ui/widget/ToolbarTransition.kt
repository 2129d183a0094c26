/*
 * Contract for moving a toolbar between its start and end states.
 */
package com.ml.soompi.ui.widget

interface ToolbarTransition {
    fun transitionToolbarToEnd()
    fun transitionToolbarToStart()
}
