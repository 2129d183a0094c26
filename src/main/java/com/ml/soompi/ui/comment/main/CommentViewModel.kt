/*
 * Turns UI actions into a single stream of comment screen state. Each action pushed through
 * handleAction reaches three pipelines, and each pipeline filters its own action type and emits
 * Reducer functions: first one that marks loading, then one that applies the result or records the
 * error. The pipelines are merged and folded with scan from an empty starting state, and every new
 * state is posted to LiveData. One-off outcomes such as failures and a successful post travel
 * separately through the events subject, and onCleared disposes the whole chain.
 */
package com.ml.soompi.ui.comment.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dalvovex.domain.bean.DisqusThread
import com.dalvovex.domain.bean.DisqusThreadDetailsResponse
import com.dalvovex.domain.interactor.CommentUseCase
import com.dalvovex.domain.utils.SchedulerProvider
import com.dalvovex.data.exception.PaginationException
import com.ml.soompi.ui.base.Reducer
import com.ml.soompi.ui.comment.arch.CommentActions
import com.ml.soompi.ui.comment.arch.CommentEvent
import com.ml.soompi.ui.comment.arch.CommentState

import hu.akarnokd.rxjava2.subjects.UnicastWorkSubject

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class CommentViewModel(
    articleId: String,
    isArticlePage: Boolean,
    commentUseCase: CommentUseCase,
    schedulerProvider: SchedulerProvider
) : ViewModel() {
    private val _actions = PublishSubject.create<CommentActions>()
    /**
     * UnicastWorkSubject buffers events while nothing observes them and serves only one observer
     * at a time, so events raised while the UI is detached can be delivered once it observes
     * again.
     */
    val events: Subject<CommentEvent> = UnicastWorkSubject.create()
    internal val _commentMutableState = MutableLiveData<CommentState>()
    val state: LiveData<CommentState>
        get() = _commentMutableState
    private val _compositeDisposable = CompositeDisposable()

    private val loadMoreComments: Observable<Reducer<CommentState>> = _actions
        .ofType(CommentActions.PageComments::class.java)
            .flatMap {
            // The first branch also catches a null state, because null != false is true, so a page
            // request made before any state exists is dropped.
            when {
                // No state yet or a page is already loading
                _commentMutableState.value?.isPagingLoading != false -> {
                    Observable.empty()
                }
                // Only a cursor whose hasNext is true starts a request. The loading reducer goes
                // out first, then the page is appended and deduplicated by id, so [1, 2] plus a
                // page [2, 3] gives [1, 2, 3].
                _commentMutableState.value?.cursor?.hasNext == true -> {
                    commentUseCase.getParentCommentsPaginated(
                        articleId,
                        _commentMutableState.value?.cursor
                    )
                        .toObservable()
                        .doOnError { error -> events.onNext(CommentEvent.Failure(error)) }
                        .map { page ->
                            Reducer<CommentState> { state ->
                                state.copy(
                                    list = (state.list + page.response).distinctBy { it.id },
                                    isPagingLoading = false,
                                    cursor = page.cursor,
                                    error = null
                                )
                            }
                        }
                        .onErrorReturn {
                            // The Failure event was already sent by doOnError above. This reducer
                            // turns the error into state instead, so the inner stream completes
                            // normally and the merged scan stream stays alive.
                            Reducer<CommentState> { state ->
                                state.copy(
                                    isPagingLoading = false,
                                    error = it
                                )
                            }
                        }
                        .startWith(
                            Observable.just(
                                Reducer<CommentState> { state ->
                                    state.copy(isPagingLoading = true)
                                }
                            )
                        )
                        .subscribeOn(schedulerProvider.io())
                }
                else -> Observable.empty<Reducer<CommentState>>()
                    .doOnComplete {
                        // With no cursor or no next page, nothing is emitted; the empty stream
                        // completes at once and reports FailureNewPage to the event observer.
                        events.onNext(CommentEvent.FailureNewPage(PaginationException()))
                    }
            }
        }

    /**
     * A failed post sends FailurePostComment and only clears the posting flag, leaving the state's
     * error untouched. A successful post sends PostCommentSuccess for each result reducer.
     */
    private val postComment: Observable<Reducer<CommentState>> =
        _actions.ofType(CommentActions.PostComment::class.java).flatMap { action ->
            commentUseCase.postComment(articleId, action.message)
                .toObservable()
                .doOnError { error -> events.onNext(CommentEvent.FailurePostComment(error)) }
                .map {
                    Reducer<CommentState> { state ->
                        val currentList = state.list.toMutableList()
                        // The new comment is placed at index 0, ahead of the loaded comments.
                        currentList.add(0, it.response)

                        state.copy(
                            list = currentList,
                            isCommentStillPosting = false,
                            error = null
                        )
                    }
                }
                .doOnNext { events.onNext(CommentEvent.PostCommentSuccess) }
                .onErrorReturn { Reducer<CommentState> { state -> state.copy(isCommentStillPosting = false) } }
                .startWith(
                    Observable.just(
                        Reducer<CommentState> { state ->
                            state.copy(isCommentStillPosting = true)
                        }
                    )
                )
                .subscribeOn(schedulerProvider.io())

        }

    /**
     * Zip waits for both the thread details and the comment list, so the state changes only when
     * both succeed, and a failure in either ends in the error reducer. Article pages use the top
     * comments, and other pages use the first paginated page with a null cursor. Unlike paging,
     * the list is replaced, not appended.
     */
    private val loadComments: Observable<Reducer<CommentState>> =
        _actions.ofType(CommentActions.LoadComments::class.java).flatMap {
            // The profile request runs beside the zip, so the image URL can reach the state before
            // or after the comments.
            Observable.merge(
                Observable
                    .zip(
                        commentUseCase.getThreadDetails(articleId).toObservable(),
                        if (isArticlePage)
                            commentUseCase.getTopComments(articleId).toObservable()
                        else
                            commentUseCase.getParentCommentsPaginated(articleId, null)
                                .toObservable(),
                        BiFunction<DisqusThreadDetailsResponse, DisqusThread, Pair<DisqusThreadDetailsResponse, DisqusThread>>(
                            ::Pair
                        )
                    )
                    .doOnError { error -> events.onNext(CommentEvent.Failure(error)) }
                    .map { pair ->
                        Reducer<CommentState> { state ->
                            state.copy(
                                list = pair.second.response,
                                threadDetails = pair.first.response,
                                isLoading = false,
                                cursor = pair.second.cursor,
                                error = null
                            )
                        }
                    }
                    .onErrorReturn {
                        Reducer<CommentState> { state ->
                            state.copy(
                                isLoading = false,
                                error = it
                            )
                        }
                    }
                    .startWith(
                        Observable.just(
                            Reducer<CommentState> { state ->
                                state.copy(isLoading = true)
                            }
                        )
                    )
                    .subscribeOn(schedulerProvider.io()),
                commentUseCase.getUserProfile().map {
                    // The URL becomes null when data, images or profile is missing.
                    Reducer<CommentState> { state ->
                        state.copy(
                            profileImageUrl = it.data?.images?.profile?.url
                        )
                    }
                }
                    .subscribeOn(schedulerProvider.io())
            )
        }

    init {
        val merged = Observable.merge(loadComments, loadMoreComments, postComment)

        // scan emits the initial state first, then applies reducers in arrival order. Because copy
        // produces value-equal states, distinctUntilChanged skips a reducer that changes nothing,
        // for example isLoading = true when it is already true.
        val disposable = merged.scan(
            CommentState(
                emptyList(),
                isLoading = false,
                isPagingLoading = false,
                isCommentStillPosting = false
            )
        ) { state, reducer -> reducer.invoke(state) }
            .distinctUntilChanged()
            .subscribe {
                // postValue is used because reducers run on io scheduler threads, not the main
                // thread.
                _commentMutableState.postValue(it)
            }

        _compositeDisposable.add(disposable)
    }

    /**
     * Actions go to all three pipelines through the subject subscribed in init, and each pipeline
     * keeps only its own action type.
     */
    fun handleAction(action: CommentActions) {
        _actions.onNext(action)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing the scan subscription also stops requests still in flight, so no further
        // states or events arrive once the ViewModel is cleared.
        _compositeDisposable.dispose()
    }
}
