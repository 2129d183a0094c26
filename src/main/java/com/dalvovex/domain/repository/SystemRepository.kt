/*
 * Exposes one update check as a Completable that emits no value.
 */
package com.dalvovex.domain.repository

import io.reactivex.Completable

interface SystemRepository {
    fun updateNeeded(): Completable
}
