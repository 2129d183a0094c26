/*
 * Stores, reads and invalidates a token; invalidate may throw IOException.
 */
package com.dalvovex.domain.repository

import java.io.IOException

interface SessionRepository {
    fun saveToken(token: String)
    @Throws(IOException::class)
    fun invalidate()
    fun getToken(): String
}
