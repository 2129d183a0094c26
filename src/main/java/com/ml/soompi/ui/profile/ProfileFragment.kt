/*
 * Shows the signed-in user's profile tab, or a login prompt when no user is signed in. The
 * injected presenter is bound in onViewCreated and then drives the screen through the View
 * callbacks. Those callbacks switch between the two states, fill a honeycomb grid of followed fan
 * clubs, and open other screens. In the signed-in state, Glide loads the avatar and the cover, and
 * the cover bitmap is blurred in an Rx stream into the info card's background. The description
 * toggles between two ConstraintSets with an animated transition, and isExpanded records which set
 * is applied.
 */
package com.ml.soompi.ui.profile

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator

import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.appbar.AppBarLayout
import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.bean.FeedType
import com.dalvovex.domain.bean.UserProfile
import com.ml.soompi.R
import com.ml.soompi.blurring.Blur
import com.ml.soompi.extension.formattedNumber
import com.ml.soompi.glide.GlideApp
import com.ml.soompi.glide.ImageType
import com.ml.soompi.model.FanClubType
import com.ml.soompi.model.PresenterViewData
import com.ml.soompi.ui.adapter.IdolNameOnAdapter
import com.ml.soompi.ui.decorator.ItemOffsetDecorator
import com.ml.soompi.ui.explore.ExploreActivity
import com.ml.soompi.ui.fanclub.FanClubActivity
import com.ml.soompi.ui.fanclubList.FanClubListActivity
import com.ml.soompi.ui.login.LoginActivity
import com.ml.soompi.ui.setting.SettingBottomDialog
import com.ml.soompi.ui.widget.honeycomb.HoneycombLayoutManager
import com.selraro.vikilitics.ktgen.Analytics
import com.selraro.vikilitics.ktgen.enum_.ClickWhatEnum
import com.selraro.vikilitics.ktgen.enum_.SvWhatEnum

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.fragment_profile.*

import org.koin.android.ext.android.inject

import timber.log.Timber

class ProfileFragment : Fragment(), ProfileContract.View {

    /**
     * True while constraintSetAlt is applied. Only expandCard and contractCard change it, and the
     * description click handler reads it to choose between them.
     */
    private var isExpanded = false

    /**
     * Lazy because requireContext() throws before the fragment is attached. Cloned from the
     * expanded include layout and applied only by expandCard.
     */
    private val constraintSetAlt by lazy {
        ConstraintSet().apply {
            clone(requireContext(), R.layout.include_upper_profile_expand)
        }
    }
    /**
     * Collapsed layout, applied by contractCard to return the card to its normal state.
     */
    private val constraintSetMain by lazy {
        ConstraintSet().apply {
            clone(requireContext(), R.layout.include_upper_profile)
        }
    }
    /**
     * Assigned in onCreateOptionsMenu; onOptionsItemSelected reads it, so that method depends on
     * the menu having been created first.
     */
    private lateinit var settingMenuItem: MenuItem

    private val profilePresenter: ProfileContract.Presenter by inject()
    private val analytics: Analytics by inject()


    /**
     * Holds the blur subscriptions started in showLoggedInState; disposed in onDestroy, after
     * which any Disposable added to it is disposed at once.
     */
    private val compositeDisposable = CompositeDisposable()

    companion object {
        fun newInstance(): ProfileFragment {
            return ProfileFragment()
        }
    }

    /**
     * Lazy so the presenter's click handler is fetched on first use, which happens in
     * onViewCreated.
     */
    private val idolNameOnAdapter by lazy {
        IdolNameOnAdapter(profilePresenter.getFanClubClickHandler())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the settings item never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers this fragment with the presenter, which then calls the View methods below.
        profilePresenter.takeView(PresenterViewData(this, this))

        rvFollowingIdols.layoutManager = HoneycombLayoutManager(3)
        rvFollowingIdols.itemAnimator = null
        // The same space_hive_vertical offset is applied to all four sides of every item.
        rvFollowingIdols.addItemDecoration(ItemOffsetDecorator(resources.getDimensionPixelSize(R.dimen.space_hive_vertical).let {
            Rect(it,it,it,it)
        }))
        rvFollowingIdols.adapter = idolNameOnAdapter
        // The grid sits inside nsw, so nsw handles the scrolling rather than the list.
        rvFollowingIdols.isNestedScrollingEnabled = false

        // Kept disabled until showLoggedInState enables them from the counts.
        bookmarkClickArea.isEnabled = false
        reactedClickArea.isEnabled = false
    }

    /**
     * Collapses the card with a 100 ms linear transition. It also caps the description at 2 lines,
     * which is the line count the click handler tests before expanding.
     */
    private fun contractCard(){
        val transition: TransitionSet = AutoTransition().apply {
            setDuration(100)
            setInterpolator(LinearInterpolator())
        }

        rootProfile.let {
            // Must run before the constraint, padding and visibility changes so that it captures
            // the start state and animates those changes.
            TransitionManager.beginDelayedTransition(it, transition)
            constraintSetMain.applyTo(rootConstraint)
            tvProfileDescription.maxLines = 2
            profileContent.setPaddingRelative(profileContent.paddingStart, 0, profileContent.paddingEnd, 0)
            ivEdit.visibility = View.VISIBLE
            outerDim.visibility = View.GONE
            cardForShadowAfterBlurBg.visibility = View.VISIBLE
            this.isExpanded = false
        }
    }

    private fun expandCard(){
        rootProfile.let {
            // Uses the default AutoTransition, unlike the fixed 100 ms linear one used in
            // contractCard.
            TransitionManager.beginDelayedTransition(it)
            constraintSetAlt.applyTo(rootConstraint)
            // Lifts the line limit so the whole description shows.
            tvProfileDescription.maxLines = Int.MAX_VALUE
            val paddingVertical = resources.getDimensionPixelOffset(R.dimen.profile_expand_padding)
            // Twice profile_expand_padding above and below; for example, a 12 px dimension gives
            // 24 px on each side.
            profileContent.setPaddingRelative(profileContent.paddingStart, paddingVertical*2, profileContent.paddingEnd, paddingVertical*2)
            ivEdit.visibility = View.GONE
            outerDim.visibility = View.VISIBLE
            // INVISIBLE rather than GONE, so the card keeps its space in the layout.
            cardForShadowAfterBlurBg.visibility = View.INVISIBLE
            this.isExpanded = true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_profile, menu)
        settingMenuItem = menu.findItem(R.id.setting_menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            settingMenuItem.itemId -> {
                analytics.sendClickEvent(null, SvWhatEnum.ME_TAB_PAGE, ClickWhatEnum.SETTINGS_CLICK)
                // Shown through childFragmentManager, so the dialog belongs to this fragment.
                SettingBottomDialog().show(childFragmentManager, null)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Fills the header from userProfile, wires every click target, and enables scrolling. It can
     * run again on refresh, replacing the listeners set before.
     */
    override fun showLoggedInState(userProfile: UserProfile) {
        loggedInProfileGroup.visibility = View.VISIBLE
        btnLogin.visibility = View.GONE
        rvFollowingIdols.visibility = View.VISIBLE

        tvProfileName.text = userProfile.displayName
        tvProfileDescription.text = userProfile.description
        ivEdit.visibility = View.VISIBLE

        GlideApp.with(this)
            .asBitmap()
            .load(ImageType.Profile(userProfile.images.profile.url))
            .placeholder(
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.profile_placeholder
                )
            )
            .into(ivProfile)

        // Loads the cover into ivBanner; the listener also sends the same bitmap through Blur to
        // build the info card's background.
        GlideApp.with(this)
                .asBitmap()
                .load(ImageType.Full(userProfile.images.cover.url))
                .listener(object : RequestListener<Bitmap> {
                    override fun onResourceReady(bitmap: Bitmap?,
                                                 model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        bitmap?.also {
                            // Size and position are read when the bitmap arrives, so they reflect
                            // the card's layout at that moment.
                            val width = profileInfoCard.width
                            val height = profileInfoCard.height
                            val x = profileInfoCard.left
                            val y = profileInfoCard.top
                            // Slashes become dashes, for example a/b/c.jpg becomes a-b-c.jpg, so
                            // the key contains no slash.
                            val cacheKey = userProfile.images.cover.url.replace("/", "-")
                            // Disposed with the fragment, so a blur that ends after it is gone
                            // touches no view.
                            compositeDisposable.add(Blur(bitmap,
                                width,
                                height,
                                x,
                                y,
                                4,
                                10F,
                                cacheKey,
                                requireContext().applicationContext).blurBitmap()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    // Runs on the main thread because of observeOn, so it can set
                                    // the view's background.
                                    profileInfoCard.background = BitmapDrawable(resources, it)
                                }, {
                                    Timber.e(it)
                                }))
                        }
                        // Returning false lets Glide still put the bitmap into ivBanner.
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?,
                                              model: Any?,
                                              target: Target<Bitmap>?,
                                              isFirstResource: Boolean): Boolean {
                        // Returning false leaves failure handling to Glide.
                        return false
                    }

                })
                .into(ivBanner)



        tvReactedCount.text = resources.formattedNumber(userProfile.reactedCount)
        tvBookmarkedCount.text = resources.formattedNumber(userProfile.bookmarkedCount)

        // The edit icon, the avatar and the banner all send the same click event and open the same
        // edit screen.
        ivEdit.setOnClickListener {
            analytics.sendClickEvent(null, SvWhatEnum.ME_TAB_PAGE, ClickWhatEnum.EDIT_PROFILE_CLICK)
            startActivity(EditProfileActivity.getIntent(requireActivity()))
        }

        ivProfile.setOnClickListener {
            analytics.sendClickEvent(null, SvWhatEnum.ME_TAB_PAGE, ClickWhatEnum.EDIT_PROFILE_CLICK)
            startActivity(EditProfileActivity.getIntent(requireActivity()))
        }

        ivBanner.setOnClickListener {
            analytics.sendClickEvent(null, SvWhatEnum.ME_TAB_PAGE, ClickWhatEnum.EDIT_PROFILE_CLICK)
            startActivity(EditProfileActivity.getIntent(requireActivity()))
        }

        // Consumes clicks on the card so they don't reach the views behind it
        profileInfoCard.setOnClickListener {

        }

        bookmarkClickArea.setOnClickListener {
            profilePresenter.getBookmarkedPostClickHandler().invoke()
        }

        reactedClickArea.setOnClickListener {
            profilePresenter.getReactedPostClickHandler().invoke()
        }

        // With a count of 0 the area stays disabled, so an empty list cannot be opened; for
        // example, bookmarkedCount 0 leaves bookmarkClickArea off.
        bookmarkClickArea.isEnabled = userProfile.bookmarkedCount > 0
        reactedClickArea.isEnabled = userProfile.reactedCount > 0

        tvHeader.visibility = View.VISIBLE
        tvProfileDescription.setOnClickListener {

            // While expanded, any tap collapses the card; while collapsed, the card expands only
            // if the text does not fit.
            if(isExpanded){
                contractCard()
            } else {
                // Only expand when the collapsed description is actually ellipsized
                if (tvProfileDescription.layout.lineCount >= 2) {
                    // A nonzero ellipsis count on the last line means text was cut off. For
                    // example, a 2-line layout whose second line ends in an ellipsis expands,
                    // while a short description that fits does nothing.
                    if (tvProfileDescription.layout.getEllipsisCount(tvProfileDescription.layout.lineCount-1) != 0) {
                        expandCard()
                    }
                }
            }

        }

        // Tapping the dim layer shown while expanded collapses the card again.
        innerDim.setOnClickListener {
            contractCard()
        }

        tvProfileName.apply {
            // Width left for the name: content width minus both paddings minus the edit icon, then
            // minus keyline_8. For example, 1000 − 32 − 32 − 96 − 32 gives 808 px. It uses
            // measuredWidth, so the result is only as current as the last measure pass.
            val maxWidth = profileContent.measuredWidth - profileContent.paddingStart - profileContent.paddingEnd - ivEdit.width
            this.maxWidth = maxWidth - resources.getDimensionPixelOffset(R.dimen.keyline_8)
        }

        toggleScrollingState(true)

    }

    override fun showPostListView(feedType: FeedType.UserFeed, position: Int) {
        startActivity(ExploreActivity.getIntent(requireActivity(),
                                                feedType,
                                                position))
    }

    /**
     * Replaces the profile with the login message, hides the signed-in views and the grid, and
     * turns scrolling off.
     */
    override fun showNonLoggedInState() {
        btnLogin.visibility = View.VISIBLE
        loggedInProfileGroup.visibility = View.GONE
        rvFollowingIdols.visibility = View.GONE

        tvProfileName.text = getString(R.string.login_message_title)
        tvProfileDescription.text = getString(R.string.login_message_desc)
        ivEdit.visibility = View.GONE

        // Starts a new request into ivProfile, showing the placeholder drawable in place of any
        // earlier avatar.
        GlideApp.with(this)
            .asBitmap()
            .load("")
            .placeholder(
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.profile_placeholder
                )
            )
            .into(ivProfile)

        btnLogin.setOnClickListener {
            analytics.sendClickEvent(null, SvWhatEnum.ME_TAB_PAGE, ClickWhatEnum.LOG_IN_CLICK)
            startActivity(Intent(requireActivity(), LoginActivity::class.java))
        }

        tvHeader.visibility = View.GONE

        toggleScrollingState(false)

    }

    /**
     * Installs a new AppBarLayout.Behavior on each call, whose drag callback returns enabled. When
     * enabled is false, the user cannot drag the app bar and nsw stops nested scrolling. The cast
     * requires the app bar to sit in a CoordinatorLayout, and nothing changes if it has no layout
     * params.
     */
    private fun toggleScrollingState(enabled: Boolean){
        if(appBarLayout.layoutParams != null) {
            Timber.d("onViewCreated : setting appbar behaviour")
            val layoutParams =
                appBarLayout.layoutParams as CoordinatorLayout.LayoutParams
            val appBarLayoutBehaviour = AppBarLayout.Behavior()
            appBarLayoutBehaviour.setDragCallback(object :
                AppBarLayout.Behavior.DragCallback() {
                override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                    return enabled
                }
            })
            layoutParams.behavior = appBarLayoutBehaviour

            nsw.isNestedScrollingEnabled = enabled
        }
    }

    override fun showFanClubDetail(fanClub: FanClub) {
        startActivity(FanClubActivity.getIntent(requireContext(), fanClub.id, fanClub.name))
    }

    override fun showAllIdols(type: FanClubType) {
        startActivity(FanClubListActivity.getIntent(requireContext(), type))
    }

    /**
     * Hands the followed fan clubs to the adapter backing rvFollowingIdols.
     */
    override fun showFollowedIdols(followedIdols: List<FanClub>) {
        idolNameOnAdapter.submitList(followedIdols)
    }

    override fun hideIdolsSection() {
        // Hides the whole nsw scroll container, not only the grid.
        nsw.visibility = View.GONE
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }

    /**
     * Called only when a fragment transaction shows or hides this fragment; each time it becomes
     * visible again, the presenter reloads.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden) {
            profilePresenter.refresh()
        }
    }

}
