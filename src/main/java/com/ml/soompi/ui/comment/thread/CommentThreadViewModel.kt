/*
 * Runs a comment-thread screen as a one-way state loop. Each action passed to handleAction goes
 * into a subject, and each action type becomes a stream of Reducer functions. The merged reducers
 * are folded by scan into one CommentState, which is posted to LiveData. One-off outcomes, such as
 * failures and a successful post, go to the events subject and are not kept in state. The paging
 * and posting streams read the cursor and reply target from the LiveData value, which postValue
 * updates asynchronously, so it can lag slightly behind scan.
 */
package com.ml.soompi.ui.comment.thread

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalvovex.data.exception.PaginationException
import com.dalvovex.domain.bean.DisqusResponse
import com.dalvovex.domain.interactor.CommentUseCase
import com.dalvovex.domain.utils.SchedulerProvider
import com.ml.soompi.ui.base.Reducer
import com.ml.soompi.ui.comment.arch.CommentActions
import com.ml.soompi.ui.comment.arch.CommentEvent
import com.ml.soompi.ui.comment.arch.CommentState
import hu.akarnokd.rxjava2.subjects.UnicastWorkSubject
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class CommentThreadViewModel(
    articleId: String,
    commentUseCase: CommentUseCase,
    schedulerProvider: SchedulerProvider
) : ViewModel() {

    /**
     * Hot subject with no replay; the merged subscription is made in init, so every action sent
     * after construction reaches the streams.
     */
    private val _actions: PublishSubject<CommentActions> = PublishSubject.create<CommentActions>()

    /**
     * Consumers get one-off events here; this subject buffers them while no observer is
     * subscribed.
     */
    val events: Subject<CommentEvent> = UnicastWorkSubject.create()

    private val loadMoreComments: Observable<Reducer<CommentState>> =
        _actions.ofType(CommentActions.PageCommentThread::class.java)
            .flatMap { action ->
                if (_commentMutableState.value?.isPagingLoading == false) {
                    if (_commentMutableState.value?.cursor?.hasNext == true) {
                        // Passes the stored cursor so the use case returns the page after it; the
                        // reducer then stores the page's own cursor.
                        commentUseCase.getCommentThread(
                            articleId,
                            action.commentId,
                            _commentMutableState.value?.cursor
                        )
                            .toObservable()
                            .doOnError {
                                // Runs before onErrorReturn, so the event fires and the error is
                                // then stored in state as well.
                                events.onNext(CommentEvent.Failure(it))
                            }
                            .map { next ->
                                Reducer<CommentState> {
                                    // With ids [1, 2] in the list and a page of [2, 3], the result
                                    // is [1, 2, 3], with comment 2 kept from the existing list.
                                    it.copy(
                                        // Append the new page, keeping the first comment seen for each id
                                        list = (it.list + next.response).distinctBy { e -> e.id },
                                        isPagingLoading = false,
                                        cursor = next.cursor,
                                        error = null
                                    )
                                }
                            }
                            .onErrorReturn { Reducer { s -> s.copy(isPagingLoading = false, error = it) } }
                            .startWith(Observable.just(Reducer { s -> s.copy(isPagingLoading = true) }))
                            .subscribeOn(schedulerProvider.io())
                    } else {
                        // An empty Observable completes at once, so this sends FailureNewPage once
                        // per request when there is no next page, with no state change.
                        Observable.empty<Reducer<CommentState>>()
                            .doOnComplete {
                                events.onNext(CommentEvent.FailureNewPage(PaginationException()))
                            }
                    }
                } else {
                    Observable.empty<Reducer<CommentState>>()
                }
            }

    /**
     * Sets the comment that later PostComment actions reply to.
     */
    private val updateReplyingTo: Observable<Reducer<CommentState>> =
        _actions.ofType(CommentActions.UpdateReplyingTo::class.java)
            .map { Reducer<CommentState> { s -> s.copy(currentlyReplyingTo = it.comment) } }

    private val postComment: Observable<Reducer<CommentState>> =
        _actions.ofType(CommentActions.PostComment::class.java)
            .flatMap { action ->
                commentUseCase.postReplyToComment(
                    articleId,
                    _commentMutableState.value?.currentlyReplyingTo?.id
                        ?: action.commentId!!, action.message
                )
                    .toObservable()
                    .doOnError {
                        events.onNext(CommentEvent.FailurePostComment(it))
                    }
                    .map { posted ->
                        Reducer<CommentState> {
                            // The posted reply is appended at the end without the id
                            // de-duplication that paging uses.
                            val newList: MutableList<DisqusResponse> =
                                it.list.toMutableList()
                            newList.add(posted.response)
                            it.copy(
                                list = newList.toList(),
                                isCommentStillPosting = false,
                                error = null
                            )
                        }
                    }
                    .doOnNext {
                        // Placed after map and before startWith and onErrorReturn, so only a
                        // successful post fires this event. The isCommentStillPosting = true reducer and the
                        // failure reducer do not.
                        events.onNext(CommentEvent.PostCommentSuccess)
                    }
                    .onErrorReturn { Reducer { s -> s.copy(isCommentStillPosting = false) } }
                    .startWith(Observable.just(Reducer { s -> s.copy(isCommentStillPosting = true) }))
                    .subscribeOn(schedulerProvider.io())
            }

    /**
     * The first load asks for the thread with no cursor and replaces the whole list.
     */
    private val loadCommentThread: Observable<Reducer<CommentState>> =
        _actions.ofType(CommentActions.LoadCommentThread::class.java)
            .flatMap { action ->
                commentUseCase.getCommentThread(articleId, action.commentId, null)
                    .toObservable()
                    .doOnError {
                        events.onNext(CommentEvent.Failure(it))
                    }
                    .map { comments ->
                        val post = commentUseCase.getCommentDetails(action.commentId)
                        // getCommentDetails runs inside map, so subscribeOn keeps it on the io
                        // scheduler too.
                        val newList = comments.response.toMutableList()
                        // When the root comment is found, it goes first in the list and also
                        // becomes the reply target, so a post with no explicit target replies to
                        // it.
                        if (post != null) newList.add(0, post)
                        Reducer<CommentState> { state ->
                            state.copy(
                                list = newList.toList(),

                                isLoading = false,
                                currentlyReplyingTo = post,
                                cursor = comments.cursor,
                                error = null
                            )
                        }
                    }
                    .onErrorReturn {
                        // On failure the previous list and cursor stay; only the loading flag and
                        // error change.
                        Reducer { s -> s.copy(isLoading = false, error = it) }
                    }
                    .startWith(Observable.just(Reducer { it.copy(isLoading = true) }))
                    .subscribeOn(schedulerProvider.io())
            }


    private val disposable: CompositeDisposable = CompositeDisposable()

    /**
     * Declared after the streams that read it, but set before init subscribes them, so their
     * lambdas never read it before it exists.
     */
    private val _commentMutableState: MutableLiveData<CommentState> = MutableLiveData()

    init {
        // Seed state for scan; every reducer is applied on top of the state it produced last.
        val initialCommentState = CommentState(emptyList(), isLoading = false, isPagingLoading = false, isCommentStillPosting = false)

        // Reducers are applied in arrival order, whatever stream they come from;
        // distinctUntilChanged skips a result equal to the previous state, and postValue is used
        // because reducers arrive on io threads.
        disposable.add(
            Observable.merge(updateReplyingTo, loadCommentThread, loadMoreComments, postComment)
                .scan(initialCommentState) { state, modifier -> modifier(state) }
                .distinctUntilChanged()
                .subscribe { _commentMutableState.postValue(it) }
        )
    }

    val state: LiveData<CommentState>
        get() = _commentMutableState

    fun handleAction(action: CommentActions) {
        _actions.onNext(action)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing stops in-flight requests, so results that arrive later never reach the state.
        disposable.dispose()
    }
}
