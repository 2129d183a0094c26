/*
 * Idol screen state: Loading, Failure with an error, or data-class Success holding two fan-club
 * lists.
 */
package com.ml.soompi.model.ui

import com.dalvovex.domain.bean.FanClub

sealed class IdolUiModel {

    object Loading : IdolUiModel()

    class Failure(val throwable: Throwable) : IdolUiModel() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Failure) return false

            return throwable == other.throwable
        }

        override fun hashCode(): Int {
            return throwable.hashCode()
        }

        override fun toString(): String {
            return "Failure(throwable=$throwable)"
        }
    }

    /**
     * Both lists default to empty, so Success() equals Success(listOf(), listOf()), and copy can
     * replace one list while keeping the other.
     */
    data class Success(
        val topIdols: List<FanClub> = listOf(),
        val myIdols: List<FanClub> = listOf()
    ) : IdolUiModel()
}
