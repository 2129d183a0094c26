/*
 * Shows a feed screen whose title and content come from the FeedType carried in the launch
 * intent's extras. getIntent packs the feed as a bundle plus an article count, and onCreate reads
 * both back to set a badged title. onCreate also pads the toolbar below the status bar and adds a
 * FeedFragment on first creation only. onStart sends a screen-view analytics event when the feed
 * is a user feed.
 */
package com.ml.soompi.ui.explore

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.dalvovex.domain.bean.FeedType
import com.dalvovex.domain.bean.TopicType
import com.dalvovex.domain.bean.UserPostsType
import com.ml.soompi.R
import com.ml.soompi.extension.appendBadgeCount
import com.ml.soompi.extension.exhaustive
import com.ml.soompi.extension.toBundle
import com.ml.soompi.extension.toFeedType
import com.ml.soompi.ui.base.BaseActivity
import com.ml.soompi.ui.feed.FeedFragment
import com.selraro.vikilitics.ktgen.Analytics
import com.selraro.vikilitics.ktgen.enum_.SvWhatEnum
import kotlinx.android.synthetic.main.activity_explore.*
import org.koin.android.ext.android.inject

class ExploreActivity : BaseActivity() {

    private val analytics: Analytics by inject()

    @Suppress("WHEN_ENUM_CAN_BE_NULL_IN_JAVA")
    override fun onStart() {
        super.onStart()
        // The extras must come from getIntent, since the !! throws when the activity starts
        // without any; this runs on every start, so returning from the background sends the event
        // again.
        val feedType = intent.extras!!.toFeedType()
        if (feedType is FeedType.UserFeed) {
            // Each UserPostsType maps to exactly one screen-view value, and the suppression above
            // covers a null arriving here from Java.
            val what = when (feedType.type) {
                UserPostsType.Bookmarked -> SvWhatEnum.BOOKMARKED_LIST_PAGE
                UserPostsType.Reacted -> SvWhatEnum.REACTION_LIST_PAGE
            }
            analytics.sendSvEvent(what)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explore)

        // Lets content draw behind the status bar; the insets listener below moves the toolbar
        // back down.
        root.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val feedType = intent.extras!!.toFeedType()
        when (feedType) {
            // The main feed is not shown on this screen, so launching with it crashes here.
            FeedType.MainFeed -> throw UnsupportedOperationException()
            is FeedType.ExploreFeed -> {
                // The count defaults to 0 when the extra is missing.
                title = feedType.name.appendBadgeCount(this, intent.getIntExtra(ARGS_COUNT, 0))
                // An undefined topic closes the screen right after the title is set, before the
                // insets listener and the fragment are set up.
                if (feedType.topicType == TopicType.undefined) {
                    finish()
                    return
                } else Unit
            }
            is FeedType.UserFeed -> {
                title =
                    feedType.type.name.appendBadgeCount(this, intent.getIntExtra(ARGS_COUNT, 0))
            }
        }.exhaustive


        root.setOnApplyWindowInsetsListener { _, insets ->
            toolbar.apply {
                val toolbarLayoutParams = layoutParams as CollapsingToolbarLayout.LayoutParams
                // The top margin equals the status-bar inset, so a 24px inset gives a 24px margin
                // and puts the toolbar just below the status bar.
                toolbarLayoutParams.topMargin = insets.systemWindowInsetTop
                // Reassigning layoutParams requests a new layout so the changed margin takes
                // effect.
                layoutParams = toolbarLayoutParams
            }

            // Consuming the insets stops them from also being applied to child views.
            insets.consumeSystemWindowInsets()
        }

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                add(container.id, FeedFragment.getInstance(feedType = feedType))
                commit()
            }
        }
    }

    companion object {
        private const val ARGS_COUNT = "ARGS_COUNT"

        fun getIntent(context: Context, feed: FeedType, articlesCount: Int = 0): Intent {
            return Intent(context, ExploreActivity::class.java).apply {
                putExtras(feed.toBundle())
                putExtra(ARGS_COUNT, articlesCount)
            }
        }
    }
}
