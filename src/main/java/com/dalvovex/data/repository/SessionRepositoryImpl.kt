/*
 * Stores the session token in SharedPreferences and, on invalidate, clears it along with the
 * OkHttp response cache and every injected local cache.
 */
package com.dalvovex.data.repository

import android.content.SharedPreferences

import androidx.core.content.edit

import com.dalvovex.data.local.LocalCache
import com.dalvovex.domain.repository.SessionRepository

import java.io.IOException

import okhttp3.Cache

class SessionRepositoryImpl(
    private val preferences: SharedPreferences,
    private val localCacheSet: Set<@JvmSuppressWildcards LocalCache>,
    private val networkCache: Cache
) : SessionRepository {


    override fun getToken(): String {
        // Returns an empty string when no token is stored.
        return preferences.getString(TOKEN_PREFERENCE_KEY, "") ?: ""
    }

    override fun saveToken(token: String) {
        preferences.edit {
            putString(TOKEN_PREFERENCE_KEY, token)
        }
    }

    @Throws(IOException::class)
    override fun invalidate() {
        val editor = preferences.edit()
        editor.remove(TOKEN_PREFERENCE_KEY)
        // commit writes synchronously, so the token is gone before any cache is cleared; if
        // evictAll throws IOException, the local caches are left as they were.
        editor.commit()
        networkCache.evictAll()
        for (cache in localCacheSet) {
            cache.invalidate()
        }
    }

    companion object {
        private const val TOKEN_PREFERENCE_KEY = "key_token"
    }
}
