/*
 * Merges a user profile stream and a followed idols stream into one ProfileUiModel LiveData that
 * the presenter observes. On creation it wires both sources into a MediatorLiveData, publishes the
 * logged-out state if there is no session, then subscribes to the profile stream. Each successful
 * emission that has a profile starts an idols fetch, and both results are posted into their own
 * LiveData, which the mediator folds into the model. All subscriptions are held in one
 * CompositeDisposable that is disposed when the view model is cleared.
 */
package com.ml.soompi.ui.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.bean.UserProfile
import com.dalvovex.domain.interactor.DisplayLanguageUseCase
import com.dalvovex.domain.interactor.FollowingIdolsUseCase
import com.dalvovex.domain.interactor.SessionUseCase
import com.dalvovex.domain.interactor.UserProfileUseCase
import com.dalvovex.domain.result.State
import com.ml.soompi.model.ui.ProfileUiModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class ProfileViewModel(
    sessionUseCase: SessionUseCase,
    private val userProfileUseCase: UserProfileUseCase,
    private val followingIdolsUseCase: FollowingIdolsUseCase,
    private val displayLanguageUseCase: DisplayLanguageUseCase
) : ViewModel() {

    private val compositeDisposable = CompositeDisposable()
    private val _profileMutableLiveData = MediatorLiveData<ProfileUiModel>()
    private val _userProfileLiveData = MutableLiveData<UserProfile>()
    private val _followingIdolsLiveData = MutableLiveData<List<FanClub>>()

    val profileData: LiveData<ProfileUiModel>
        get() = _profileMutableLiveData

    init {
        // Sources are added before any fetch so that posted values reach profileData.
        setupMediatorLiveData()
        if (!sessionUseCase.isUserLoggedIn()) {
            _profileMutableLiveData.value = ProfileUiModel.UserNotLoggedIn
        }
        fetchProfile()
    }

    fun refreshContent() {
        // Only asks the use case to refresh; new data arrives through the profile subscription
        // opened in init.
        userProfileUseCase.forceRefreshUserDetails()
    }

    private fun fetchProfile() {
        val profileDisposable = userProfileUseCase.getUserProfile()
            .doOnNext {
                val (userProfile, state) = it
                if (state is State.Success && userProfile != null) {
                    // A new idols subscription is opened and added to compositeDisposable on every
                    // successful emission with a profile, not just the first.
                    fetchFollowingIdols()
                }
            }
            .subscribe({
                val (userProfile, state) = it
                if (state is State.Success) {
                    // postValue delivers on the main thread later. A successful emission with a
                    // null profile is posted too, and the mediator ignores it.
                    _userProfileLiveData.postValue(userProfile)
                }
            }, {})
        compositeDisposable.add(profileDisposable)
    }

    private fun fetchFollowingIdols() {
        // Returns without subscribing for the "es" display language, so the logged-in model keeps
        // its default followingIdols.
        if (displayLanguageUseCase.getUserDisplayLanguage() == "es")
            return
        val followingIdolsDisposable: Disposable = followingIdolsUseCase.getIdols().subscribe({
            val (followedIdols, state) = it
            if (state is State.Success) {
                _followingIdolsLiveData.postValue(followedIdols)
            }
        }, {})
        compositeDisposable.add(followingIdolsDisposable)
    }

    private fun setupMediatorLiveData() {
        _profileMutableLiveData.addSource(_userProfileLiveData) { userProfile ->
            userProfile?.let {
                // When a profile arrives, an existing logged-in model keeps its idols through
                // copy; otherwise a fresh logged-in model replaces the logged-out state or an
                // empty value.
                val profileUiModel = _profileMutableLiveData.value
                when (profileUiModel) {
                    is ProfileUiModel.UserLoggedIn -> {
                        _profileMutableLiveData.value =
                            profileUiModel.copy(userProfile = userProfile)
                    }
                    else -> {
                        _profileMutableLiveData.value = ProfileUiModel.UserLoggedIn(
                            userProfile = userProfile
                        )
                    }
                }
            }
        }
        _profileMutableLiveData.addSource(_followingIdolsLiveData) { followingIdols ->
            followingIdols?.let {
                val profileUiModel = _profileMutableLiveData.value
                // Idols that arrive while the model is not logged-in are dropped and are not
                // replayed when the profile lands later.
                when (profileUiModel) {
                    is ProfileUiModel.UserLoggedIn -> {
                        _profileMutableLiveData.value =
                            profileUiModel.copy(followingIdols = followingIdols)
                    }
                    else -> Unit
                }
            }
        }
    }

    override fun onCleared() {
        // Disposing stops every profile and idols subscription, so no values are posted after
        // clearing.
        compositeDisposable.dispose()
        super.onCleared()
    }
}
