/*
 * Loads the top and followed fan clubs and merges them into one observable UI state. Each list is
 * posted into its own LiveData, and a mediator combines them into a Success, keeping the list it
 * already holds when only the other one changes. Load emits Loading and fetches both lists
 * together; Refresh fetches only the followed list. All subscriptions are held until the view
 * model is cleared.
 */
package com.ml.soompi.ui.idol

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.interactor.FollowingIdolsUseCase
import com.dalvovex.domain.interactor.IdolsUseCase
import com.dalvovex.domain.result.Resource
import com.dalvovex.domain.result.State
import com.ml.soompi.extension.exhaustive
import com.ml.soompi.model.action.IdolActions
import com.ml.soompi.model.ui.IdolUiModel
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

class IdolViewModel constructor(
    private val idolsUseCase: IdolsUseCase,
    private val followingIdolsUseCase: FollowingIdolsUseCase
) : ViewModel() {

    /**
     * The view's single state: Loading, Failure, or a Success built from the two list sources
     * below.
     */
    private val _idolMediatorLiveData = MediatorLiveData<IdolUiModel>()


    val idolData: LiveData<IdolUiModel> get() = _idolMediatorLiveData

    private val compositeDisposable = CompositeDisposable()


    private val _topIdolsMutableLiveData = MutableLiveData<List<FanClub>>()

    private val _followingIdolsMutableLiveData = MutableLiveData<List<FanClub>>()


    /**
     * The sources are wired before the first Load, so the results posted by that fetch are merged
     * into the state.
     */
    init {
        setupMediatorLiveData()
        handleAction(IdolActions.Load)
    }


    fun handleAction(action: IdolActions) {
        when(action) {
            IdolActions.Refresh -> fetchFollowingIdols()
            IdolActions.Load -> {
                _idolMediatorLiveData.value = IdolUiModel.Loading
                fetchFollowingAndTopIdols()
            }
        }.exhaustive
    }


    private fun setupMediatorLiveData() {
        _idolMediatorLiveData.run {
            addSource(_topIdolsMutableLiveData) { topIdols->
                topIdols?.let {
                    // If the current value is not a Success (null, Loading or Failure), a new
                    // Success is built holding only this list, so the view can see a Success with
                    // one list before the other arrives.
                    _idolMediatorLiveData.value.let {
                        if (it is IdolUiModel.Success) {
                            _idolMediatorLiveData.value = it.copy(topIdols = topIdols)
                        } else {
                            _idolMediatorLiveData.value = IdolUiModel.Success(topIdols = topIdols)
                        }
                    }
                }
            }

            addSource(_followingIdolsMutableLiveData) { followingIdols->
                followingIdols?.let {
                    _idolMediatorLiveData.value.let {
                        if (it is IdolUiModel.Success) {
                            // A Refresh result lands here and replaces only the followed list,
                            // keeping the top clubs already shown.
                            _idolMediatorLiveData.value = it.copy(myIdols = followingIdols)
                        } else {
                            _idolMediatorLiveData.value = IdolUiModel.Success(myIdols = followingIdols)
                        }
                    }
                }
            }
        }
    }

    private fun fetchFollowingIdols() {
        /**
         * No loading state is shown on refresh; only successful
         * results are posted.
         */
        val disposable = followingIdolsUseCase.getIdols()
            .subscribe { (idols, state) ->
                when(state) {
                    is State.Success ->  _followingIdolsMutableLiveData.postValue(idols)
                    else -> {}
                }
            }
        // Added to the composite so onCleared cancels it.
        compositeDisposable.add(disposable)
    }

    /**
     * Only a successful followed result is posted; any other state is dropped, so the screen's
     * error state can only come from the top list.
     */
    private fun dispatchFollowingIdolsResult(followingIdolsResult: Resource<List<FanClub>>) {
        val (followingIdols, state) = followingIdolsResult
        when(state) {
            is State.Success ->  _followingIdolsMutableLiveData.postValue(followingIdols)
            else -> {}
        }
    }

    /**
     * A failure here replaces the whole screen state with Failure, carrying the state's error.
     */
    private fun dispatchTopIdolsResult(topIdolsResult: Resource<List<FanClub>>) {
        val (topIdols, state) = topIdolsResult
        when(state) {
            is State.Success -> {_topIdolsMutableLiveData.postValue(topIdols)}
            is State.Failure -> _idolMediatorLiveData.postValue(IdolUiModel.Failure(state.error))
        }.exhaustive
    }

    private fun fetchFollowingAndTopIdols() {

        // zip waits for both fetches and pairs their results, so neither list is dispatched until
        // both have completed; the followed result is then dispatched before the top result.
        val disposable = Single.zip(
            followingIdolsUseCase.getIdols(),
            idolsUseCase.getTopIdols(),
            BiFunction<Resource<List<FanClub>>, Resource<List<FanClub>>, Pair<Resource<List<FanClub>>, Resource<List<FanClub>>>>
                { followingIdolsResult, topIdolsResult -> followingIdolsResult to topIdolsResult}
        )

          .subscribe { (followingIdolsResult, topIdolsResult) ->
              dispatchFollowingIdolsResult(followingIdolsResult)
              dispatchTopIdolsResult(topIdolsResult)
          }

       compositeDisposable.add(disposable)
    }


    override fun onCleared() {
        // Disposing cancels any fetch still running, so no result is posted after the view model
        // is cleared.
        compositeDisposable.dispose()
        super.onCleared()
    }
}
