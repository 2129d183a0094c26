/*
 * Shows one post in detail: a header image or an embedded video, the title, time and author, the
 * post's HTML in a web view, like and comment widgets, topic chips, a child comment list and a
 * bookmark button in the menu. The injected presenter receives this fragment in onViewCreated and
 * then drives it through the PostContract.View callbacks, mainly showPostInfo, which calls
 * showVideoOnStart before renderContent so the header image's visibility is already decided.
 * Bookmark state reaches the menu through a BehaviorSubject, so the presenter can report it before
 * or after the menu exists. Scrolling moves the toolbar between two states and switches which of
 * the two interaction widgets is shown.
 */
package com.ml.soompi.ui.post

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalvovex.domain.bean.FeedType
import com.dalvovex.domain.bean.Post
import com.dalvovex.domain.bean.Topic
import com.dalvovex.domain.extension.heartCount
import com.dalvovex.domain.extension.isLiked
import com.ml.soompi.R
import com.ml.soompi.extension.associationsForPost
import com.ml.soompi.extension.content
import com.ml.soompi.extension.displayAuthor
import com.ml.soompi.extension.displayTitle
import com.ml.soompi.extension.getSafeFont
import com.ml.soompi.extension.getVideoUrl
import com.ml.soompi.extension.headerImage
import com.ml.soompi.extension.longTime
import com.ml.soompi.extension.share
import com.ml.soompi.extension.showPlayVideoImage
import com.ml.soompi.extension.sort
import com.ml.soompi.glide.GlideApp
import com.ml.soompi.glide.ImageType
import com.ml.soompi.model.PresenterViewData
import com.ml.soompi.ui.adapter.TopicsAdapter
import com.ml.soompi.ui.comment.main.CommentActivity
import com.ml.soompi.ui.comment.main.CommentFragment
import com.ml.soompi.ui.decorator.ItemOffsetDecorator
import com.ml.soompi.ui.dialog.ImageDialogFragment
import com.ml.soompi.ui.explore.ExploreActivity
import com.ml.soompi.ui.fanclub.FanClubActivity
import com.ml.soompi.ui.login.LoginActivity
import com.ml.soompi.ui.widget.ErrorView
import com.ml.soompi.ui.widget.PostInteractionWidget
import com.ml.soompi.ui.widget.SoompiWebView
import com.ml.soompi.ui.widget.ToolbarTransition
import com.ml.soompi.utils.AttributeUtils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.supercharge.shimmerlayout.ShimmerLayout

import org.koin.android.ext.android.inject

import timber.log.Timber

/**
 * Acts as the presenter's view and as the retry target for ErrorView; all views are found by id on
 * every call rather than cached, so each access assumes the fragment view exists.
 */
class PostDetailFragment : Fragment(), PostContract.View,
    ErrorView.RetryClickListener {

    private val postPresenter: PostContract.Presenter by inject()
    private var errorView: ErrorView? = null
    /**
     * Records which toolbar state was last animated into, so the bookmark tint animates only when
     * the header crosses the toolbar threshold and not on every scroll event.
     */
    private var transitionedToEnd: Boolean = false
    /**
     * Set once the post HTML has been handed to the web view, so later showPostInfo calls update
     * the other fields without loading the content again.
     */
    private var isContentRendered: Boolean = false
    /**
     * Each event pairs the bookmark status (first) with whether to play the pop animation
     * (second). Being a BehaviorSubject, it replays the latest pair to a subscription made later,
     * so a rebuilt menu shows the current state at once.
     */
    private val bookmarkSubject: BehaviorSubject<Pair<Boolean, Boolean>> =
        BehaviorSubject.create()
    /**
     * Holds the web view load subscription and the menu's bookmark subscription, and is disposed
     * in onDestroy.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * The menu subscription currently held in compositeDisposable, kept so it can be taken out
     * when onPrepareOptionsMenu builds a new one.
     */
    private var menuBookmarkDisposable: Disposable? = null
    private lateinit var bookmarkActionView: ImageView
    /**
     * mutate() gives this drawable its own state, so the tint set by animateBookmarkIconColor does
     * not leak into other users of the same resource.
     */
    private val bookMarkDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(
            requireContext(),
            R.drawable.ic_bookmark_normal
        )?.mutate()
    }
    /**
     * Not mutated and never tinted here, so the bookmarked icon keeps its resource colours in both
     * toolbar states.
     */
    private val bookMarkedDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(
            requireContext(),
            R.drawable.ic_bookmark_selected
        )
    }

    /**
     * Declaring an options menu is required for onCreateOptionsMenu and onPrepareOptionsMenu, and
     * with them the whole bookmark wiring, to run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_article_detail, container, false)

    }

    /**
     * Order matters: the presenter gets the view and the post id first, then listeners are wired,
     * and the comment list is added as a child fragment for the same post. replace() keeps a
     * single comment fragment in the container if the view is created again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        postPresenter.takeView(
            PresenterViewData(
                view = this,
                lifecycleOwner = this,
                extras = mapOf("id" to postId)
            )
        )
        setupToolbarTieIn()
        // Both interaction widgets forward their clicks straight to the presenter, so like,
        // comment and share actions never pass through this fragment.
        requireView().findViewById<PostInteractionWidget>(R.id.piwScrolling)
            .interactionClickListener = postPresenter
        requireView().findViewById<PostInteractionWidget>(R.id.piwBottom)
            .interactionClickListener = postPresenter
        requireView().findViewById<RecyclerView>(R.id.rvAssociations).apply {
            layoutManager =
                LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
            // The same spacing goes on both horizontal sides of each topic item, so two
            // neighbouring items are separated by twice that value.
            val itemSpacing = resources.getDimensionPixelOffset(R.dimen.article_details_association_spacing)
            addItemDecoration(
                ItemOffsetDecorator(
                    Rect(
                        itemSpacing, 0, itemSpacing, 0
                    )
                )
            )
        }
        childFragmentManager.beginTransaction()
            .replace(R.id.commentFragmentContainer, CommentFragment.getInstance(postId, true))
            .commit()
    }

    /**
     * Runs when the activity keeps running through a configuration change; the activity toolbar is
     * hidden in landscape, which is the orientation fullscreenRequested switches to for
     * full-screen video.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        Timber.d("onConfigurationChanged : ")
        val actionBar = requireActivity().findViewById<Toolbar>(R.id.toolbar)
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            actionBar.visibility = View.VISIBLE
        } else {
            actionBar.visibility = View.GONE
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Locks the activity to portrait; only fullscreenRequested and fullScreenDismissed change the
     * orientation after this.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        Timber.d("onCreateOptionsMenu")
        inflater.inflate(R.menu.menu_post_detail, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Retry reloads the same post through the presenter, using the id from the arguments.
     */
    override fun retry() {
        postPresenter.refresh(postId)
    }

    override fun toggleLoading(isLoading: Boolean) {
        requireView().findViewById<ShimmerLayout>(R.id.shimmerWebviewLoading).startShimmerAnimation()
    }

    /**
     * The video decision comes first because renderContent loads the header image only when
     * showVideoOnStart left ivFeature visible.
     */
    override fun showPostInfo(post: Post) {
        requireView().findViewById<TextView>(R.id.textView3).visibility = View.VISIBLE
        errorView?.visibility = View.GONE
        showVideoOnStart(post.showPlayVideoImage(), post.getVideoUrl())
        renderContent(post)
        updateUGC(post)
    }

    /**
     * Styles the toast text with the app font when the toast's view holds a TextView under the
     * platform message id; otherwise the toast is shown unstyled. Nothing is shown if the fragment
     * is detached from its activity.
     */
    override fun contentLoadingError() {
        activity?.let {
            Toast.makeText(it, R.string.default_error_message, Toast.LENGTH_SHORT)
                .apply {
                    val textView = view?.findViewById<View>(android.R.id.message)
                    if (textView is TextView) {
                        textView.typeface = it.getSafeFont(R.font.lato)
                    }
                }.show()
        }
    }

    /**
     * Opens the explore feed for the tapped topic, carrying its id, name, type and sort order into
     * a FeedType.ExploreFeed.
     */
    override fun showTagDetail(association: Topic, index: Int) {
        val feedType = FeedType.ExploreFeed(
            association.id,
            association.name, sort = association.sort(),
            topicType = association.type
        )
        startActivity(
            ExploreActivity.getIntent(requireActivity(), feedType)
        )
    }

    override fun showFanClub(association: Topic) {
        startActivity(
            FanClubActivity.getIntent(
                requireActivity(),
                association.id,
                association.name
            )
        )
    }

    override fun requestLogin() {
        startActivity(
            Intent(requireActivity(), LoginActivity::class.java)
        )
    }

    /**
     * Both widgets are updated together so the scrolling and bottom copies never disagree; true is
     * passed here, while updateUGC passes false for the initial state.
     */
    override fun animateLikeReaction(liked: Boolean) {
        if (liked) {
            requireView().findViewById<PostInteractionWidget>(R.id.piwScrolling).setLikeState(true)
            requireView().findViewById<PostInteractionWidget>(R.id.piwBottom).setLikeState(true)
        } else {
            requireView().findViewById<PostInteractionWidget>(R.id.piwScrolling)
                .setUnlikeState(true)
            requireView().findViewById<PostInteractionWidget>(R.id.piwBottom).setUnlikeState(true)
        }

    }

    /**
     * Same font handling as contentLoadingError, but uses the context, so it works whenever the
     * fragment is attached.
     */
    override fun promptForUserActionFailed() {
        context?.let {
            Toast.makeText(it, R.string.offline_action_error, Toast.LENGTH_SHORT)
                .apply {
                    val textView = view?.findViewById<View>(android.R.id.message)
                    if (textView is TextView) {
                        textView.typeface = it.getSafeFont(R.font.lato)
                    }
                }.show()
        }
    }

    /**
     * Routed through bookmarkSubject with the animate flag set, so the change appears in the menu
     * even if the menu is rebuilt in between.
     */
    override fun animateBookmarkIcon(bookmarked: Boolean) {
        bookmarkSubject.onNext(bookmarked to true)
    }

    override fun showBookmarkCoachmark() {
        val message = getString(R.string.coachmark_bookmark)
        val instance = ImageDialogFragment.getInstance(
            message,
            R.drawable.ic_bookmark_selected,
            true
        )
        instance.show(childFragmentManager, null)
    }

    override fun showCommentSection(post: Post) {
        startActivity(CommentActivity.getIntent(requireActivity(), post.id))
    }

    override fun share(shareContent: String) {
        shareContent.share(requireActivity())
    }

    override fun showCommentCount(count: Int) {
        requireView().findViewById<PostInteractionWidget>(R.id.piwBottom).setCommentsCount(count)
        requireView().findViewById<PostInteractionWidget>(R.id.piwScrolling).setCommentsCount(count)
    }

    /**
     * Rebuilds the bookmark action view every time the menu is prepared. The item stays hidden
     * until bookmarkSubject emits, then doOnNext shows it; the replayed latest value means a known
     * status appears right away. The subscriber swaps the drawable, and only a bookmarked status
     * with the animate flag plays the scale animation.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val bookmarkMenuItem: MenuItem? = menu.findItem(R.id.menu_bookmark)
        bookmarkMenuItem?.setActionView(R.layout.menu_bookmark_layout)
        // Reads the action view set on the line before and keeps it in the lateinit field that the
        // subscriber and animateBookmarkedIconState use.
        bookmarkActionView = menu.findItem(R.id.menu_bookmark)?.actionView as ImageView
        bookmarkActionView.setImageDrawable(bookMarkDrawable)
        bookmarkActionView.setOnClickListener {
            postPresenter.bookmarkToggled()
        }
        bookmarkMenuItem?.isVisible = false
        val bookmarkSubjectDisposable = bookmarkSubject.doOnNext {
            bookmarkMenuItem?.isVisible = true
        }.subscribe { (bookmarkStatus, shouldAnimate) ->
            if (bookmarkStatus) {
                bookmarkActionView.setImageDrawable(bookMarkedDrawable)
                if (shouldAnimate) {
                    animateBookmarkedIconState()
                }
            } else {
                bookmarkActionView.setImageDrawable(bookMarkDrawable)
            }
        }
        // A menu prepared again replaces the previous one, so the previous subscription ends.
        menuBookmarkDisposable?.let { compositeDisposable.remove(it) }
        menuBookmarkDisposable = bookmarkSubjectDisposable
        compositeDisposable.add(bookmarkSubjectDisposable)
        // Resuming the web views here, and pausing them in onDestroyOptionsMenu, ties their
        // activity to the menu's lifetime rather than to onResume and onPause.
        requireView().findViewById<SoompiWebView>(R.id.webView)?.onResume()
        requireView().findViewById<SoompiWebView>(R.id.videoWebView)?.onResume()
    }

    /**
     * Besides pausing both web views, invokes their full-screen dismissal callbacks, so the
     * layout, portrait lock and system bars are put back if a video was full screen when the menu
     * went away.
     */
    override fun onDestroyOptionsMenu() {
        Timber.d("onDestroyOptionsMenu")
        view?.findViewById<SoompiWebView>(R.id.webView)?.onPause()
        view?.findViewById<SoompiWebView>(R.id.videoWebView)?.onPause()
        view?.findViewById<SoompiWebView>(R.id.webView)?.fullScreenDismissed?.invoke()
        view?.findViewById<SoompiWebView>(R.id.videoWebView)?.fullScreenDismissed?.invoke()
        super.onDestroyOptionsMenu()
    }

    /**
     * Stops both shimmer effects so they do not keep animating while the fragment is paused.
     */
    override fun onPause() {
        Timber.d("-------onPause -----------")
        requireView().findViewById<ShimmerLayout>(R.id.shimmerWebviewLoading)
            ?.stopShimmerAnimation()
        requireView().findViewById<ShimmerLayout>(R.id.shimmerImageContainer)
            ?.stopShimmerAnimation()
        super.onPause()
    }

    /**
     * Clears the web view load listeners and disposes every subscription, including the content
     * load and the bookmark menu subscription.
     */
    override fun onDestroy() {
        Timber.d("onDestroy")
        view?.findViewById<SoompiWebView>(R.id.webView)?.removeLoadListener()
        view?.findViewById<SoompiWebView>(R.id.videoWebView)?.removeLoadListener()
        compositeDisposable.dispose()
        super.onDestroy()
    }

    /**
     * Throws if the fragment was created without arguments or without the id; getInstance is the
     * path that stores it.
     */
    private val postId: String
        get() {
            return arguments!!.getString(ARGS_POST_ID)!!
        }

    /**
     * Fills the layout from a post. The header image is loaded with a shimmer only if ivFeature is
     * visible, and the HTML content is loaded at most once; callbacks are then set on both web
     * views, the topic adapter is replaced with this post's topics, and the content holder is
     * revealed last.
     */
    private fun renderContent(post: Post) {
        if (requireView().findViewById<ImageView>(R.id.ivFeature).visibility == View.VISIBLE) {
            requireView().findViewById<ShimmerLayout>(R.id.shimmerImageContainer)
                .startShimmerAnimation()
            GlideApp.with(this)
                .load(ImageType.Full(post.headerImage())).apply {
                    // The placeholder shows while loading and the error drawable replaces it on
                    // failure, so the header area is never left empty.
                    error(R.drawable.article_placeholder)
                    placeholder(R.drawable.article_placeholder)
                }
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        requireView().findViewById<ShimmerLayout>(R.id.shimmerImageContainer)
                            .stopShimmerAnimation()
                        // Returning false lets Glide carry on with its normal handling and show
                        // the error drawable; the listener only stops the shimmer.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        requireView().findViewById<ShimmerLayout>(R.id.shimmerImageContainer)
                            .stopShimmerAnimation()
                        // Returning false here too, so Glide still puts the image into ivFeature
                        // itself.
                        return false
                    }
                }).into(requireView().findViewById<ImageView>(R.id.ivFeature))
        }
        requireView().findViewById<TextView>(R.id.tvTime).text = post.longTime(requireActivity())
        requireView().findViewById<TextView>(R.id.tvTitle).text = post.displayTitle()
        requireView().findViewById<TextView>(R.id.tvAuthor).text = post.displayAuthor()
        requireView().findViewById<PostInteractionWidget>(R.id.piwBottom).visibility = View.VISIBLE
        // If the post has no content the flag stays false, so a later showPostInfo with content
        // can still load it.
        if (!isContentRendered) {
            post.content()?.let {
                val disposable = requireView().findViewById<SoompiWebView>(R.id.webView)
                    .loadData(it)
                compositeDisposable.add(disposable)
                isContentRendered = true
            }
        }
        // The text-loaded callback removes the loading shimmer; the full-load callback below is
        // what reveals the scrolling widget and the comment section.
        requireView().findViewById<SoompiWebView>(R.id.webView).textLoadingFinished = {
            requireView().findViewById<ShimmerLayout>(R.id.shimmerWebviewLoading)?.let {
                it.visibility = View.GONE
                it.stopShimmerAnimation()
            }
        }
        requireView().findViewById<SoompiWebView>(R.id.webView).loadingFinished = {
            requireView().findViewById<PostInteractionWidget>(R.id.piwScrolling)?.visibility =
                View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.commentFragmentContainer)?.visibility =
                View.VISIBLE
        }
        // Both web views share the same full-screen callbacks, so a full-screen video from either
        // one goes into fullScreenContainer.
        requireView().findViewById<SoompiWebView>(R.id.webView).fullScreenRequested = fullscreenRequested
        requireView().findViewById<SoompiWebView>(R.id.webView)
            .fullScreenDismissed = fullScreenDismissed
        requireView().findViewById<SoompiWebView>(R.id.videoWebView).loadingFinished = {
            Timber.d("-------videoWebView-loadingFinished----------")
            requireView().findViewById<ProgressBar>(R.id.loadingBar)?.visibility = View.GONE
        }
        requireView().findViewById<SoompiWebView>(R.id.videoWebView)
            .fullScreenRequested = fullscreenRequested
        requireView().findViewById<SoompiWebView>(R.id.videoWebView)
            .fullScreenDismissed = fullScreenDismissed
        // The adapter gets the presenter's topic click handler, so topic taps reach the presenter,
        // which can then call showTagDetail or showFanClub.
        requireView().findViewById<RecyclerView>(R.id.rvAssociations).adapter =
            TopicsAdapter(post.associationsForPost(), postPresenter.getTopicClicked())
        requireView().findViewById<ConstraintLayout>(R.id.contentHolder).visibility = View.VISIBLE
    }

    /**
     * Hides the scrolling content (INVISIBLE keeps its layout) and the bottom widget, switches to
     * landscape, puts the web view's video view in the full-screen container and hides the system
     * bars.
     */
    private val fullscreenRequested: (View) -> Unit = { video: View ->
        requireView().findViewById<NestedScrollView>(R.id.nsv).visibility = View.INVISIBLE
        requireView().findViewById<PostInteractionWidget>(R.id.piwBottom).visibility = View.GONE
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        requireView().findViewById<FrameLayout>(R.id.fullScreenContainer).addView(video)
        hideSystemUI()
    }

    /**
     * Reverses fullscreenRequested step by step; removeAllViews empties the container, so a later
     * request starts from an empty container.
     */
    private val fullScreenDismissed: () -> Unit = {
        requireView().findViewById<NestedScrollView>(R.id.nsv).visibility = View.VISIBLE
        requireView().findViewById<PostInteractionWidget>(R.id.piwBottom).visibility = View.VISIBLE
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        requireView().findViewById<FrameLayout>(R.id.fullScreenContainer).removeAllViews()
        showSystemUI()
    }

    /**
     * Runs on each scroll. Example: with a 600 px header and scrollY 480, 120 px of header remain;
     * with a 168 px action bar, 120 <= 168, so the toolbar moves to its end state and the icon
     * tint animates white to black once. A second check uses the content height: content 3000,
     * viewport 1800 and last child 500 give a threshold of 3000 - 1800 - 500 = 700, so piwBottom
     * shows below scrollY 700 and piwScrolling from 700 on.
     */
    private fun setupToolbarTieIn() {
        requireView().findViewById<NestedScrollView>(R.id.nsv).setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { view: NestedScrollView, _, scrollY: Int, _, _ ->
                val headerVisibleHeight = requireView().findViewById<ImageView>(R.id.ivFeature).height - scrollY
                val activity = activity
                // The toolbar transition is skipped entirely when the host activity does not
                // implement ToolbarTransition, and so is the bookmark colour change.
                if (activity is ToolbarTransition) {
                    val height = AttributeUtils.getActionBarHeight(requireContext())
                    if (headerVisibleHeight <= height) {
                        activity.transitionToolbarToEnd()
                        if (!transitionedToEnd) {
                            animateBookmarkIconColor(
                                ContextCompat.getColor(requireContext(), R.color.white),
                                ContextCompat.getColor(requireContext(), R.color.black),
                                LinearOutSlowInInterpolator()
                            )
                            transitionedToEnd = true
                        }
                    } else {
                        activity.transitionToolbarToStart()
                        if (transitionedToEnd) {
                            animateBookmarkIconColor(
                                ContextCompat.getColor(requireContext(), R.color.black),
                                ContextCompat.getColor(requireContext(), R.color.white),
                                FastOutLinearInInterpolator()
                            )
                            transitionedToEnd = false
                        }
                    }
                }
                // Assumes the scroll view's only child is a ViewGroup whose last child is the end
                // section whose height sets the threshold.
                val measuredHeight = view.measuredHeight
                val scrollDelta =
                    view.getChildAt(0).measuredHeight - measuredHeight
                val scrollableViewThresholdTop =
                    scrollDelta - (view.getChildAt(0) as ViewGroup).getChildAt(
                        (view.getChildAt(0) as
                                ViewGroup)
                            .childCount - 1
                    ).measuredHeight
                // display floating menu
                if (scrollY < scrollableViewThresholdTop) {
                    // The widgets are looked up as RelativeLayout, so the interaction widgets must
                    // be RelativeLayout subclasses or these casts fail.
                    requireView().findViewById<RelativeLayout>(R.id.piwBottom).visibility =
                        View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.piwBottom).isSelected = true
                    requireView().findViewById<RelativeLayout>(R.id.piwScrolling).visibility =
                        View.INVISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.piwScrolling).isSelected = true
                } else if (scrollableViewThresholdTop <= scrollY) {
                    requireView().findViewById<RelativeLayout>(R.id.piwBottom).visibility =
                        View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.piwBottom).isSelected = false
                    requireView().findViewById<RelativeLayout>(R.id.piwScrolling).visibility =
                        View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.piwScrolling).isSelected = false
                }
            })
    }

    /**
     * Shows either the header image or the video web view with its progress bar, never both, and
     * loads the embed page only in the video case.
     */
    private fun showVideoOnStart(shouldShowVideoOnStart: Boolean, videoUrl: String) {
        requireView().findViewById<ImageView>(R.id.ivFeature).visibility =
            if (shouldShowVideoOnStart) View.GONE else View.VISIBLE
        requireView().findViewById<SoompiWebView>(R.id.videoWebView).visibility =
            if (shouldShowVideoOnStart) View.VISIBLE else View.GONE
        requireView().findViewById<ProgressBar>(R.id.loadingBar).visibility =
            if (shouldShowVideoOnStart) View.VISIBLE else View.GONE
        if (shouldShowVideoOnStart) {
            requireView().findViewById<SoompiWebView>(R.id.videoWebView)
                .loadDataWithBaseURL(
                    null, getHTML(videoUrl), "text/html",
                    "UTF-8", null
                )
        }
    }

    /**
     * ArgbEvaluator blends each colour channel separately over 450 ms, and each frame retints the
     * mutated unbookmarked drawable, so only the plain bookmark icon changes colour.
     */
    private fun animateBookmarkIconColor(
        start: Int, end: Int,
        interpolator: Interpolator
    ) {
        val colorAnimation =
            ValueAnimator.ofObject(ArgbEvaluator(), start, end).apply {
                addUpdateListener {
                    bookMarkDrawable?.setTint(it.animatedValue as Int)
                }
                duration = 450
                this.interpolator = interpolator
            }
        colorAnimation.start()
    }

    /**
     * Scales the action view from 0 to 1 over 250 ms; the overshoot interpolator briefly pushes
     * the scale above 1 before settling.
     */
    private fun animateBookmarkedIconState() {
        ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                bookmarkActionView.scaleX = it.animatedValue as Float
                bookmarkActionView.scaleY = it.animatedValue as Float
            }
            duration = 250
            interpolator = OvershootInterpolator()
        }.also {
            it.start()
        }
    }

    /**
     * Builds a small HTML page holding one iframe that fills the width, whose src is the given URL
     * followed by a fixed query string that includes autoplay=1; the URL is inserted without
     * escaping.
     */
    private fun getHTML(videoUrl: String): String {

        Timber.d("-----------------------html-url------{$videoUrl}")
        val html =
            ("<iframe class=\"youtube-player\" style=\"border: 0; width: 100%; height: 95%;" +
                    "padding:0px; margin:0px\" id=\"ytplayer\" type=\"text/html\" "
                    + "src=\"" + videoUrl + "?&theme=dark&autohide=2&modestbranding=1&showinfo=0&autoplay=1" +
                    "&fs=0\" frameborder=\"0\" allowfullscreen autobuffer controls onclick=\"this.play()\">\n"
                    + "</iframe>\n")
        Timber.d("-----------------------html-------{$html}")
        return html
    }

    /**
     * Sticky immersive mode hides the status and navigation bars, and a swipe shows them only for
     * a short time, so the full-screen video keeps the whole screen.
     */
    private fun hideSystemUI() {
        requireActivity().window.decorView.apply {
            systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    // Set the content to appear under the system bars so that the
                    // content doesn't resize when the system bars hide and show.
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    // Hide the nav bar and status bar
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
    }

    // Shows the system bars by clearing all the flags.
    private fun showSystemUI() {
        requireActivity().window.decorView.apply {
            systemUiVisibility = 0
        }
    }

    /**
     * Sets the like counts and like state on both widgets from the post's reactions, then sends
     * the bookmark status without animation, so first display just shows the right icon.
     */
    private fun updateUGC(post: Post) {
        requireView().findViewById<PostInteractionWidget>(R.id.piwScrolling)
            .setLikeCount(post.reactions.heartCount())
        requireView().findViewById<PostInteractionWidget>(R.id.piwBottom)
            .setLikeCount(post.reactions.heartCount())
        if (post.reactions.isLiked()) {
            requireView().findViewById<PostInteractionWidget>(R.id.piwScrolling)
                .setLikeState(false)
            requireView().findViewById<PostInteractionWidget>(R.id.piwBottom)
                .setLikeState(false)
        } else {
            requireView().findViewById<PostInteractionWidget>(R.id.piwScrolling)
                .setUnlikeState(false)
            requireView().findViewById<PostInteractionWidget>(R.id.piwBottom)
                .setUnlikeState(false)
        }
        bookmarkSubject.onNext(post.viewerHasBookmarked to false)
    }

    /**
     * getInstance is the way to create this fragment with its post id; postId reads that argument
     * back and fails without it.
     */
    companion object {

        private const val ARGS_POST_ID = "args_article_id"

        fun getInstance(articleID: String): PostDetailFragment {
            return PostDetailFragment().apply {
                arguments = Bundle().apply {
                    putString(ARGS_POST_ID, articleID)
                }
            }
        }
    }


}
