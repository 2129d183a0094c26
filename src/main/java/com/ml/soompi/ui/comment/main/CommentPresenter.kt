/*
 * Connects the comment screen's view to a CommentViewModel. takeView must run first, because it
 * creates the view model that every other method sends CommentActions to. It redraws the view from
 * each state the view model emits, starts the first load at ON_CREATE, and turns one-off post
 * events into clearing the field, scrolling, a login request or an error toast.
 */
package com.ml.soompi.ui.comment.main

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
import com.selraro.vikilitics.ktgen.Analytics

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

import timber.log.Timber

class CommentPresenter(
    analytics: Analytics,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<CommentContract.View>(), CommentContract.Presenter {

    /**
     * Set in takeView; calling any action method before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: CommentViewModel

    override fun takeView(viewData: PresenterViewData<out CommentContract.View>) {
        super.takeView(viewData)

        // Both extras must be present with these exact types; a missing key or another type makes
        // the cast throw.
        val articleId = viewData.extras["args_article_id"] as String
        val isArticlePage = viewData.extras["args_is_article_page"] as Boolean

        // The lifecycle owner must also be a ViewModelStoreOwner; Koin builds the view model with
        // the article id and page flag as parameters.
        viewModel = (viewData.lifecycleOwner as ViewModelStoreOwner).getViewModel {
            parametersOf(articleId, isArticlePage)
        }

        // Each emission redraws the whole screen from the state alone, so the order of toggles
        // below decides what ends up visible.
        viewModel.state.observe(viewData.lifecycleOwner, Observer { state ->
            val loadingComplete = !state.isLoading
            val hasComments = state.list.isNotEmpty()
            val noError = state.error == null

            // The profile image is reloaded on every state, whatever the loading or error status.
            view?.loadProfileImageInReply(state.profileImageUrl)

            if (loadingComplete) {
                if (noError) {
                    if (hasComments) {
                        view?.showComments(state.list, state.threadDetails)
                        view?.toggleEmptyView(false)
                    } else {
                        view?.hideComments()
                        view?.toggleEmptyView(true)
                    }
                    view?.toggleErrorView(false)
                } else {
                    // With comments already listed, an error keeps them visible and only shows a
                    // toast; with none, the full error view is shown.
                    if (hasComments) {
                        view?.showErrorToast(null)
                    } else {
                        view?.toggleErrorView(true)
                    }
                }
                view?.toggleRefreshLoading(false)
                view?.toggleLoading(false)
                // Replying stays disabled while a comment is still posting, even after loading has
                // ended.
                if (!state.isCommentStillPosting) {
                    view?.toggleReplyFunctionality(true)
                } else {
                    view?.toggleReplyFunctionality(false)
                }
            } else {

                // Comments with no error mean a refresh spinner over the list; otherwise the
                // screen is cleared down to the main loading indicator.
                if (hasComments && noError) {
                    // refreshing
                    view?.toggleRefreshLoading(true)
                } else {
                    // first loading
                    view?.toggleLoading(true)
                    view?.toggleErrorView(false)
                    view?.toggleEmptyView(false)
                    view?.hideComments()
                }
                // Replying is disabled for the whole loading phase.
                view?.toggleReplyFunctionality(false)
            }
        })

        // A newly added lifecycle observer is replayed the events it missed, so if the owner is
        // already past ON_CREATE, loadComments runs during this call.
        viewData.lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
            fun onCreate() {
                loadComments()
            }
        })

        // Events are handled on the UI scheduler; the subscription is held in the base presenter's
        // compositeDisposable.
        compositeDisposable.add(viewModel.events.observeOn(schedulerProvider.ui())
            .subscribe {
                when (it) {
                    is CommentEvent.PostCommentSuccess -> {
                        view?.clearReplyField()
                        // scroll to top
                        view?.scrollToTop()
                    }
                    is CommentEvent.FailurePostComment -> {
                        // A login failure asks the user to log in instead of showing the generic
                        // post error.
                        if (it.throwable is LoginRequiredException) {
                            view?.requestLogin()
                        } else {
                            view?.showPostCommentErrorToast()
                        }
                    }
                    else -> Unit
                }
            }
        )
    }

    override fun loadMoreComments() {
        viewModel.handleAction(CommentActions.PageComments)
    }

    /**
     * Sends the same action as the first load; the state observer picks the spinner by whether
     * comments already exist.
     */
    override fun refresh() {
        viewModel.handleAction(CommentActions.LoadComments)
    }

    override fun postComment(message: String) {
        viewModel.handleAction(CommentActions.PostComment(null, message))
    }

    fun loadComments() {
        viewModel.handleAction(CommentActions.LoadComments)
    }

    /**
     * Each read builds a new lambda, which ignores the index and opens the clicked comment's
     * thread, passing true.
     */
    override val repliesClicked: (DisqusResponse, Int) -> Unit get() {
        return { item, _ ->
            view!!.showCommentsThread(item, true)
        }
    }

    /**
     * Only logs the click; nothing is sent to the view model.
     */
    override val upvoteClicked: (DisqusResponse, Int) -> Unit get() {
        return { item, index ->
            Timber.d("Upvote clicked index: $index content: $item")
        }
    }
}
