/*
 * Defines the MVP contract for editing a profile. The presenter receives user actions and picked
 * image files, and it drives the view through the view's callbacks. The view exposes username and
 * description input as BehaviorSubjects, which replay the latest value to each new subscriber.
 */
package com.ml.soompi.ui.profile

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.dalvovex.domain.bean.UserProfile
import com.ml.soompi.ui.base.LifecycleAwarePresenter
import com.ml.soompi.ui.base.MVPView
import io.reactivex.subjects.BehaviorSubject
import java.io.File

interface EditProfileContract {
    interface Presenter: LifecycleAwarePresenter<View> {
        fun persistData(bundle: Bundle)
        fun readPersistedData(bundle: Bundle)
        fun changeProfileImage()
        fun changeCoverImage()

        fun imageSelected(requestCode: Int, imageFile: File)
        fun save()
        fun backPressed()

        /**
         * When the presenter is registered as a lifecycle observer, dropView runs on ON_DESTROY.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        override fun dropView()
    }

    interface View : MVPView {
        val usernameSubject: BehaviorSubject<String>
        val descriptionSubject: BehaviorSubject<String>

        fun showUserProfile(userProfile: UserProfile)
        /**
         * The requestCode comes back to the presenter through imageSelected together with the
         * chosen file, which tells the presenter whether the profile image or the cover image was
         * picked.
         */
        fun requestImage(requestCode: Int, aspectX: Int, aspectY: Int, maxHeight: Int, maxWidth: Int)
        fun updateUsernameSizeLimit(counterText: String)
        fun usernameSizeExceeded(trimmedUsername: String)
        fun invalidUsername(msg: String)
        fun updatingProfile()
        fun profileUpdateFailed()
        fun profileUpdated()
        fun exit()
        fun confirmUnsavedChanges()
        fun showUserSelectedProfileImage(file: File)
        fun showUserSelectedCoverImage(file: File)
    }
}
