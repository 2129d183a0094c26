/*
 * Connects a comment-thread screen to a view model tied to the screen's lifecycle owner. takeView
 * reads the article and comment ids from the extras and gets the view model. It then wires up
 * three things: a state observer that turns each CommentState into show and hide calls on the
 * view, a lifecycle observer that starts the first load, and an event subscription for the results
 * of posting. User actions are sent on as CommentActions that carry the stored comment id. Because
 * viewModel and commentId are lateinit, takeView must run before any of these actions.
 */
package com.ml.soompi.ui.comment.thread

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelStoreOwner
import com.dalvovex.domain.bean.DisqusResponse
import com.dalvovex.domain.exception.LoginRequiredException
import com.dalvovex.domain.utils.SchedulerProvider
import com.ml.soompi.model.PresenterViewData
import com.ml.soompi.ui.base.BasePresenter
import com.ml.soompi.ui.comment.arch.CommentActions
import com.ml.soompi.ui.comment.arch.CommentContract
import com.ml.soompi.ui.comment.arch.CommentEvent
import com.ml.soompi.ui.comment.arch.CommentState
import com.selraro.vikilitics.ktgen.Analytics
import io.reactivex.functions.Consumer
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class CommentThreadPresenter(
    analytics: Analytics,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<CommentContract.View>(), CommentContract.Presenter {

    private lateinit var viewModel: CommentThreadViewModel
    private lateinit var commentId: String

    override fun takeView(viewData: PresenterViewData<out CommentContract.View>) {
        super.takeView(viewData)
        // Both extras are cast to String, so a missing key or a value of another type throws here,
        // before any observer is attached.
        val articleId = viewData.extras.get("args_article_id") as String
        commentId = viewData.extras.get("args_comment_id") as String

        // The article id is passed as the view model's construction parameter, and the view model
        // is scoped to the lifecycle owner.
        viewModel =
            (viewData.lifecycleOwner as ViewModelStoreOwner).getViewModel { parametersOf(articleId) }

        viewModel.state.observe(viewData.lifecycleOwner, Observer<CommentState> {
            val isFinished = !it.isLoading
            val hasData = it.list.isNotEmpty()
            val isError = it.error != null

            view?.updateReplyingToHint(it.currentlyReplyingTo?.author)
            if (isFinished) {
                if (!isError) {
                    if (hasData) {
                        view?.showComments(it.list, it.threadDetails)
                        view?.toggleEmptyView(false)
                    } else {
                        view?.hideComments()
                        view?.toggleEmptyView(true)
                    }
                    view?.toggleErrorView(false)
                } else {
                    // When loading fails but comments are already shown, only a toast appears and
                    // the list stays visible. With no comments, the full error view takes their
                    // place.
                    if (hasData) {
                        view?.showErrorToast(null)
                    } else {
                        view?.toggleErrorView(true)
                    }
                }
                view?.toggleRefreshLoading(false)
                view?.toggleLoading(false)
                // Replying is enabled again only after loading has finished and no comment is
                // still being posted.
                if (!it.isCommentStillPosting) {
                    view?.toggleReplyFunctionality(true)
                } else {
                    view?.toggleReplyFunctionality(false)
                }
            } else {
                // During a reload, comments that are shown without an error stay on screen under a
                // refresh indicator. Any other case falls back to a bare loading view.
                if (hasData && !isError) {
                    view?.toggleRefreshLoading(true)
                } else {
                    view?.toggleLoading(true)
                    view?.toggleErrorView(false)
                    view?.toggleEmptyView(false)
                    view?.hideComments()
                }
                view?.toggleReplyFunctionality(false)
            }
        })

        // androidx lifecycle brings a newly added observer up to the owner's current state, so the
        // first load also runs if the owner has already been created.
        viewData.lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
            fun onCreate() {
                loadComments()
            }
        })

        compositeDisposable.add(
            viewModel.events
                .observeOn(schedulerProvider.ui())
                .subscribe(Consumer<CommentEvent> {
                    if (it is CommentEvent.PostCommentSuccess) {
                        view?.clearReplyField()
                        view?.scrollToBottom()
                    } else if (it is CommentEvent.FailurePostComment) {
                        if (it.throwable is LoginRequiredException) {
                            view?.requestLogin()
                        } else {
                            view?.showPostCommentErrorToast()
                        }
                    }
                })
        )
    }

    override fun loadMoreComments() {
        viewModel.handleAction(CommentActions.PageCommentThread(commentId))
    }

    /**
     * This sends the same action as loadComments, which reloads the thread from the start.
     */
    override fun refresh() {
        viewModel.handleAction(CommentActions.LoadCommentThread(commentId))
    }

    override fun postComment(message: String) {
        viewModel.handleAction(CommentActions.PostComment(commentId, message))
    }

    fun loadComments() {
        viewModel.handleAction(CommentActions.LoadCommentThread(commentId))
    }

    /**
     * The position is ignored. The keyboard opens and the clicked item becomes the reply target.
     */
    override val repliesClicked: ((item: DisqusResponse, position: Int) -> Unit)
        get() = { item, _ ->
            view!!.showKeyboard()
            viewModel.handleAction(CommentActions.UpdateReplyingTo(item))
        }
    override val upvoteClicked: ((item: DisqusResponse, position: Int) -> Unit) = UpvoteClicked
}
