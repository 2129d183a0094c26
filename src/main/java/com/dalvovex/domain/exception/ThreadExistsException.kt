/*
 * Signals that a thread already exists, with a fixed message.
 */
package com.dalvovex.domain.exception

class ThreadExistsException : Exception("Thread already exists")
