/*
 * An exception that carries a caller-supplied message about a rejected username.
 */
package com.dalvovex.domain.exception

class InvalidUsernameException(override val message: String) : Exception(message)
