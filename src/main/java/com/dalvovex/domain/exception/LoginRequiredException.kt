/*
 * Signals that an action needs a logged-in user. It carries no message.
 */
package com.dalvovex.domain.exception

class LoginRequiredException : Exception()
