/*
 * Shows a swipeable pager of articles from one feed, opening at a given index and asking for more
 * articles as the user nears the end. The feed type in the launching intent's extras is passed to
 * the view model, whose feedData live data drives the pager. The first Success builds the adapter
 * and jumps to the starting index, and each later Success swaps in the new id list. Every page
 * selection resets the toolbar, may request the next page, and logs screen-view and
 * swipe-direction analytics. The current position survives recreation through saved state and is
 * handed back to the caller as the result on finish.
 */
package com.ml.soompi.ui.post

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.dalvovex.domain.bean.FeedType
import com.ml.soompi.R
import com.ml.soompi.extension.exhaustive
import com.ml.soompi.extension.isFirst
import com.ml.soompi.extension.toBundle
import com.ml.soompi.extension.toFeedType
import com.ml.soompi.model.action.PostPagerActions
import com.ml.soompi.model.ui.PostPagerUiModel
import com.ml.soompi.ui.base.BaseActivity
import com.ml.soompi.ui.widget.ToolbarTransition
import com.ml.soompi.ui.widget.TransitionSupportUpIcon
import com.ml.soompi.utils.CrashlyticsWrapper
import com.selraro.vikilitics.ktgen.Analytics
import com.selraro.vikilitics.ktgen.enum_.ClickWhatEnum
import com.selraro.vikilitics.ktgen.enum_.SvWhatEnum
import kotlinx.android.synthetic.main.activity_post_pager.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import timber.log.Timber

class PostPagerActivity : BaseActivity(), ToolbarTransition {

    private val preferences: SharedPreferences by inject()
    private val analytics: Analytics by inject()

    /**
     * The toolbar's background is cast here, so the layout must give the toolbar a
     * TransitionDrawable or the first toolbar transition throws a ClassCastException.
     */
    private val toolbarDrawable: TransitionDrawable by lazy {
        (findViewById<ViewGroup>(R.id.toolbar).background as TransitionDrawable)
    }

    /**
     * The extras must carry the feed type written by getIntentForFeed, or the first access to the
     * view model throws on the !! operator.
     */
    private val postPagerViewModel: PostPagerViewModel by viewModel {
        parametersOf(intent.extras!!.toFeedType())
    }

    private val toolbarUpIcon: TransitionSupportUpIcon by lazy {
        TransitionSupportUpIcon(this)
    }

    /**
     * articleIds is a var so that a later Success can replace the list before notifyDataSetChanged
     * is called.
     */
    private class ArticlePagerAdapter(fm: FragmentManager, internal var articleIds: List<String>) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int) = PostDetailFragment.getInstance(articleIds[position])

        override fun getCount() = articleIds.size
    }

    /**
     * Records which end of the toolbar cross-fade is showing, so that each direction runs only
     * once and a second reverse cannot flip the drawable back.
     */
    private var transitionedToEnd: Boolean = false

    /**
     * The page to open when ids first arrive, taken from saved state or from the intent extra.
     */
    private var startingIndex: Int = 0

    private lateinit var articlePagerAdapter: ArticlePagerAdapter

    private val observer = Observer<PostPagerUiModel> {
        it?.run {
            when (this) {
                PostPagerUiModel.Loading -> {
                }
                is PostPagerUiModel.Success -> {
                    // Only the first Success builds the adapter and applies startingIndex, so
                    // pages loaded later never move the user back to the starting page.
                    if (!::articlePagerAdapter.isInitialized) {
                        articlePagerAdapter = ArticlePagerAdapter(supportFragmentManager, ids)
                        viewPager.adapter = articlePagerAdapter
                        // jump to the post the user opened
                        viewPager.currentItem = startingIndex
                        showCoachmark()
                        // Setting item 0 on a fresh adapter leaves the current item unchanged, so
                        // onPageSelected is not expected to fire and the screen view is logged
                        // here instead.
                        if (viewPager.currentItem == 0) {
                            logArticleScreenView(articlePagerAdapter.articleIds[viewPager.currentItem])
                        } else Unit
                    } else {
                        // Later Successes, such as after LoadNextPage, replace the whole list and
                        // refresh the pager.
                        articlePagerAdapter.articleIds = ids
                        articlePagerAdapter.notifyDataSetChanged()
                    }
                }
                is PostPagerUiModel.Failure -> {

                }
            }.exhaustive
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_pager)
        setSupportActionBar(toolbar)
        // Saved state wins over the intent extra, so a recreated activity reopens on the page
        // onSaveInstanceState stored rather than on the one first launched.
        startingIndex = if (savedInstanceState != null) {
            savedInstanceState.getInt("extra_post_index")
        } else {
            intent.getIntExtra("extra_post_index", 0)
        }

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = ""
            setHomeAsUpIndicator(toolbarUpIcon.backArrowDrawable)
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // A value of -1 means nothing has been selected yet, so the first selection logs no
            // swipe direction.
            private var prevPosition = -1
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                transitionToolbarToStart()
                // Prefetches near the end: with 10 articles, selecting position 8 or 9 requests
                // the next page.
                if (position >= articlePagerAdapter.count - 2) {
                    Timber.d("Load Next Page Requested")
                    postPagerViewModel.handleAction(PostPagerActions.LoadNextPage)
                }
                (postPagerViewModel.feedData.value as? PostPagerUiModel.Success)?.run {
                    CrashlyticsWrapper.setString("ArticleViewed", ids[position])
                }
                val articleId = articlePagerAdapter.articleIds[position]

                logArticleScreenView(articleId)

                // Moving from 3 to 2 logs prev and from 3 to 4 logs next. A first selection of 5
                // logs neither, because -1 is not greater than 5 and not in 0..4.
                when {
                    prevPosition > position -> // Prev
                        logArticleSwipePrev(articleId)
                    prevPosition in 0..(position - 1) -> // Next
                        logArticleSwipeNext(articleId)
                }
                prevPosition = position
            }
        })

        postPagerViewModel.feedData.observe(this, observer)
    }

    /**
     * Returns the page the user ended on under extra_pager_item, so the caller can line up with
     * it.
     */
    override fun finish() {
        val result = Intent()
        result.putExtra("extra_pager_item", viewPager.currentItem)
        setResult(Activity.RESULT_OK, result)
        super.finish()
    }

    /**
     * Runs a 300 ms cross-fade and tints the up icon, and the flag stops a repeat call from
     * restarting it.
     */
    override fun transitionToolbarToEnd() {
        if (!transitionedToEnd) {
            toolbarDrawable.startTransition(300)
            transitionedToEnd = true
            toolbarUpIcon.tint()
        }
    }

    override fun transitionToolbarToStart() {
        if (transitionedToEnd) {
            toolbarDrawable.reverseTransition(300)
            transitionedToEnd = false
            toolbarUpIcon.tintToOriginal()
        }
    }

    private fun logArticleScreenView(articleId: String) =
        analytics.sendSvEvent(SvWhatEnum.ARTICLE_PAGE, articleId)

    private fun logArticleSwipePrev(articleId: String) =
        analytics.sendClickEvent(articleId, SvWhatEnum.ARTICLE_PAGE, ClickWhatEnum.ARTICLE_SWIPE_PREV)

    private fun logArticleSwipeNext(articleId: String) =
        analytics.sendClickEvent(articleId, SvWhatEnum.ARTICLE_PAGE, ClickWhatEnum.ARTICLE_SWIPE_NEXT)

    /**
     * Shown only when isFirst reports the key as first seen. Tapping the dismiss icon or the
     * container hides the coachmark and cancels the animation, which otherwise plays once and then
     * restarts 4 more times.
     */
    private fun showCoachmark() {
        if (preferences.isFirst("NEXT_ARTICLE_COACHMARK")) {
            coachmarkContainer.visibility = View.VISIBLE
            val dismissAction = View.OnClickListener {
                coachmarkContainer.visibility = View.GONE
                lavCoachmark.cancelAnimation()
            }
            ivDismissCoachmark.setOnClickListener(dismissAction)
            coachmarkContainer.setOnClickListener(dismissAction)
            lavCoachmark.repeatCount = 4
            lavCoachmark.repeatMode = ValueAnimator.RESTART
            lavCoachmark.playAnimation()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("extra_post_index", viewPager.currentItem)
        super.onSaveInstanceState(outState)
    }

    companion object {
        /**
         * The index goes under extra_post_index for onCreate to read, and the feed type bundle is
         * read back by toFeedType to build the view model.
         */
        fun getIntentForFeed(context: Context, index: Int, feedType: FeedType): Intent {
            val intent = Intent(context, PostPagerActivity::class.java)
            intent.putExtra("extra_post_index", index)
            intent.putExtras(feedType.toBundle())
            return intent
        }
    }
}
