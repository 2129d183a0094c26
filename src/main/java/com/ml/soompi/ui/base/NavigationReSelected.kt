/*
 * Declares one callback for implementers to handle a repeated navigation request.
 */
package com.ml.soompi.ui.base

interface NavigationReSelected {
  fun navigationRequestedAgain()
}
