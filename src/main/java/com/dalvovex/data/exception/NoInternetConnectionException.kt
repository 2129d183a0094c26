package com.dalvovex.data.exception

/**
 * Thrown when the app do not have access to the internet.
 */
class NoInternetConnectionException(cause: Throwable) : Exception(cause)
