/*
 * Turns feed actions into a stream of FeedUiModel states for the screen. handleAction maps each
 * action to an Rx pipeline from the feed or reaction use case. Every Success that passes through
 * replaces the cached feedList, and each result is posted to feedData on the UI scheduler. The
 * cache lets page-load and reaction failures re-emit the last good feed after their error state.
 * Construction starts a refresh, and onCleared disposes every subscription made so far.
 */
package com.ml.soompi.ui.feed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dalvovex.domain.bean.FeedEntry
import com.dalvovex.domain.bean.FeedType
import com.dalvovex.domain.exception.LoginRequiredException
import com.dalvovex.domain.interactor.FeedUseCase
import com.dalvovex.domain.interactor.ReactionUseCase
import com.dalvovex.domain.result.State
import com.dalvovex.domain.utils.SchedulerProvider
import com.ml.soompi.extension.update
import com.ml.soompi.model.action.FeedActions
import com.ml.soompi.model.ui.FeedUiModel

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import timber.log.Timber

class FeedViewModel(
    private val feedUseCase: FeedUseCase,
    private val reactionUseCase: ReactionUseCase,
    val feedType: FeedType,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    /**
     * Collects every subscription made by handleAction so that onCleared can dispose them
     * together.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    private val _feedMutableLiveData: MutableLiveData<FeedUiModel?> =
        MutableLiveData()
    /**
     * Copy of the entries from the last Success that went through the pipeline; the failure
     * branches read it to restore the list.
     */
    private val feedList = mutableListOf<FeedEntry>()

    val feedData: LiveData<FeedUiModel?>
        get() = _feedMutableLiveData

    init {
        handleAction(FeedActions.RefreshFeed)
    }

    /**
     * Infix, so callers may write viewModel handleAction action. Each call starts a new
     * subscription without cancelling earlier ones, so emissions from overlapping actions can
     * interleave on feedData.
     */
    infix fun handleAction(feedActions: FeedActions) {
        Timber.d("handleAction $feedActions")
        val observable = when (feedActions) {
            // Emits Loading first, then one Success or Failure from the single result of loadFeed.
            FeedActions.LoadFeed -> feedUseCase.loadFeed(feedType)
                .map {
                    // A Success without a feed is shown as a failure.
                    val (feed, state) = it
                    when (state) {
                        is State.Success -> feed?.let { FeedUiModel.Success(feed) } ?: FeedUiModel.Failure(KotlinNullPointerException())
                        is State.Failure -> FeedUiModel.Failure(state.error)
                    }
                }
                .toObservable()
                .startWith(FeedUiModel.Loading)
            // A failed page keeps the old feed: LoadingNewPage, then FailureNewPage, then a
            // Success carrying the cached list. toList takes a snapshot because doOnNext clears
            // feedList before adding the model's entries, so passing feedList itself would empty
            // it.
            FeedActions.LoadNextPage -> feedUseCase.loadNextPage(feedType)
                .flatMapObservable {
                    val (feed, state) = it
                    when (state) {
                        is State.Success -> feed?.let { Observable.just(FeedUiModel.Success(feed)) }
                            ?: Observable.just(FeedUiModel.FailureNewPage(KotlinNullPointerException()), FeedUiModel.Success(feedList.toList()))
                        is State.Failure -> Observable.just(
                            FeedUiModel.FailureNewPage(state.error),
                            FeedUiModel.Success(feedList.toList())
                        )
                    }
                }
                .startWith(FeedUiModel.LoadingNewPage)
            FeedActions.RefreshFeed -> feedUseCase.refreshFeed(feedType)
                .map {
                    val (feed, state) = it
                    when (state) {
                        is State.Success -> feed?.let { FeedUiModel.Success(feed) } ?: FeedUiModel.Failure(KotlinNullPointerException())
                        is State.Failure -> FeedUiModel.Failure(state.error)
                    }
                }
                .toObservable()
                .startWith(FeedUiModel.Loading)
            is FeedActions.ReactOnPost -> reactionUseCase.likeReactionToggled(feedActions.item)
                .flatMap {
                    val (feedEntry, state) = it
                    // Position of the reacted entry in the cached list, matched by id.
                    val itemIndex = feedList.indexOfFirst { item -> item.id == feedActions.item.id }
                    when (state) {
                        is State.Success -> feedEntry?.let {
                            Observable.just(FeedUiModel.Success(feedList.update(itemIndex, feedEntry)))
                        } ?: Observable.just(FeedUiModel.ReactionFailure(KotlinNullPointerException()),
                            FeedUiModel.Success(feedList.update(itemIndex, feedActions.item)))
                        is State.Failure -> {
                            // On failure the entry from the action is written back, so the list is
                            // re-emitted with the post as it was passed in.
                            val model = FeedUiModel.Success(feedList.update(itemIndex, feedActions.item))
                            if (state.error is LoginRequiredException) {
                                // A LoginRequiredException becomes LoginNeeded rather than
                                // ReactionFailure; both are followed by the restored list.
                                Observable.just(FeedUiModel.LoginNeeded, model)
                            } else {
                                Observable.just(FeedUiModel.ReactionFailure(state.error), model)
                            }
                        }
                    }
            }
        }
        // doOnNext sits before observeOn, so the cache is updated on the emitting thread before
        // the value is posted to LiveData.
        val disposable = observable
            // Keep the last successful list so later failures can re-emit it
            .doOnNext { model ->
                if (model is FeedUiModel.Success) {
                    feedList.clear()
                    feedList.addAll(model.feedEntryList)
                }
            }
            .observeOn(schedulerProvider.ui())
            .subscribe { _feedMutableLiveData.value = it }
        compositeDisposable.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        // After disposal, pending results no longer reach feedData.
        compositeDisposable.dispose()
    }
}
