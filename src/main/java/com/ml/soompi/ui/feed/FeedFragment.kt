/*
 * Displays a feed of entries in a RecyclerView and acts as the view for a presenter taken from
 * Koin, which pushes data, loading and error states back through the FeedContract.View calls. The
 * arguments built by getInstance carry a bottom-nav item id and a feed type. The feed type decides
 * whether pull-to-refresh is allowed and is handed to the presenter in onActivityCreated, after
 * onViewCreated has set up the list and refresh layout that its callbacks use. Scrolling switches
 * the nav item icon between home and up and asks for further pages. A RESULT_OK return from the
 * post pager stores a position that the next submitted list scrolls to.
 */
package com.ml.soompi.ui.feed

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.AppBarLayout
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.dalvovex.domain.bean.FeedEntry
import com.dalvovex.domain.bean.FeedType
import com.dalvovex.domain.bean.Topic
import com.ml.soompi.R
import com.ml.soompi.extension.getSafeFont
import com.ml.soompi.extension.offsetTopBy
import com.ml.soompi.extension.share
import com.ml.soompi.extension.sort
import com.ml.soompi.extension.toBundle
import com.ml.soompi.extension.toFeedType
import com.ml.soompi.model.PresenterViewData
import com.ml.soompi.ui.adapter.FeedAdapter
import com.ml.soompi.ui.base.NavigationReSelected
import com.ml.soompi.ui.comment.main.CommentActivity
import com.ml.soompi.ui.decorator.ItemOffsetDecorator
import com.ml.soompi.ui.explore.ExploreActivity
import com.ml.soompi.ui.fanclub.FanClubActivity
import com.ml.soompi.ui.login.LoginActivity
import com.ml.soompi.ui.main.MainActivity
import com.ml.soompi.ui.post.PostPagerActivity
import com.ml.soompi.ui.widget.ErrorView
import kotlinx.android.synthetic.main.fragment_feed.view.*
import org.koin.android.ext.android.getKoin
import timber.log.Timber

/**
 * Handles retry taps from ErrorView, the presenter's view callbacks and reselection of its
 * bottom-nav item.
 */
class FeedFragment : Fragment(),

        ErrorView.RetryClickListener, FeedContract.View, NavigationReSelected {

    /**
     * Does nothing once detached from an activity; otherwise shows a short toast whose message
     * TextView, if the toast has one, gets the font from getSafeFont.
     */
    override fun promptForLikeFailed() {
        activity?.let { activity ->
            Toast.makeText(activity, R.string.offline_action_error, Toast.LENGTH_SHORT).also {
                (it.view?.findViewById<View>(android.R.id.message) as? TextView)?.apply {
                    typeface = activity.getSafeFont(R.font.lato)
                }
            }.show()
        }
    }

    override fun toggleLoadingMore(loading: Boolean) {
    }

    /**
     * isSynced false means a scroll to position is still pending; onActivityResult sets it and
     * showFeedData consumes it.
     */
    data class PositionInfo(var isSynced: Boolean,
                            var position: Int)

    /**
     * When a refresh is running or items are already listed, the error only shows as a toast and
     * the list stays; the full-screen error view is used only for an empty list.
     */
    override fun showError() {
        if (requireView().srl.isRefreshing || feedAdapter.itemCount > 0) {
            requireActivity().let { activity ->
                Toast.makeText(activity, R.string.offline_feed_error, Toast.LENGTH_SHORT).also {
                    (it.view?.findViewById<View>(android.R.id.message) as? TextView)?.apply {
                        typeface = activity.getSafeFont(R.font.lato)
                    }
                }.show()
            }
            requireView().srl.isRefreshing = false
            return
        }

        /**
         * A ViewStub inflates once, so the inflated view is kept and reused for later errors on
         * the same fragment view.
         */
        if (errorView == null) {
            errorView = (requireView().findViewById<ViewStub>(R.id.errorStub).inflate() as ErrorView).apply {
                setContents(getString(R.string.default_error_message),
                        getString(R.string.default_retry),
                        ContextCompat.getDrawable(context, R.drawable.ic_home))
                setRetryClickListener(this@FeedFragment)
                this.offsetTopBy(activity?.findViewById<BottomNavigationViewEx>(R.id.bottomNav))
            }
        }

        (activity as? FeedFragment.OnRetry)?.onRetryDone(false)
        /**
         * Non-null here because the block above assigns it when it was null.
         */
        errorView!!.visibility = View.VISIBLE
    }

    /**
     * Optional for the host activity: onRetryClick fires on a retry tap, onRetryDone(false) when
     * an error is shown and onRetryDone(true) on the first data after a retry.
     */
    interface OnRetry {
        fun onRetryClick()
        fun onRetryDone(success: Boolean)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feed, container, false)
    }

    /**
     * Null until the first full-screen error; onDestroyView clears it again.
     */
    private var errorView: ErrorView? = null

    /**
     * Resolved from Koin on first access, so a fresh presenter instance depends on how Koin
     * declares it.
     */
    internal val feedPresenter: FeedContract.Presenter by lazy {
        getKoin().get<FeedContract.Presenter>()
    }

    /**
     * Created on first use with the presenter and the presenter's click handler.
     */
    private val feedAdapter by lazy {
        FeedAdapter(feedPresenter, feedPresenter.feedItemClicked)
    }

    /**
     * Starts synced, so the first data load does not scroll anywhere.
     */
    private val positionInfo = PositionInfo(true, 0)

    internal var feedMenu: MenuItem? = null

    /**
     * Set by retry and cleared in showFeedData, so only the first data shown after a retry reports
     * success to the host.
     */
    private var isRetrying = false

    /**
     * True while the nav item is meant to show the up icon; the scroll listener and showHomeIcon
     * flip it.
     */
    internal var isShowingUp = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The nav menu item is only looked up when the host is MainActivity; a missing argument
        // gives id 0.
        if (activity is MainActivity)
            (arguments?.getInt("ARGS_NAV_ICON") ?: 0).let {
                    feedMenu = (activity as MainActivity).getBottomNavMenuItem(it)
            }
        view.findViewById<LottieAnimationView>(R.id.lav).offsetTopBy(activity?.findViewById<BottomNavigationViewEx>(R.id.bottomNav))
        view.rv.apply {
            val linearLayoutManager = LinearLayoutManager(requireActivity())
            layoutManager = linearLayoutManager
            addItemDecoration(ItemOffsetDecorator(Rect(
                    resources.getDimensionPixelOffset(R.dimen.keyline_8),
                    resources.getDimensionPixelOffset(R.dimen.feed_item_margin_top),
                    resources.getDimensionPixelOffset(R.dimen.keyline_8),
                    resources.getDimensionPixelOffset(R.dimen.feed_item_margin_top))))

            itemAnimator = null
            adapter = feedAdapter
            setHasFixedSize(true)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // The gap at position 1 keeps the icon from flipping back and forth: with the
                    // home icon showing, first visible 3 switches to up, returning to 0 switches
                    // back to home, and 1 changes neither.
                    if (linearLayoutManager.findFirstVisibleItemPosition() < 1 && isShowingUp) {
                        showHomeIcon()
                    } else if ((!isShowingUp) && linearLayoutManager.findFirstVisibleItemPosition() > 1) {
                        isShowingUp = true
                        feedMenu?.let {
                            it.setIcon(R.drawable.ic_up)
                            Timber.d("Changing the feed icon to up")
                        }
                    }
                    // Load the next page when close to the end of the list
                    requireView().rv.adapter?.let {
                        // Fires on every scroll state change; for example with 20 items and last
                        // visible position 16, 20 - 16 = 4 triggers loadNextPage.
                        if (it.itemCount != 0 && it.itemCount - linearLayoutManager.findLastVisibleItemPosition() <= 4) {
                            feedPresenter.loadNextPage()
                        }
                    }
                }
            }
            )
        }

        requireView().srl.setOnRefreshListener {
            feedPresenter.refresh()
        }
        // A UserFeed gets no pull-to-refresh; any other feed type, or none in the arguments, gets
        // it.
        enablePullToRefresh(
                arguments?.toFeedType()?.let {
                    it !is FeedType.UserFeed
                } ?: true
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The feed type defaults to MainFeed when the arguments hold none.
        feedPresenter.takeView(PresenterViewData(this, this, mapOf("feedType" to (arguments?.toFeedType() ?: FeedType.MainFeed))))
    }

    /**
     * Changes the format of icon to up->home
     */
    internal fun showHomeIcon() {
        Timber.d("CHanging the feed icon to home")
        feedMenu?.setIcon(R.drawable.ic_home)
        isShowingUp = false
    }

    /**
     * Reselecting the nav item scrolls to the top and resets the icon to home.
     */
    override fun navigationRequestedAgain() {
        goToTop()
        showHomeIcon()
    }

    override fun showFeedData(feedList: List<FeedEntry>) {
        if (isRetrying) {
            (activity as? FeedFragment.OnRetry)?.onRetryDone(true)
        }
        errorView?.visibility = View.GONE
        // After returning from the post pager, the list jumps to the pager's last item once the
        // new data is in: the commit callback runs when the adapter holds the submitted list.
        feedAdapter.submitList(feedList) {
            if (!positionInfo.isSynced) {
                positionInfo.apply {
                    isSynced = true
                    // Posting defers the scroll until the RecyclerView has handled the new list,
                    // so the target position exists.
                    requireView().rv.post {
                        requireView().rv.scrollToPosition(position)
                    }
                }
            }
        }
        requireView().srl.isRefreshing = false
        isRetrying = false
    }

    override fun showPostDetail(feedEntry: FeedEntry, position: Int, feedType: FeedType) {
        requireActivity().also {
            // Request code 4 is the one onActivityResult checks to restore the position.
            startActivityForResult(PostPagerActivity.getIntentForFeed(it, position, feedType), 4)
        }

    }

    override fun showTagDetail(association: Topic, position: Int) {
        requireActivity().also {
            // The explore screen gets a feed built from the topic's id, name, type and sort.
            startActivity(ExploreActivity.getIntent(it, FeedType.ExploreFeed(association.id,
                    association.name,
                    association.type,
                    association.sort())))
        }
    }

    override fun showFanClub(association: Topic) {
        requireActivity().also {
            startActivity(FanClubActivity.getIntent(it, association.id, association.name))
        }

    }

    override fun requestLogin() {
        startActivity(Intent(requireActivity(), LoginActivity::class.java))
    }

    override fun toggleLoading(loading: Boolean) {
        // While the pull-to-refresh spinner runs, the full-screen animation is neither shown nor
        // hidden.
        if (requireView().srl.isRefreshing) return

        if (loading) {
            errorView?.visibility = View.GONE
            requireView().lav.apply {
                visibility = View.VISIBLE
                playAnimation()
            }
            // Pull-to-refresh is off while the animation plays and restored afterwards with the
            // same feed-type rule as onViewCreated.
            enablePullToRefresh(false)
        } else {
            requireView().lav.apply {
                cancelAnimation()
                visibility = View.GONE
            }
            enablePullToRefresh(arguments?.toFeedType()?.let {
                it !is FeedType.UserFeed
            } ?: true)
        }
    }

    override fun retry() {
        // The presenter reloads, the host hears of the tap, and the flag lets showFeedData report
        // success.
        feedPresenter.retry()
        (activity as? OnRetry)?.onRetryClick()
        isRetrying = true
    }

    override fun share(shareContent: String) {
        shareContent.share(requireActivity())
    }

    override fun goToTop() {
        requireView().rv.scrollToPosition(0)
        // The app bar, if the host has one, expands with animation so the top of the list is fully
        // visible.
        activity?.findViewById<AppBarLayout>(R.id.appBar)?.apply {
            setExpanded(true, true)
        }
    }

    override fun showCommentSection(feedEntry: FeedEntry) {
        startActivity(CommentActivity.getIntent(requireActivity(), feedEntry.id))
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            // Hiding resets the icon and flag just as showHomeIcon does, so the up icon is not
            // left on a hidden feed.
            feedMenu?.setIcon(R.drawable.ic_home)
            isShowingUp = false
        }
        super.onHiddenChanged(hidden)
    }

    private fun enablePullToRefresh(enabled: Boolean) {
        requireView().srl.isEnabled = enabled
    }


    override fun onDestroyView() {
        // Removes the scroll listener that calls requireView, which would throw once the view is
        // gone.
        requireView().rv.clearOnScrollListeners()
        // The next view inflates its own stub, so the error view of this one is not kept.
        errorView = null
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without an extra, the position falls back to the current last visible item; with null
        // data the old position is kept but still marked for scrolling.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            positionInfo.apply {
                isSynced = false
                data?.let {
                    position = it.getIntExtra("extra_pager_item", (requireView().rv.layoutManager as LinearLayoutManager).findLastVisibleItemPosition())
                }
            }
        }
    }

    companion object {
        /**
         * Both values go into the arguments, which onViewCreated, onActivityCreated and
         * toggleLoading read back.
         */
        fun getInstance(@IdRes navIcon: Int = 0, feedType: FeedType = FeedType.MainFeed) = FeedFragment().apply {
            this.arguments = Bundle().apply {
                putInt("ARGS_NAV_ICON", navIcon)
                putAll(feedType.toBundle())
            }
        }
    }

}
