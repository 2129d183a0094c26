/*
 * Holds the edit screen's profile state: it loads the user profile when created, and handleAction
 * also runs updates, each publishing EditProfileUiModel states to one LiveData on the UI
 * scheduler. Every subscription goes into a CompositeDisposable that onCleared disposes.
 */
package com.ml.soompi.ui.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalvovex.domain.interactor.EditUserProfileUseCase
import com.dalvovex.domain.interactor.UserProfileUseCase
import com.dalvovex.domain.result.State
import com.dalvovex.domain.utils.SchedulerProvider
import com.ml.soompi.model.action.EditProfileActions
import com.ml.soompi.model.ui.EditProfileUiModel
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import java.util.concurrent.TimeUnit

class EditProfileViewModel(
	private val userProfileUseCase: UserProfileUseCase,
	private val editUserProfileUseCase: EditUserProfileUseCase,
	private val schedulerProvider: SchedulerProvider
) : ViewModel() {

	private val compositeDisposable = CompositeDisposable()

	private val _editProfileData = MutableLiveData<EditProfileUiModel>()
	val editProfileData: LiveData<EditProfileUiModel>
		get() = _editProfileData

	init {
		// Loading starts at creation, and LiveData keeps the last value, so an observer attached
		// later still receives the profile state.
		handleAction(EditProfileActions.Load)
	}

	fun handleAction(action: EditProfileActions) {
		when (action) {
			EditProfileActions.Load -> {
				// A Success state with a null profile maps to null and a Failure throws, since this
				// screen is only reachable with a profile; either error is logged and ends the load.
				val disposable = userProfileUseCase.getUserProfile().map { (profile, state) ->
					when (state) {
						State.Success -> {
							profile?.run {
								EditProfileUiModel.Success(this)
							}
						}
						is State.Failure -> {
							throw IllegalStateException("Profile cannot be null if you reached this page")
						}
					}
				}.observeOn(schedulerProvider.ui()).subscribe({
					_editProfileData.value = it
				}, {
					Timber.e(it)
				})

				compositeDisposable.add(disposable)
			}
			is EditProfileActions.Update -> {
				// A completed update maps to UpdateSuccess and an error to UpdateFailure, both
				// after Updating; debounce drops any state followed by another within 300 ms, so
				// an update finishing that fast publishes only its result and Updating never
				// reaches the view.
				val disposable = editUserProfileUseCase.update(action.updatedProfile)
					.toSingleDefault(EditProfileUiModel.UpdateSuccess as EditProfileUiModel)
					.toObservable()
					.onErrorReturn {
						EditProfileUiModel.UpdateFailure(it)
					}
					.startWith(EditProfileUiModel.Updating)
					.debounce(300, TimeUnit.MILLISECONDS)
					.observeOn(schedulerProvider.ui())
					.subscribe {
						_editProfileData.value = it
					}

				compositeDisposable.add(disposable)
			}
		}
	}

	override fun onCleared() {
		compositeDisposable.dispose()
		super.onCleared()
	}
}
