/*
 * Sealed profile actions: singleton Load needs no data, while Update carries the changed
 * EditProfile.
 */
package com.ml.soompi.model.action

import com.dalvovex.domain.bean.EditProfile

sealed class EditProfileActions {

    object Load : EditProfileActions()

    data class Update(val updatedProfile: EditProfile) : EditProfileActions()
}
