/*
 * Hands out RxJava schedulers for UI, computation and I/O work behind one interface.
 */
package com.dalvovex.domain.utils

import io.reactivex.Scheduler

interface SchedulerProvider {

    fun ui(): Scheduler

    fun computation(): Scheduler

    fun io(): Scheduler
}
