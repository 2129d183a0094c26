/*
 * An RxJava mapper that turns any error into a Failure Resource holding that throwable, with no
 * data.
 */
package com.dalvovex.domain.extension

import com.dalvovex.domain.result.Resource
import com.dalvovex.domain.result.State

import io.reactivex.functions.Function

class ToResourceFailure<T> : Function<Throwable, Resource<T>> {
    override fun apply(t: Throwable): Resource<T> {
        return Resource(state = State.Failure(t))
    }

}
