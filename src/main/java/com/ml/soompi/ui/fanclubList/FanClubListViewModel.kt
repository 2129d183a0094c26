/*
 * Turns each fan club list action into an Rx stream of UI models and publishes them through
 * LiveData. handleAction maps each use case result, a state plus data, to a UI model variant and
 * prefixes loading markers. It copies any list-bearing model into fanClubList and posts it on the
 * UI scheduler. fanClubList is the cache that follow toggles and failed page loads rebuild from,
 * so it has to mirror the last list emitted. All subscriptions share one CompositeDisposable,
 * which is released in onCleared.
 */
package com.ml.soompi.ui.fanclubList

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.exception.LoginRequiredException
import com.dalvovex.domain.interactor.FollowUseCase
import com.dalvovex.domain.interactor.FollowingIdolsUseCase
import com.dalvovex.domain.interactor.IdolsUseCase
import com.dalvovex.domain.result.State
import com.dalvovex.domain.utils.SchedulerProvider
import com.ml.soompi.extension.update
import com.ml.soompi.model.FanClubType
import com.ml.soompi.model.action.FanClubListActions
import com.ml.soompi.model.ui.FanClubListUiModel
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class FanClubListViewModel(private val idolsUseCase: IdolsUseCase,
                           private val followingIdolsUseCase: FollowingIdolsUseCase,
                           private val followUseCase: FollowUseCase,
                           private val schedulerProvider: SchedulerProvider) : ViewModel() {

    private val compositeDisposable = CompositeDisposable()
    private val _fanClubListLiveData = MutableLiveData<FanClubListUiModel>()
    /**
     * Written only in doOnNext, from Success and SuccessNextPage models; read when building
     * follow-toggle and next-page-failure results.
     */
    private val fanClubList = mutableListOf<FanClub>()

    val fanClubListData: LiveData<FanClubListUiModel>
        get() = _fanClubListLiveData

    fun handleAction(action: FanClubListActions) {
        // Each action's stream is subscribed at once and kept until onCleared, so several actions
        // can run side by side and their models reach the LiveData interleaved.
        compositeDisposable.add(when (action) {
            is FanClubListActions.LoadFanClubList -> when (action.type) {
                FanClubType.FOLLOWING -> followingIdolsUseCase.getIdols().map {
                    when (it.state) {
                        is State.Success -> it.state to it.data?.let { FanClubListUiModel.Success(it) }
                        is State.Failure -> it.state to FanClubListUiModel.Failure((it.state as State.Failure).error)
                    }
                }.map {
                    // Drops the state from the pair and keeps only the UI model.
                    it.second
                }
                FanClubType.ALL -> idolsUseCase.getTopIdols().map {
                    when (it.state) {
                        is State.Success -> it.state to it.data?.let { FanClubListUiModel.Success(it) }
                        is State.Failure -> it.state to FanClubListUiModel.Failure((it.state as State.Failure).error)
                    }
                }.map {
                    it.second
                }
            }
                .toObservable()
                .startWith(FanClubListUiModel.Loading)
            is FanClubListActions.ToggleFollow -> {
                followUseCase.toggleFanClubFollow(action.fanClub)
                        .flatMap {
                            // Gives -1 when the fan club is not in the cached list.
                            val indexToUpdate = fanClubList.indexOfFirst { it.id == action.fanClub.id }
                            // Works on a copy, so the cache changes only when doOnNext stores the
                            // emitted Success.
                            val list = fanClubList.toMutableList()
                            // On failure, two models are emitted: the error model, then a Success
                            // that puts the original fan club back at its index, so the follow
                            // button returns to its state before the tap.
                            when (it.state) {
                                is State.Success -> it.data?.let { Observable.just(FanClubListUiModel.Success(list.update(indexToUpdate, it))) }
                                is State.Failure -> Observable.just((it.state as State.Failure).error.let {
                                    // A LoginRequiredException becomes LoginNeeded so the
                                    // presenter asks for login; any other error becomes
                                    // UserActionFailed.
                                    when (it) {
                                        is LoginRequiredException -> FanClubListUiModel.LoginNeeded
                                        else -> FanClubListUiModel.UserActionFailed(it)
                                    }
                                }, FanClubListUiModel.Success(list.update(indexToUpdate, action.fanClub))
                                )
                            }
                        }
            }
            is FanClubListActions.LoadNextPage -> when (action.type) {
                // On failure, FailureNextPage is followed by a SuccessNextPage carrying a copy of
                // the current cache, so the presenter clears its paging flag and redraws the
                // unchanged list.
                FanClubType.FOLLOWING -> followingIdolsUseCase.getIdolsNextPage().map {
                    when (it.state) {
                        is State.Success -> it.state to it.data?.let { Observable.just(FanClubListUiModel.SuccessNextPage(it)) }
                        is State.Failure -> it.state to Observable.just(
                                FanClubListUiModel.FailureNextPage((it.state as State.Failure).error),
                                FanClubListUiModel.SuccessNextPage(fanClubList.toList())
                        )
                    }
                }.flatMapObservable {
                    // Flattens the one or two models in the pair's Observable into the stream.
                    it.second
                }
                FanClubType.ALL -> idolsUseCase.loadNextPageTopIdols().map {
                    when (it.state) {
                        is State.Success -> it.state to it.data?.let { Observable.just(FanClubListUiModel.SuccessNextPage(it)) }
                        is State.Failure -> it.state to Observable.just(
                                FanClubListUiModel.FailureNextPage((it.state as State.Failure).error),
                                FanClubListUiModel.SuccessNextPage(fanClubList.toList())
                        )
                    }
                }.flatMapObservable {
                    it.second
                }
            }.startWith(FanClubListUiModel.LoadingNextPage)
            is FanClubListActions.Sort -> idolsUseCase.getSortedList(action.type)
                    .map {
                        when (it.state) {
                            // startWithArray prepends in order, so a sort emits an empty Success,
                            // which clears the view and the cache, then Loading, then the sorted
                            // result.
                            State.Success -> it.state to it.data?.let { FanClubListUiModel.Success(it) }
                            is State.Failure -> it.state to FanClubListUiModel.Failure((it.state as State.Failure).error)
                        }
                    }
                    .map { it.second }
                    .toObservable()
                    .startWithArray(FanClubListUiModel.Success(emptyList()), FanClubListUiModel.Loading)
        }.doOnNext {
            // Both success kinds replace the whole cache with the model's list rather than
            // appending to it.
            when (it) {
                is FanClubListUiModel.Success -> fanClubList.let { list ->
                    list.clear()
                    list.addAll(it.list)
                }
                is FanClubListUiModel.SuccessNextPage -> fanClubList.let { list ->
                    list.clear()
                    list.addAll(it.list)
                }
                else -> Unit
            }
        }
                .observeOn(schedulerProvider.ui())
                .subscribe {
                    // Setting the LiveData value must happen on the main thread, which is why
                    // observeOn(ui) comes first.
                    _fanClubListLiveData.value = it
                }
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing stops every pending use case stream, so none writes to the LiveData after the
        // view model is cleared.
        compositeDisposable.dispose()
    }
}
