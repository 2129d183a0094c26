/*
 * Lists the states an edit-profile screen can be in: Success carries a profile, UpdateFailure
 * carries an error, and Updating and UpdateSuccess are field-less singletons compared by identity.
 * Each wrapper class equals another of its own kind holding an equal value.
 */
package com.ml.soompi.model.ui

import com.dalvovex.domain.bean.UserProfile

sealed class EditProfileUiModel {
    class Success(val userProfile: UserProfile) : EditProfileUiModel() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Success) return false

            // Relies on UserProfile.equals, so matching by content depends on how that class
            // defines equality.
            return userProfile == other.userProfile
        }

        override fun hashCode(): Int {
            return userProfile.hashCode()
        }

        override fun toString(): String {
            return "Success(userProfile=$userProfile)"
        }
    }

    object Updating : EditProfileUiModel() {}

    object UpdateSuccess : EditProfileUiModel() {}
    class UpdateFailure(val throwable: Throwable) : EditProfileUiModel() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UpdateFailure) return false

            return throwable == other.throwable
        }

        override fun hashCode(): Int {
            return throwable.hashCode()
        }

        override fun toString(): String {
            return "UpdateFailure(throwable=$throwable)"
        }
    }
}
