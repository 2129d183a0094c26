/*
 * An RxJava mapper that wraps each emitted value in a Success Resource carrying that value.
 */
package com.dalvovex.domain.extension

import com.dalvovex.domain.result.Resource
import com.dalvovex.domain.result.State

import io.reactivex.functions.Function

class ToResourceSuccess<T> : Function<T, Resource<T>> {
    override fun apply(t: T): Resource<T> {
        return Resource(t, state = State.Success)
    }

}
