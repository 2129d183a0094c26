/*
 * Models a paged fan-club list: first-page states (Loading, Success, Failure) sit beside next-page
 * ones (LoadingNextPage, SuccessNextPage, FailureNextPage), plus LoginNeeded and UserActionFailed.
 * Keeping them as separate subclasses lets a consumer tell a first-page result from an appended
 * page by type alone, since a Success never equals a SuccessNextPage even when both hold the same
 * list. Each wrapper compares only its one field, and the objects are singletons.
 */
package com.ml.soompi.model.ui

import com.dalvovex.domain.bean.FanClub

sealed class FanClubListUiModel {

    object Loading : FanClubListUiModel()
    object LoadingNextPage : FanClubListUiModel()
    class Success(val list: List<FanClub>) : FanClubListUiModel() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Success) return false

            return list == other.list
        }

        override fun hashCode(): Int {
            return list.hashCode()
        }

        override fun toString(): String {
            return "Success(list=$list)"
        }
    }

    /**
     * This class holds only the list it is given and keeps no earlier pages.
     */
    class SuccessNextPage(val list: List<FanClub>) : FanClubListUiModel() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SuccessNextPage) return false

            return list == other.list
        }

        override fun hashCode(): Int {
            return list.hashCode()
        }

        override fun toString(): String {
            return "SuccessNextPage(list=$list)"
        }
    }

    /**
     * Failure hides its error while FailureNextPage exposes it, so only the next-page error can be
     * read by callers.
     */
    class Failure(private val error: Throwable) : FanClubListUiModel() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Failure) return false

            return error == other.error
        }

        override fun hashCode(): Int {
            return error.hashCode()
        }

        override fun toString(): String {
            return "Failure(error=$error)"
        }
    }

    class FailureNextPage(val error: Throwable) : FanClubListUiModel() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FailureNextPage) return false

            return error == other.error
        }

        override fun hashCode(): Int {
            return error.hashCode()
        }

        override fun toString(): String {
            return "FailureNextPage(error=$error)"
        }
    }

    object LoginNeeded : FanClubListUiModel()

    /**
     * Throwable keeps identity equality, so two such failures match only when they wrap the same
     * exception object.
     */
    class UserActionFailed(private val error: Throwable) : FanClubListUiModel() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UserActionFailed) return false

            return error == other.error
        }

        override fun hashCode(): Int {
            return error.hashCode()
        }

        override fun toString(): String {
            return "UserActionFailed(error=$error)"
        }
    }
}
