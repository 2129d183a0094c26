package com.dalvovex.data.local

/**
 * Caches that can be wiped wholesale, for example on logout.
 */
interface LocalCache {
    /**
     * Clear all local cache
     */
    fun invalidate()
}
