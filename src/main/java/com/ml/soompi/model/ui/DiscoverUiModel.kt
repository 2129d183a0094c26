/*
 * Represents the discover screen as Loading, Success with a list of topics, or Failure with an
 * error; Success and Failure compare by the value they wrap, while Loading is a single shared
 * instance.
 */
package com.ml.soompi.model.ui

import com.dalvovex.domain.bean.Topic

sealed class DiscoverUiModel {

    object Loading : DiscoverUiModel()

    class Success(val categories: List<Topic>) : DiscoverUiModel() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Success) return false

            if (categories != other.categories) return false

            return true
        }

        override fun hashCode(): Int {
            return categories.hashCode()
        }

        override fun toString(): String {
            return "Success(categories=$categories)"
        }
    }

    /**
     * The private error only feeds equality and toString; Throwable keeps identity equality, so
     * two Failures match only for the same exception object.
     */
    class Failure(private val throwable: Throwable) : DiscoverUiModel() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Failure) return false

            if (throwable != other.throwable) return false

            return true
        }

        override fun hashCode(): Int {
            return throwable.hashCode()
        }

        override fun toString(): String {
            return "Failure(throwable=$throwable)"
        }
    }
}
