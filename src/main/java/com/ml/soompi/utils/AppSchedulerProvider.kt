/*
 * Maps the SchedulerProvider contract onto RxJava's Android main-thread, computation and IO
 * schedulers, so callers choose threads through one injectable object.
 */
package com.ml.soompi.utils

import com.dalvovex.domain.utils.SchedulerProvider

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AppSchedulerProvider : SchedulerProvider {

    override fun ui(): Scheduler = AndroidSchedulers.mainThread()

    override fun computation(): Scheduler = Schedulers.computation()

    override fun io(): Scheduler = Schedulers.io()

}
