/*
 * Turns actions on one post into a stream of UI states published through postData. Each action
 * becomes an Observable of PostUiModel, observed on the UI scheduler and written into the
 * LiveData, and every subscription is kept until the ViewModel is cleared. Loading a post emits
 * Loading and then the result, and a successful load starts a comment-details load. Reaction and
 * bookmark toggles emit a processing state first, then pass their Resource results through
 * UserActionTransformer.
 */
package com.ml.soompi.ui.post

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalvovex.domain.bean.Post
import com.dalvovex.domain.exception.LoginRequiredException
import com.dalvovex.domain.interactor.BookmarkUseCase
import com.dalvovex.domain.interactor.CommentUseCase
import com.dalvovex.domain.interactor.PostUseCase
import com.dalvovex.domain.interactor.ReactionUseCase
import com.dalvovex.domain.result.Resource
import com.dalvovex.domain.result.State
import com.dalvovex.domain.utils.SchedulerProvider
import com.ml.soompi.extension.displayTitle
import com.ml.soompi.model.action.PostActions
import com.ml.soompi.model.ui.PostUiModel
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

class PostViewModel(
    private val postUseCase: PostUseCase,
    private val reactionUseCase: ReactionUseCase,
    private val bookmarkUseCase: BookmarkUseCase,
    private val commentUseCase: CommentUseCase,
    private val postId: String,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {
    /**
     * Collects the subscription made by each handleAction call so that onCleared can dispose them
     * all at once.
     */
    private val compositeDisposable = CompositeDisposable()
    private val _postMutableLiveData = MutableLiveData<PostUiModel>()
    val postData: LiveData<PostUiModel> = _postMutableLiveData

    init {
        // The post is requested as soon as the ViewModel is built, so Loading is the first state
        // posted to postData.
        handleAction(PostActions.LoadPost(postId))
    }

    /**
     * Each call adds a new subscription without cancelling earlier ones, so states from several
     * actions can interleave on postData.
     */
    fun handleAction(action: PostActions) {
        Timber.d("handleAction $action")
        val observable: Observable<PostUiModel> = when (action) {
            is PostActions.LoadPost -> postUseCase.getPost(action.postId).map { (post, state) ->
                when (state) {
                    is State.Success -> {
                        if (post != null) {
                            Timber.d("loadData for {${post.displayTitle()}}")
                            // This recursive call opens a separate comment-details subscription
                            // each time a successful post arrives. A source that emits several
                            // successes therefore requests the details several times.
                            handleAction(PostActions.LoadCommentDetails(action.postId))
                            PostUiModel.Success(post)
                        } else {
                            // A success without a post is shown as a failure.
                            PostUiModel.Failure(KotlinNullPointerException())
                        }
                    }
                    is State.Failure -> PostUiModel.Failure(state.error)
                }
            }.startWith(PostUiModel.Loading)
            is PostActions.ReactOnPost ->
                reactionUseCase.likeReactionToggled(action.post)
                    .compose(UserActionTransformer(action.post).transformer)
                    .startWith(PostUiModel.ProcessingReaction)
            is PostActions.BookmarkPost ->
                bookmarkUseCase.toggleBookmark(action.post)
                    .compose(UserActionTransformer(action.post).transformer)
                    .startWith (PostUiModel.ProcessingBookmark)
            is PostActions.LoadCommentDetails -> commentUseCase.getThreadDetailsToResource(action.articleId).map { (threadDetails, state) ->
                when(state) {
                    is State.Success -> {
                        if (threadDetails != null) {
                            PostUiModel.CommentDetailsLoadSuccess(threadDetails)
                        } else {
                            // A success with no details is treated like the post case and reported
                            // as a details failure.
                            PostUiModel.CommentDetailsLoadFailure(KotlinNullPointerException())
                        }
                    }
                    is State.Failure -> PostUiModel.CommentDetailsLoadFailure(state.error)
                }
            }.toObservable()
        }
        // LiveData.value may only be set on the main thread, so results are moved to the UI
        // scheduler before they are assigned.
        val disposable = observable.observeOn(schedulerProvider.ui())
            .subscribe { postUiModel -> _postMutableLiveData.value = postUiModel }
        compositeDisposable.add(disposable)
    }

    /**
     * Shared by the reaction and bookmark toggles; post is the state before the toggle and is
     * re-emitted after any failure so the screen can restore it.
     */
    inner class UserActionTransformer(
        val post: Post
    ) {
        /**
         * Maps each Resource to one or two states. A success with data gives Success(data). Any
         * failure gives an error state followed by Success(post).
         */
        val transformer = ObservableTransformer<Resource<Post>, PostUiModel> { obs ->
            obs.flatMap { (data, state) ->
                when (state) {
                    State.Success ->
                        if (data != null) {
                            Observable.just(PostUiModel.Success(data))
                        } else {
                            // A success without data fails like any other toggle, and the
                            // original post follows.
                            Observable.just(
                                PostUiModel.UserActionFailed(KotlinNullPointerException()),
                                PostUiModel.Success(post)
                            )
                        }
                    is State.Failure ->
                        if (state.error is LoginRequiredException) {
                            // For example, toggling a like while logged out emits LoginNeeded and
                            // then Success(post), leaving the post as it was.
                            Observable.just(
                                PostUiModel.LoginNeeded,
                                PostUiModel.Success(post)
                            )
                        } else {
                            Observable.just(
                                PostUiModel.UserActionFailed(state.error),
                                PostUiModel.Success(post)
                            )
                        }
                }
            }
        }
    }

    override fun onCleared() {
        // Disposing here stops pending use-case results from writing to postData after the
        // ViewModel is gone.
        compositeDisposable.dispose()
        super.onCleared()
    }
}
