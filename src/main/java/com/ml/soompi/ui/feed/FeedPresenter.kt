/*
 * Drives the feed view from a FeedViewModel. takeView gets the view model keyed by the feedType
 * extra, observes its feedData, and turns each FeedUiModel state into view calls. Paging, refresh,
 * retry and like requests are forwarded to the view model as FeedActions, while comment, share and
 * topic clicks go to the view or to the share use case. Two flags, set from the observed states,
 * gate loadNextPage. takeView must run before any other call, because feedViewModel is lateinit
 * and svWhat reads it.
 */
package com.ml.soompi.ui.feed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelStoreOwner

import com.dalvovex.data.exception.PaginationException
import com.dalvovex.domain.bean.FeedEntry
import com.dalvovex.domain.bean.FeedType
import com.dalvovex.domain.bean.ReactionType
import com.dalvovex.domain.bean.Topic
import com.dalvovex.domain.extension.isLiked
import com.dalvovex.domain.interactor.ShareUseCase
import com.dalvovex.domain.utils.SchedulerProvider
import com.ml.soompi.extension.clickWhat
import com.ml.soompi.extension.exhaustive
import com.ml.soompi.extension.hasFanClub
import com.ml.soompi.extension.svWhat
import com.ml.soompi.model.PresenterViewData
import com.ml.soompi.model.action.FeedActions
import com.ml.soompi.model.ui.FeedUiModel
import com.ml.soompi.ui.base.BasePresenter
import com.ml.soompi.ui.feed.FeedContract.View
import com.selraro.vikilitics.ktgen.Analytics
import com.selraro.vikilitics.ktgen.enum_.ClickWhatEnum
import com.selraro.vikilitics.ktgen.enum_.SvWhatEnum

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

import timber.log.Timber

class FeedPresenter(
    private val shareUseCase: ShareUseCase,
    private val schedulerProvider: SchedulerProvider,
    private val analytics: Analytics
) : BasePresenter<View>(), FeedContract.Presenter {

    /**
     * Assigned only in takeView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var feedViewModel: FeedViewModel
    /**
     * Set on LoadingNewPage and cleared on Success; while it is set, loadNextPage sends no further
     * page request.
     */
    private var isLoadingNextPage: Boolean = false
    /**
     * Cleared only when a page load fails with PaginationException; a Loading state sets it again.
     */
    private var hasNewPage: Boolean = false

    /**
     * Makes the resume observer skip the first ON_RESUME, so that resume does not trigger a
     * reload.
     */
    private var isFirstStart: Boolean = false

    /**
     * Both flags start true: paging is allowed until a page failure says otherwise, and the first
     * resume has not yet happened.
     */
    init {
        Timber.d("FeedPresenter Created")
        hasNewPage = true
        isFirstStart = true
    }

    /**
     * Lazy because feedViewModel exists only after takeView. It is null when the feed type maps to
     * no screen-view tag, and then logScreenView sends nothing.
     */
    private val svWhat: SvWhatEnum? by lazy { feedViewModel.feedType.svWhat() }
    /**
     * Null emissions are ignored, and view!! assumes a view is attached whenever a state arrives.
     */
    private val observer = Observer<FeedUiModel?> { feedUiModel ->
        feedUiModel?.let { model ->
            view!!.let { view ->
                when (model) {
                    // A full load starts paging over, so a feed that had ended may page again.
                    FeedUiModel.Loading -> {
                        view.toggleLoading(true)
                        hasNewPage = true
                    }
                    FeedUiModel.LoadingNewPage -> {
                        view.toggleLoadingMore(true)
                        isLoadingNextPage = true
                    }
                    is FeedUiModel.Success -> {
                        isLoadingNextPage = false
                        view.toggleLoading(false)
                        view.toggleLoadingMore(false)
                        view.showFeedData(model.feedEntryList)
                    }
                    is FeedUiModel.Failure -> {
                        view.toggleLoading(false)
                        view.showError()
                    }
                    is FeedUiModel.FailureNewPage -> {
                        // Example: a PaginationException sets hasNewPage to false, so later
                        // loadNextPage calls do nothing; any other error leaves it true, so a
                        // later loadNextPage call can request the page again.
                        hasNewPage = model.throwable !is PaginationException
                        view.toggleLoadingMore(false)
                    }
                    is FeedUiModel.ReactionFailure -> {
                        view.promptForLikeFailed()
                    }
                    FeedUiModel.LoginNeeded -> {
                        view.requestLogin()
                    }
                }.exhaustive
            }
        }
    }

    override fun takeView(viewData: PresenterViewData<out View>) {
        super.takeView(viewData)
        // The extra is cast without a check, so viewData must carry a FeedType under "feedType".
        // Koin passes it to the view model as a parameter, and the instance is scoped to the
        // owner's ViewModelStore.
        feedViewModel = (viewData.lifecycleOwner as ViewModelStoreOwner).getViewModel {
            parametersOf(viewData.extras["feedType"] as FeedType)
        }
        // Because it is tied to the lifecycle owner, states reach the observer only while the
        // owner is active, and observation stops when the owner is destroyed.
        feedViewModel.feedData.observe(viewData.lifecycleOwner, observer)

        logScreenView()

        viewData.lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
            // Reload the feed on every resume except the first one
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                if (isFirstStart) {
                    isFirstStart = false
                } else {
                    feedViewModel handleAction FeedActions.LoadFeed
                }
            }
        })
    }

    /**
     * A getter, so each read builds a new lambda, which reads feedType and svWhat when it is
     * invoked.
     */
    override val feedItemClicked: (feedEntry: FeedEntry, position: Int) -> Unit
        get() = { feedEntry, position ->
            view!!.let { view -> view.showPostDetail(feedEntry, position, feedViewModel.feedType) }
            analytics.sendClickEvent(feedEntry.id, svWhat, ClickWhatEnum.ARTICLE_CLICK)
        }


    private fun logScreenView() {
        // HOME_TAB_PAGE gets no screen-view event here. The id is sent only for ExploreFeed and is
        // null for other feed types.
        if (svWhat != null && svWhat != SvWhatEnum.HOME_TAB_PAGE) {
            analytics.sendSvEvent(svWhat!!, (feedViewModel.feedType as? FeedType.ExploreFeed)?.id)
        }
    }

    override fun loadNextPage() {
        // Example: while a page is loading (isLoadingNextPage is true), or after paging has ended
        // (hasNewPage is false), the call is dropped.
        if (!isLoadingNextPage && hasNewPage) {
            Timber.d("LoadNextPage")
            feedViewModel handleAction FeedActions.LoadNextPage
        }
    }

    override fun refresh() {
        feedViewModel handleAction FeedActions.RefreshFeed
    }

    override fun retry() {
        feedViewModel handleAction FeedActions.LoadFeed
    }

    override fun likeClicked(item: FeedEntry, position: Int) {
        feedViewModel handleAction FeedActions.ReactOnPost(item = item, reactionType = ReactionType.heart)
        // The event type is read from item.reactions after the action is dispatched: a liked item
        // gives UNLIKE_CLICK, otherwise LIKE_CLICK.
        val clickWhat = if (item.reactions.isLiked()) ClickWhatEnum.UNLIKE_CLICK
        else ClickWhatEnum.LIKE_CLICK

        analytics.sendClickEvent(item.id, svWhat, clickWhat)
    }

    override fun commentClicked(item: FeedEntry, position: Int) {
        view!!.let { view -> view.showCommentSection(item) }
    }

    override fun shareClicked(item: FeedEntry, position: Int) {
        // The disposable is held in compositeDisposable, and the content is delivered on the UI
        // scheduler. If the view is gone, the result is dropped; errors are only logged.
        compositeDisposable.add(shareUseCase.getShareContent(item)
            .observeOn(schedulerProvider.ui())
            .subscribe({
                view?.let { view -> view.share(it) }
            }, {
                Timber.e(it)
            }))

        // Sent straight away, without waiting for the share content to arrive.
        analytics.sendClickEvent(item.id, svWhat, ClickWhatEnum.SHARE_CLICK)
    }

    override fun associationClicked(associationModel: Topic, position: Int) {
        val feedType = feedViewModel.feedType
        // Tapping the topic that this ExploreFeed already shows scrolls to the top and returns
        // early, so no click event is sent.
        if (feedType is FeedType.ExploreFeed && feedType.id == associationModel.id) {
            view?.let {
                it.goToTop()
            }
            return
        } else {
            view!!.let { view ->
                if (associationModel.hasFanClub()) {
                    view.showFanClub(associationModel)
                } else {
                    view.showTagDetail(associationModel, position)
                }
            }
        }

        // Sent only when clickWhat yields an event type for this topic.
        associationModel.clickWhat()?.let {
            analytics.sendClickEvent(associationModel.id, svWhat, it)
        }
    }
}
