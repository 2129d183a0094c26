/*
 * Presenter for the profile edit screen: it keeps the user's pending changes in an EditProfile
 * copy and sends them to EditProfileViewModel on save. takeView connects the view's username and
 * description streams to that copy, then observes the view model's LiveData, whose states the
 * observer turns into view calls. Picked image files and a restore flag are carried across
 * recreation by persistData and readPersistedData. profileEdited records unsaved changes so
 * backPressed can ask for confirmation, and only a successful update clears it.
 */
package com.ml.soompi.ui.profile

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStoreOwner
import com.dalvovex.domain.bean.EditProfile
import com.dalvovex.domain.exception.InvalidUsernameException
import com.ml.soompi.extension.exhaustive
import com.ml.soompi.model.PresenterViewData
import com.ml.soompi.model.action.EditProfileActions
import com.ml.soompi.model.ui.EditProfileUiModel
import com.ml.soompi.ui.base.BasePresenter
import com.selraro.vikilitics.ktgen.Analytics
import com.selraro.vikilitics.ktgen.enum_.ClickWhatEnum
import com.selraro.vikilitics.ktgen.enum_.SvWhatEnum
import java.io.File
import kotlin.properties.Delegates
import org.koin.androidx.viewmodel.ext.android.getViewModel
import timber.log.Timber

class EditProfilePresenter(
	private val analytics: Analytics
) : BasePresenter<EditProfileContract.View>(), EditProfileContract.Presenter {

	private lateinit var viewModel: EditProfileViewModel
	private var havePersistedData = false
	private var profileEdited = false
	/**
	 * Every assignment re-shows any chosen cover and profile images on the attached view, so text
	 * edits and restored state both keep the images on screen.
	 */
	private var updatedProfile: EditProfile by Delegates.observable(EditProfile()) { property, oldValue, newValue ->
		view?.run {
			newValue.coverImage?.let { showUserSelectedCoverImage(it) }
			newValue.profileImage?.let { showUserSelectedProfileImage(it) }
		}
	}

	private val observer = Observer<EditProfileUiModel> { value ->
		val v = view

		if (value != null) {
			if (v == null) throw NullPointerException()
			when (value) {
				is EditProfileUiModel.Success -> {
					// Once readPersistedData has set the flag, the loaded profile is not pushed to
					// the view, so it cannot overwrite restored state; otherwise a 7-character
					// name shows "7/25".
					if (!havePersistedData) {
						v.updateUsernameSizeLimit("${value.userProfile.displayName.length}/25")
						v.showUserProfile(value.userProfile)
					} else Unit
				}
				EditProfileUiModel.Updating -> {
					v.updatingProfile()
				}
				is EditProfileUiModel.UpdateFailure -> {
					if (value.throwable is InvalidUsernameException) {
						v.invalidUsername(value.throwable.message)
					} else {
						v.profileUpdateFailed()
					}

				}
				EditProfileUiModel.UpdateSuccess -> {
					v.profileUpdated()
					// A failed update leaves the flag set, so backPressed still asks before
					// leaving.
					profileEdited = false
				}
			}.exhaustive


		}
	}

	override fun takeView(viewData: PresenterViewData<out EditProfileContract.View>) {
		super.takeView(viewData)
		view?.run {

			// Each value updates the counter; a name over 25 characters is reported with its first
			// 25 and cut to them before storing, so 30 characters shows "30/25" and keeps the
			// first 25.
			usernameSubject.doOnNext {
				updateUsernameSizeLimit("${it.length}/25")
				if (it.length > 25) {
					usernameSizeExceeded(it.substring(0, 25))
				}
			}.map { it.substring(0, if (it.length <= 25) it.length else 25) }.doOnNext {
				updatedProfile = updatedProfile.copy(userName = it)
			}.skip(1).subscribe {
				profileEdited = true
			}

			// Same pattern as the username: every value updates the pending profile, and only
			// values after the first mark it edited.
			descriptionSubject.doOnNext {
				updatedProfile = updatedProfile.copy(description = it)
			} .skip(1).subscribe {
				profileEdited = true
			}
		}

		// The lifecycle owner must also be a ViewModelStoreOwner or this cast throws; observing
		// with that owner ties delivery of states to its lifecycle.
		viewModel = (viewData.lifecycleOwner as ViewModelStoreOwner).getViewModel()
		viewModel.editProfileData.observe(viewData.lifecycleOwner, observer)
	}

	/**
	 * Needs takeView to have run first because viewModel is lateinit; the whole pending profile,
	 * images included, goes out as one Update action.
	 */
	override fun save() {
		analytics.sendClickEvent(null,SvWhatEnum.PROFILE_EDIT_PAGE, ClickWhatEnum.UPDATE_PROFILE_SUBMISSION_CLICK)
		viewModel.handleAction(EditProfileActions.Update(updatedProfile))
	}

	override fun changeCoverImage() {
		analytics.sendClickEvent(null,SvWhatEnum.PROFILE_EDIT_PAGE, ClickWhatEnum.UPLOAD_COVER_PHOTO_CLICK)
		// The request code comes back with the picked file and tells imageSelected which image
		// field to fill.
		view?.requestImage(REQUEST_CODE_CHANGE_COVER, 3, 2, 1024, 1024)
	}

	override fun changeProfileImage() {
		analytics.sendClickEvent(null,SvWhatEnum.PROFILE_EDIT_PAGE, ClickWhatEnum.UPLOAD_PROFILE_PHOTO_BUTTON)
		view?.requestImage(REQUEST_CODE_CHANGE_PROFILE, 1, 1, 360, 360)
	}

	override fun persistData(outState: Bundle) {
		// Only image paths and the restore flag are saved here; text values are not written to the
		// bundle.
		updatedProfile.profileImage?.let { outState.putString(PERSIST_KEY_PROFILE_IMAGE, it.absolutePath) }
		updatedProfile.coverImage?.let { outState.putString(PERSIST_KEY_COVER_IMAGE, it.absolutePath) }
		outState.putBoolean(PERSIST_KEY_PERSIST, true)
	}

	override fun readPersistedData(inState: Bundle) {

		// An absent key yields null, so restoring without a saved image clears that image in
		// updatedProfile.
		val savedProfileImage = inState.getString(PERSIST_KEY_PROFILE_IMAGE)?.run { File(this) }
		val savedCoverImage = inState.getString(PERSIST_KEY_COVER_IMAGE)?.run { File(this) }

		updatedProfile = updatedProfile.copy(coverImage = savedCoverImage, profileImage = savedProfileImage)
		// getBoolean returns false when the key is missing, so a bundle from elsewhere does not
		// suppress the loaded profile.
		havePersistedData = inState.getBoolean(PERSIST_KEY_PERSIST)
	}

	override fun imageSelected(requestCode: Int, imageFile: File) {
		// Any result marks the profile edited, even one whose request code matches neither branch
		// and changes no field.
		profileEdited = true
		when (requestCode) {
			REQUEST_CODE_CHANGE_COVER -> {
				Timber.d("cover image selected $imageFile")
				updatedProfile = updatedProfile.copy(coverImage = imageFile)
			}
			REQUEST_CODE_CHANGE_PROFILE -> {
				Timber.d("profile image selected $imageFile")
				updatedProfile = updatedProfile.copy(profileImage = imageFile)
			}
		}
	}

	override fun backPressed() {
		if (profileEdited) {
			view?.confirmUnsavedChanges()
		} else {
			view?.exit()
		}

	}

	companion object {
		const val REQUEST_CODE_CHANGE_COVER = 5000
		const val REQUEST_CODE_CHANGE_PROFILE = 5001

		private const val PERSIST_KEY_PROFILE_IMAGE = "persist_key_profile_image"
		private const val PERSIST_KEY_COVER_IMAGE = "persist_key_cover_image"
		private const val PERSIST_KEY_PERSIST = "persist_key_persist"
	}

}
