package com.dalvovex.domain.extension

import com.dalvovex.domain.result.Resource
import com.dalvovex.domain.utils.SchedulerProvider

import io.reactivex.Observable
import io.reactivex.Single

/**
 * Wraps each value as a Success Resource and an error as a Failure one, subscribing on io; the
 * caller picks the observing scheduler.
 */
fun <T> Single<T>.toResource(schedulerProvider: SchedulerProvider): Single<Resource<T>> =
    map(ToResourceSuccess<T>()).onErrorReturn(ToResourceFailure()).subscribeOn(schedulerProvider.io())

/**
 * onErrorReturn emits one Failure and then completes, so an error also ends this stream.
 */
fun <T> Observable<T>.toResource(schedulerProvider: SchedulerProvider): Observable<Resource<T>> =
    map(ToResourceSuccess<T>()).onErrorReturn(ToResourceFailure()).subscribeOn(schedulerProvider.io())
