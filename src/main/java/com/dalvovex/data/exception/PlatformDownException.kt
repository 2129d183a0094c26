package com.dalvovex.data.exception

/**
 * Thrown when the app is unable to reach the platform
 */
class PlatformDownException : Exception()
