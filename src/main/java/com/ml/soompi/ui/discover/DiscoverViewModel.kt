/*
 * Loads topic categories once, when created, and exposes them as a stream of UI states through
 * LiveData. Each load emits Loading first, then Success or Failure mapped from the use case's
 * result, switched to the UI scheduler before the value is written. The subscription is disposed
 * when the view model is cleared.
 */
package com.ml.soompi.ui.discover

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dalvovex.domain.interactor.TopicsUseCase
import com.dalvovex.domain.result.State
import com.dalvovex.domain.utils.SchedulerProvider
import com.ml.soompi.model.action.DiscoverActions
import com.ml.soompi.model.ui.DiscoverUiModel

import io.reactivex.disposables.CompositeDisposable

import timber.log.Timber

class DiscoverViewModel(
    private val topicsUseCase: TopicsUseCase,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {
    val discoverData: LiveData<DiscoverUiModel>
        get() = _discoverMutableLiveData

    private val compositeDisposable = CompositeDisposable()
    private val _discoverMutableLiveData = MutableLiveData<DiscoverUiModel>()

    /**
     * Runs in the constructor, so loading starts as soon as the presenter first obtains the view
     * model.
     */
    init {
        handleAction(DiscoverActions.Load)
    }

    fun handleAction(discoverActions: DiscoverActions) {
        Timber.d("handleAction $discoverActions")
        when (discoverActions) {
            DiscoverActions.Load -> topicsUseCase
                .getCategories()
                .map { (list, state) ->
                    when (state) {
                        is State.Success -> DiscoverUiModel.Success(list ?: emptyList())
                        is State.Failure -> DiscoverUiModel.Failure(state.error)
                    }
                }.toObservable()
                .observeOn(schedulerProvider.ui())
                .startWith(DiscoverUiModel.Loading)
                .subscribe({
                    Timber.d("Result is $it")
                    _discoverMutableLiveData.value = it
                }, {
                    // Errors raised by the stream itself, not only State.Failure results, also end
                    // up as a Failure state.
                    _discoverMutableLiveData.value = DiscoverUiModel.Failure(it)
                })
                .let {
                    compositeDisposable.add(it)
                }
        }
    }

    override fun onCleared() {
        compositeDisposable.dispose()
        super.onCleared()
    }
}
