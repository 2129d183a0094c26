/*
 * Drives a single post screen. takeView obtains a PostViewModel keyed by the "id" extra and
 * observes its LiveData, and the observer maps each PostUiModel to view calls. The presenter
 * remembers the previous state, so a Success that follows a bookmark or reaction step also
 * animates the matching icon. Click handlers send an ARTICLE_PAGE analytics event and forward
 * actions to the view model. takeView must run before any handler, and handlers that use post need
 * a Success first, because both properties are lateinit.
 */
package com.ml.soompi.ui.post

import android.content.SharedPreferences

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStoreOwner

import com.dalvovex.domain.bean.Post
import com.dalvovex.domain.bean.ReactionType
import com.dalvovex.domain.bean.Topic
import com.dalvovex.domain.extension.isLiked
import com.dalvovex.domain.interactor.ShareUseCase
import com.dalvovex.domain.utils.SchedulerProvider
import com.ml.soompi.extension.clickWhat
import com.ml.soompi.extension.exhaustive
import com.ml.soompi.extension.hasFanClub
import com.ml.soompi.extension.isFirst
import com.ml.soompi.model.PresenterViewData
import com.ml.soompi.model.action.PostActions
import com.ml.soompi.model.ui.PostUiModel
import com.ml.soompi.ui.base.BasePresenter
import com.selraro.vikilitics.ktgen.Analytics
import com.selraro.vikilitics.ktgen.enum_.ClickWhatEnum.BOOKMARK_CLICK
import com.selraro.vikilitics.ktgen.enum_.ClickWhatEnum.LIKE_CLICK
import com.selraro.vikilitics.ktgen.enum_.ClickWhatEnum.SHARE_CLICK
import com.selraro.vikilitics.ktgen.enum_.ClickWhatEnum.UNBOOKMARK_CLICK
import com.selraro.vikilitics.ktgen.enum_.ClickWhatEnum.UNLIKE_CLICK
import com.selraro.vikilitics.ktgen.enum_.SvWhatEnum.ARTICLE_PAGE

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

import timber.log.Timber

class PostPresenter(
    private val shareUseCase: ShareUseCase,
    private val schedulerProvider: SchedulerProvider,
    private val preferences: SharedPreferences,
    private val analytics: Analytics
) : BasePresenter<PostContract.View>(), PostContract.Presenter {

    /**
     * Updated after every non-null model, including states whose branch does nothing, so it always
     * holds the state handled just before the current one.
     */
    private var previousState: PostUiModel? = null

    private lateinit var postViewModel: PostViewModel

    private lateinit var post: Post

    /**
     * Null values are skipped before view!! is reached; any other model needs an attached view.
     */
    private val observer = Observer<PostUiModel> {
        it ?: return@Observer
        view!!.apply {
            when (it) {
                is PostUiModel.Loading -> toggleLoading(true)
                is PostUiModel.Success -> {
                    post = it.post
                    toggleLoading(false)
                    // For example, ProcessingBookmark followed by Success with viewerHasBookmarked
                    // true animates the icon to bookmarked and may show the coachmark.
                    // Unbookmarking animates the icon but shows no coachmark.
                    if (previousState == PostUiModel.ProcessingBookmark) {
                        animateBookmarkIcon(post.viewerHasBookmarked)
                        if (post.viewerHasBookmarked) triggerCoachmarkIfFirstTime()
                    }
                    if (previousState == PostUiModel.ProcessingReaction) {
                        animateLikeReaction(post.reactions.isLiked())
                    }
                    showPostInfo(post)
                }
                is PostUiModel.Failure -> contentLoadingError()
                is PostUiModel.ProcessingReaction -> {
                }
                is PostUiModel.UserActionFailed -> promptForUserActionFailed()
                PostUiModel.LoginNeeded -> requestLogin()
                is PostUiModel.ProcessingBookmark -> {
                }
                is PostUiModel.CommentDetailsLoadSuccess ->
                    showCommentCount(it.details.response.posts.toInt())
                is PostUiModel.CommentDetailsLoadFailure -> Unit
            }.exhaustive
            previousState = it
        }
    }

    override fun takeView(viewData: PresenterViewData<out PostContract.View>) {
        super.takeView(viewData)
        postViewModel =
                (viewData.lifecycleOwner as ViewModelStoreOwner).getViewModel {
                    parametersOf(
                        viewData.extras["id"] as String
                    )
                }
        postViewModel.postData.observe(viewData.lifecycleOwner, observer)
    }

    /**
     * Topics with a fan club open it, while other topics open the tag detail at the given
     * position. An analytics event is sent only when clickWhat returns a value.
     */
    override fun getTopicClicked(): (Topic, Int) -> Unit = { topic: Topic, pos: Int ->
        if (topic.hasFanClub()) view!!.showFanClub(topic) else view!!.showTagDetail(topic, pos)
        topic.clickWhat()?.let { analytics.sendClickEvent(topic.id, page = ARTICLE_PAGE, what = it) }
    }

    private fun triggerCoachmarkIfFirstTime() {
        // The coachmark is shown only when preferences.isFirst reports this key as first seen; the
        // view may be detached here, so it uses a safe call.
        if (preferences.isFirst("key_bookmark_coachmark")) view?.showBookmarkCoachmark()
    }

    override fun bookmarkToggled() {
        // The event is chosen from the state before the toggle, so an already bookmarked post
        // records an unbookmark click.
        val clickWhat = if (post.viewerHasBookmarked) UNBOOKMARK_CLICK else BOOKMARK_CLICK
        analytics.sendClickEvent(post.id, page = ARTICLE_PAGE, what = clickWhat)

        postViewModel.handleAction(PostActions.BookmarkPost(post))
    }

    override fun onLikeClicked() {
        // The event reflects the action about to happen: a liked post records UNLIKE_CLICK. The
        // heart reaction is always the one sent.
        val clickWhat = if (post.reactions.isLiked()) UNLIKE_CLICK else LIKE_CLICK
        analytics.sendClickEvent(post.id, page = ARTICLE_PAGE, what = clickWhat)
        postViewModel.handleAction(PostActions.ReactOnPost(post, ReactionType.heart))
    }

    override fun onCommentClicked() {
        view!!.showCommentSection(post)
    }

    override fun onShareClicked() {
        // The subscription goes into the presenter's compositeDisposable. Errors are only logged,
        // and the share sheet opens only if the view is still attached.
        compositeDisposable.add(
            shareUseCase.getShareContent(post)
                .observeOn(schedulerProvider.ui())
                .subscribe({ view?.share(it) }, { Timber.e(it) })
        )
        analytics.sendClickEvent(post.id, page = ARTICLE_PAGE, what = SHARE_CLICK)
    }

    override fun refresh(articleId: String) {
        // This reloads using the id passed in, which may differ from the "id" extra the view model
        // was created with.
        postViewModel.handleAction(PostActions.LoadPost(articleId))
    }
}
