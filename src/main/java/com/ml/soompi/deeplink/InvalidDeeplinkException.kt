/*
 * Error returned when a URL has no in-app mapping.
 */
package com.ml.soompi.deeplink

class InvalidDeeplinkException : Exception()
