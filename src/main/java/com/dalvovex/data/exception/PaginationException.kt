/*
 * Signals that pagination went past the last page, with an optional message.
 */
package com.dalvovex.data.exception

class PaginationException(message: String = "Reached end of page") : Exception(message)
