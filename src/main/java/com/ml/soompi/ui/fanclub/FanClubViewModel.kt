/*
 * Turns fan club actions into a stream of UI models published through one LiveData. Each call to
 * handleAction builds an observable from a use case, maps its (fanClub, state) pair to Success,
 * Failure, LoginNeeded or UserActionFailed, and subscribes to it. Every subscription goes into a
 * shared CompositeDisposable that onCleared disposes. Construction starts loading the fan club
 * given by the starter, so Loading is posted before the lookup result.
 */
package com.ml.soompi.ui.fanclub

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalvovex.domain.exception.LoginRequiredException
import com.dalvovex.domain.interactor.FanClubUseCase
import com.dalvovex.domain.interactor.FollowUseCase
import com.dalvovex.domain.result.State
import com.dalvovex.domain.utils.SchedulerProvider
import com.ml.soompi.model.action.FanClubActions
import com.ml.soompi.model.ui.FanClubUiModel
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class FanClubViewModel(
    private val fanClubUseCase: FanClubUseCase,
    private val followUseCase: FollowUseCase,
    private val starter: FanClubStarter,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    /**
     * Holds every subscription made by handleAction; a new action never cancels an earlier one, so
     * they are only cancelled together in onCleared.
     */
    private val compositeDisposable = CompositeDisposable()

    private val _fanClubLiveData = MutableLiveData<FanClubUiModel>()
    val fanClubData: LiveData<FanClubUiModel>
        get() = _fanClubLiveData

    init {
        // The load branch looks up the fan club with the constructor's starter.
        handleAction(FanClubActions.LoadFanClub(starter))
    }

    fun handleAction(action: FanClubActions) {
        // Both branches switch to schedulerProvider.ui() before the subscribe below; in the load
        // branch startWith comes after observeOn, so Loading is emitted on the subscribing thread
        // as soon as subscribe is called.
        val observable: Observable<out FanClubUiModel?> = when (action) {
            is FanClubActions.LoadFanClub -> {
                val apiCall = when (starter) {
                    is FanClubStarter.ById -> fanClubUseCase.getFanClub(starter.id)
                    is FanClubStarter.BySlug -> fanClubUseCase.getFanClubBySlug(starter.slug)
                }

                // A success without a fan club is shown as a failure.
                apiCall.map { (fanClub, state) ->
                    when (state) {
                        State.Success -> {
                            if (fanClub != null) {
                                FanClubUiModel.Success(fanClub)
                            } else {
                                FanClubUiModel.Failure(KotlinNullPointerException())
                            }
                        }
                        is State.Failure -> {
                            FanClubUiModel.Failure(state.error)
                        }
                    }
                }
                    .toObservable()
                    .observeOn(schedulerProvider.ui())
                    .startWith(FanClubUiModel.Loading)
            }
            is FanClubActions.ToggleFollow -> {
                // On success one Success with the returned fan club is emitted; on failure the
                // error model is followed by Success with the fan club the action carried. For
                // example, a LoginRequiredException yields LoginNeeded, then that fan club again.
                followUseCase.toggleFanClubFollow(action.fanClub)
                    .flatMap { (fanClub, state) ->
                        when (state) {
                            // If a success carries a null fan club, the exception from !! inside
                            // flatMap reaches the error handler below and becomes a Failure.
                            State.Success -> Observable.just(FanClubUiModel.Success(fanClub!!))
                            is State.Failure -> {
                                // On failure, restore the previous fan club state after the error event
                                when (state.error) {
                                    is LoginRequiredException -> Observable.just(
                                        FanClubUiModel.LoginNeeded,
                                        FanClubUiModel.Success(action.fanClub)
                                    )
                                    else -> Observable.just(
                                        FanClubUiModel.UserActionFailed(state.error),
                                        FanClubUiModel.Success(action.fanClub)
                                    )
                                }
                            }
                        }
                    }
                    .observeOn(schedulerProvider.ui())
            }
        }

        // An error from the stream is shown as a failure.
        val disposable = observable.subscribe({
            _fanClubLiveData.value = it
        }, {
            // A stream error ends that stream, so no further models arrive from this action.
            _fanClubLiveData.value = FanClubUiModel.Failure(it)
        })

        compositeDisposable.add(disposable)
    }

    override fun onCleared() {
        // Disposing stops pending callbacks from writing to the LiveData; anything added to a
        // disposed CompositeDisposable is disposed at once.
        compositeDisposable.dispose()
        super.onCleared()
    }
}
