/*
 * Represents the state of a single fan club view: Loading, Success with the fan club, Failure with
 * the load error, UserActionFailed with an error, and LoginNeeded. Failure and UserActionFailed
 * are distinct types, so an identical throwable wrapped in each never compares equal.
 */
package com.ml.soompi.model.ui

import com.dalvovex.domain.bean.FanClub

sealed class FanClubUiModel {

    object Loading : FanClubUiModel()

    /**
     * Equality rests on FanClub.equals, so two successes match only as far as FanClub defines
     * value equality.
     */
    class Success(val fanClub: FanClub) : FanClubUiModel() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Success) return false

            return fanClub == other.fanClub
        }

        override fun hashCode(): Int {
            return fanClub.hashCode()
        }

        override fun toString(): String {
            return "Success(fanClub=$fanClub)"
        }
    }

    class Failure(val throwable: Throwable) : FanClubUiModel() {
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
     * Its throwable is private, unlike Failure's, and only shows through equality and toString.
     */
    class UserActionFailed(private val throwable: Throwable) : FanClubUiModel() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UserActionFailed) return false

            return throwable == other.throwable
        }

        override fun hashCode(): Int {
            return throwable.hashCode()
        }

        override fun toString(): String {
            return "UserActionFailed(throwable=$throwable)"
        }
    }

    object LoginNeeded : FanClubUiModel()
}
