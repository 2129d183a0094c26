/*
 * Wraps SessionRepository to give the session token, a logged-in check and session invalidation.
 */
package com.dalvovex.domain.interactor

import com.dalvovex.domain.repository.SessionRepository

import java.io.IOException

class SessionUseCase(private val sessionRepository: SessionRepository) {

    val token: String
        get() = sessionRepository.getToken()

    fun isUserLoggedIn(): Boolean {
        // Reads the token again on each call, so the answer follows the repository's current
        // state.
        return sessionRepository.getToken().isNotEmpty()
    }

    /**
     * Declared so that Java callers must handle IOException.
     */
    @Throws(IOException::class)
    fun invalidateSession() {
        sessionRepository.invalidate()
    }
}
