/*
 * Hosts a post detail fragment for a post id taken from either a VIEW deep link or an intent
 * extra. It also animates the toolbar background and up icon between two looks. The fragment is
 * added only on first creation. The transitionedToEnd flag makes each toolbar transition run only
 * from the opposite state, so repeated calls do not restart the animation.
 */
package com.ml.soompi.ui.post

import android.content.Context
import android.content.Intent
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle

import com.ml.soompi.R
import com.ml.soompi.extension.invalidArguments
import com.ml.soompi.ui.base.BaseActivity
import com.ml.soompi.ui.widget.ToolbarTransition
import com.ml.soompi.ui.widget.TransitionSupportUpIcon

import kotlinx.android.synthetic.main.activity_post_detail.*

class PostDetailActivity : BaseActivity(), ToolbarTransition {

    // The cast requires the layout's toolbar background to be a TransitionDrawable. Because it is
    // lazy, the toolbar is not read until after setContentView.
    private val toolbarDrawable: TransitionDrawable by lazy {
        toolbar.background as TransitionDrawable
    }
    // For a VIEW intent the id is the second path segment, so a path like /posts/123 gives "123".
    // Otherwise it comes from the POST_ID extra, and invalidArguments is reached if the extra is
    // absent.
    private val postId: String by lazy {
        if (intent.action == Intent.ACTION_VIEW) {
            intent.data!!.pathSegments[1]
        } else {
            intent?.getStringExtra(POST_ID) ?: invalidArguments("PostDetailActivity should be passed a postId")
        }
    }
    private val toolbarUpIcon: TransitionSupportUpIcon by lazy { TransitionSupportUpIcon(this) }

    // Records which end the toolbar drawable currently shows.
    private var transitionedToEnd = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_detail)

        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            title = ""
            setHomeAsUpIndicator(toolbarUpIcon.backArrowDrawable)
        }

        // After a restore the fragment manager brings back the existing fragment with its state.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
            replace(container.id, PostDetailFragment.getInstance(postId))
            commit()
        }
    }

    override fun transitionToolbarToEnd() {
        if (!transitionedToEnd) {
            // This is a 300 ms crossfade to the drawable's second layer, with the icon tint
            // changed to match.
            toolbarDrawable.startTransition(300)
            transitionedToEnd = true

            toolbarUpIcon.tint()
        }
    }

    override fun transitionToolbarToStart() {
        if (transitionedToEnd) {
            // Runs the same 300 ms crossfade backwards and restores the original tint.
            toolbarDrawable.reverseTransition(300)
            transitionedToEnd = false

            toolbarUpIcon.tintToOriginal()
        }
    }

    companion object {
        private const val POST_ID = "extra_post_id"

        /**
         * Builds the in-app navigation intent. postId reads this extra whenever the action is not
         * VIEW.
         */
        fun getIntent(context: Context, postId: String): Intent {
            return Intent(context, PostDetailActivity::class.java).apply {
                putExtra(POST_ID, postId)
            }
        }
    }
}
