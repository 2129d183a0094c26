/*
 * Shows one fan club: a collapsing header with name, banner, hexagon profile image, description,
 * follower count and follow/share buttons, above a feed fragment. onCreate takes the club id from
 * the extras and the slug from a VIEW intent's URI, adds the feed once, and hands both values to
 * the presenter through takeView. The presenter then drives the screen through the contract
 * callbacks, mainly showContent, followFailed and requestLogin. An app bar offset listener swaps
 * the header buttons for toolbar copies and switches the title and up-icon tint as the header
 * collapses. isFeedRendered survives recreation so the feed fragment is added only once.
 */
package com.ml.soompi.ui.fanclub

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.bean.FeedType
import com.dalvovex.domain.bean.TopicType
import com.ml.soompi.R
import com.ml.soompi.extension.formattedNumber
import com.ml.soompi.extension.getSafeFont
import com.ml.soompi.extension.share
import com.ml.soompi.extension.toLightVisibility
import com.ml.soompi.glide.GlideApp
import com.ml.soompi.glide.HexagonTarget
import com.ml.soompi.glide.ImageType
import com.ml.soompi.model.FanClubFullBio
import com.ml.soompi.model.PresenterViewData
import com.ml.soompi.ui.base.BaseActivity
import com.ml.soompi.ui.feed.FeedFragment
import com.ml.soompi.ui.login.LoginActivity
import com.ml.soompi.ui.widget.IconButton
import com.ml.soompi.ui.widget.TransitionSupportUpIcon
import com.selraro.vikilitics.ktgen.Analytics
import com.selraro.vikilitics.ktgen.enum_.ClickWhatEnum
import com.selraro.vikilitics.ktgen.enum_.SvWhatEnum

import kotlinx.android.synthetic.main.activity_fanclub.*

import org.koin.android.ext.android.inject

import timber.log.Timber

class FanClubActivity : BaseActivity(), FanClubContract.View, FeedFragment.OnRetry {

    companion object {

        private const val EXTRA_FAN_CLUB_ID = "extra_fan_club_id"
        private const val EXTRA_FAN_CLUB_NAME = "extra_fan_club_name"
        private const val STATE_FEED_RENDERED = "state_feed_rendered"

        /**
         * Builds the intent for the normal entry path, which carries the club id and name as
         * extras; a deep link arrives without these extras and relies on its URI slug instead.
         */
        fun getIntent(context: Context, fanClubId: String, fanClubName: String): Intent {
            return Intent(context, FanClubActivity::class.java).apply {
                putExtra(EXTRA_FAN_CLUB_ID, fanClubId)
                putExtra(EXTRA_FAN_CLUB_NAME, fanClubName)
            }
        }
    }

    /**
     * Set once showFeed commits the fragment, saved and restored through the instance state, and
     * checked before every later showFeed call.
     */
    private var isFeedRendered = false

    /**
     * Records which side of the collapse threshold the toolbar was last styled for, so the title
     * and tint change only when the threshold is crossed, not on every offset event.
     */
    private var isTabHasUpdatedToBlackTint = false

    private val analytics by inject<Analytics>()

    private val presenter by inject<FanClubContract.Presenter>()

    /**
     * Empty when the extra is absent; it labels tvName until showContent replaces it, and becomes
     * the toolbar title once the header collapses.
     */
    private val fanClubName by lazy {
        intent?.getStringExtra(EXTRA_FAN_CLUB_NAME) ?: ""
    }

    private val toolbarUpIcon by lazy {
        TransitionSupportUpIcon(this)
    }

    /**
     * Filled by showContent and read only by the share listener.
     */
    private var fanClubSlug = ""

    private val offsetChangedListener = object : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
            val btnFollow = findViewById<IconButton>(R.id.btnFollow)

            // verticalOffset is 0 when expanded and grows negative while collapsing, so
            // btnFollow.y + verticalOffset is the button's current top; with y = 300 and a toolbar
            // button top of 40, the toolbar copies appear once the offset reaches -260.
            val isFollowButtonToolbarVisible =
                btnFollow.y + verticalOffset <= btnFollowToolbar.top

            btnFollowToolbar.visibility = isFollowButtonToolbarVisible.toLightVisibility()
            btnFollow.visibility = (!isFollowButtonToolbarVisible).toLightVisibility()

            btnShareToolbar.visibility = isFollowButtonToolbarVisible.toLightVisibility()

            btnShare.visibility = (!isFollowButtonToolbarVisible).toLightVisibility()

            val collapsingToolbarLayout = findViewById<CollapsingToolbarLayout>(R.id.ctl)

            // True when the visible header height falls below the scrim trigger; with height 600
            // and trigger 200, an offset of -401 leaves 199 and takes this branch.
            val (iStartColor, iEndColor) = if (collapsingToolbarLayout.height + verticalOffset <
                collapsingToolbarLayout.scrimVisibleHeightTrigger) {

                // reached the action bar, color should be white
                val startColor = ContextCompat.getColor(this@FanClubActivity, R.color.pale_grey)
                val endColor = ContextCompat.getColor(this@FanClubActivity, R.color.white)
                // Returns from onOffsetChanged itself, so nothing below runs while the state is
                // unchanged.
                if (isTabHasUpdatedToBlackTint) {
                    return
                }

                toolbar.title = fanClubName
                isTabHasUpdatedToBlackTint = true
                toolbarUpIcon.tint()
                Pair(startColor, endColor)
            } else {
                val startColor = ContextCompat.getColor(this@FanClubActivity, R.color.white)
                val endColor = ContextCompat.getColor(this@FanClubActivity, R.color.pale_grey)
                if (!isTabHasUpdatedToBlackTint) {
                    return
                }
                toolbar.title = ""
                isTabHasUpdatedToBlackTint = false
                toolbarUpIcon.tintToOriginal()
                Pair(startColor, endColor)
            }

            ValueAnimator.ofObject(ArgbEvaluator(), iStartColor, iEndColor).apply {
                duration = 450
                interpolator = if (isTabHasUpdatedToBlackTint) {
                    FastOutLinearInInterpolator()
                } else {
                    LinearOutSlowInInterpolator()
                }
                start()
            }
        }
    }

    /**
     * Reads the FanClub that showContent stored in the clicked view's tag; a null tag does
     * nothing, and an empty knownAs list yields an empty native name.
     */
    private val showBio = View.OnClickListener {
        val content = it.tag as FanClub?
        if (content != null) {
            analytics.sendClickEvent(content.id, SvWhatEnum.FAN_CLUB_PAGE, ClickWhatEnum.FULL_BIO_CLICK)
            startActivity(
                FanClubBioActivity.getIntent(
                    this,
                    FanClubFullBio(
                        name = content.name,
                        knownAs = content.knownAs.firstOrNull() ?: "",
                        descriptionHTML = content.descriptionHTML,
                        coverImage = content.images.cover.url
                    )
                )
            )
            // Must follow startActivity to replace the default transition with a slide up from the
            // bottom.
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.stay)
        }
    }

    private val followFanClub = View.OnClickListener {
        presenter.followClicked()
    }

    /**
     * The slug is HTML-encoded before it goes into the shared URL.
     */
    private val shareFanClub = View.OnClickListener {
        "https://soompi.com/fanclub/${TextUtils.htmlEncode(fanClubSlug)}".share(this)
    }

    override fun followFailed() {
        Toast.makeText(this, R.string.offline_action_error, Toast.LENGTH_SHORT).apply {
            // A null toast view skips the font change.
            view?.findViewById<TextView>(android.R.id.message)?.setTypeface(getSafeFont(R.font.lato))
            show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_fanclub)

        // Restored before showFeed runs, so a recreated activity, whose fragment manager already
        // restores the feed, does not add a second FeedFragment.
        savedInstanceState?.run {
            isFeedRendered = getBoolean(STATE_FEED_RENDERED)
        }

        setupTabs()

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(toolbarUpIcon.backArrowDrawable)

        // infoGroup stays INVISIBLE, which keeps its layout space, until showContent makes it
        // visible.
        crownGroup.visibility = View.GONE
        infoGroup.visibility = View.INVISIBLE

        tvName.text = fanClubName
        btnFollow.setOnClickListener(followFanClub)
        btnFollowToolbar.setOnClickListener(followFanClub)

        btnShare.setOnClickListener(shareFanClub)
        btnShareToolbar.setOnClickListener(shareFanClub)

        // These stay hidden until offsetChangedListener, registered in showContent, picks which
        // button set to show.
        btnFollow.visibility = View.GONE
        btnShare.visibility = View.GONE

        val id = intent?.getStringExtra(EXTRA_FAN_CLUB_ID) ?: ""
        // For a VIEW intent the slug is the second path segment; a path such as /fanclub/abc gives
        // segments ["fanclub", "abc"].
        val slug = if (intent.action == Intent.ACTION_VIEW) {
            intent.data!!.pathSegments[1]
        } else {
            ""
        }

        // A deep link has a blank id, so this does nothing then, and the feed is added later by
        // showContent with the loaded id.
        showFeed(id)

        // The map keys "fanClubId" and "fanClubSlug" are what the presenter receives; one of the
        // two may be empty.
        this.presenter.takeView(
            PresenterViewData(
                this,
                this,
                mapOf(
                    "fanClubId" to id,
                    "fanClubSlug" to slug
                )
            )
        )

        // Puts the fallback hexagon in place until showContent loads the real profile image into
        // the same view.
        GlideApp
            .with(this)
            .asBitmap()
            .load(R.drawable.fallback_hexagon_placeholder)
            .into(HexagonTarget(ivProfile))
    }

    /**
     * Adds the feed only once and only for a non-blank id; both onCreate and showContent call it,
     * and whichever first passes the check commits the fragment.
     */
    private fun showFeed(id: String) {
        if (!isFeedRendered && id.isNotBlank()) {
            val fragmentTransaction = supportFragmentManager.beginTransaction()

            fragmentTransaction.add(
                container.id, FeedFragment.getInstance(
                    feedType = TopicType.fanClub.let { topicType ->
                        FeedType.ExploreFeed(id, topicType = topicType)
                    }
                )
            )

            fragmentTransaction.commit()

            isFeedRendered = true
        }
    }

    /**
     * Starts the banner shimmer and hides tvMore; the shimmer is stopped by the banner image
     * listener in showContent.
     */
    override fun toggleLoading(loading: Boolean) {
        shimmerImageContainer.startShimmerAnimation()
        tvMore.visibility = View.GONE
        Timber.d("toggleLoading")
    }

    override fun showContent(content: FanClub) {
        Timber.d("showContent")

        infoGroup.visibility = View.VISIBLE

        tvName.text = content.name

        fanClubSlug = content.slug

        // With no description, tvMore stays hidden as toggleLoading left it; otherwise both views
        // carry the FanClub in their tag for showBio.
        if (content.descriptionHTML.isEmpty()) {
            etDescription.visibility = View.GONE
        } else {
            etDescription.text = Html.fromHtml(content.descriptionHTML)
            etDescription.setOnClickListener(showBio)
            etDescription.tag = content
            tvMore.visibility = View.VISIBLE
            tvMore.tag = content
            tvMore.setOnClickListener(showBio)
        }

        GlideApp
            .with(this)
            .load(ImageType.Full(content.images.cover.url))
            .placeholder(R.drawable.gradient_purple_brown)
            .error(R.drawable.gradient_purple_brown)
            .listener(object : RequestListener<Drawable> {
                // Returning false lets Glide go on to set the error drawable; both callbacks only
                // stop the shimmer.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    shimmerImageContainer.stopShimmerAnimation()
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any?,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    shimmerImageContainer.stopShimmerAnimation()
                    return false
                }

            })
            .into(ivBanner)

        GlideApp
            .with(this)
            .asBitmap()
            .load(ImageType.Profile(content.images.profile.url))
            .error(R.drawable.fallback_hexagon_placeholder)
            .placeholder(R.drawable.fallback_hexagon_placeholder)
            .into(HexagonTarget(ivProfile))

        tvNativeName.text = content.knownAs.firstOrNull() ?: ""

        // The raw count picks the plural form, and the formatted count fills the text.
        tvFollowCount.text = resources.getQuantityString(
            R.plurals.fanclub_followers, content.followers.count,
            resources.formattedNumber(content.followers.count)
        )

        toggleFollow(content.viewerIsFollowing)

        // Removing before adding keeps a repeated showContent, for example after a retry, from
        // registering the listener twice.
        appBar.removeOnOffsetChangedListener(offsetChangedListener)
        appBar.addOnOffsetChangedListener(offsetChangedListener)

        showFeed(content.id)
    }

    /**
     * Keeps the header and toolbar follow buttons in the same text and selected state.
     */
    private fun toggleFollow(viewerIsFollowing: Boolean) {
        if (viewerIsFollowing) {
            btnFollow.setText(R.string.following)
            btnFollowToolbar.setText(R.string.following)

            btnFollow.isSelected = true
            btnFollowToolbar.isSelected = true
        } else {
            btnFollow.setText(R.string.follow)
            btnFollowToolbar.setText(R.string.follow)

            btnFollow.isSelected = false
            btnFollowToolbar.isSelected = false
        }
    }

    override fun onRetryClick() {
        presenter.retry()
    }

    /**
     * Expands or collapses the app bar at once, without animation.
     */
    override fun onRetryDone(expandAppBar: Boolean) {
        appBar.setExpanded(expandAppBar, false)
    }

    override fun showError(throwable: Throwable) {
        Timber.d("showError")
    }

    override fun requestLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean(STATE_FEED_RENDERED, isFeedRendered)
    }

    private fun setupTabs() {
    }

    /**
     * Collapses the app bar without animation on every result, before super passes the result on.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        appBar.setExpanded(false, false)
        super.onActivityResult(requestCode, resultCode, data)
    }
}
