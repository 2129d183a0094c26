/*
 * Shows the Disqus comments of one article and relays user actions to a presenter injected through
 * Koin under the "AllComments" qualifier. The arguments choose one of two modes: an article-page
 * mode with a compact layout whose reply bar opens the full comment screen, and a full mode with a
 * reply field and scroll-triggered paging. onViewCreated wires the list and input, then hands the
 * fragment to the presenter with takeView. From then on the presenter drives the screen through
 * the View callbacks. The empty and error views are inflated from stubs on first use and cached
 * until the view is destroyed.
 */
package com.ml.soompi.ui.comment.main

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.dalvovex.domain.bean.DisqusAuthor
import com.dalvovex.domain.bean.DisqusResponse
import com.dalvovex.domain.bean.DisqusThreadDetails
import com.ml.soompi.R
import com.ml.soompi.extension.getSafeFont
import com.ml.soompi.extension.showKeyboard
import com.ml.soompi.glide.GlideApp
import com.ml.soompi.glide.ImageType
import com.ml.soompi.model.PresenterViewData
import com.ml.soompi.ui.comment.arch.CommentContract
import com.ml.soompi.ui.comment.thread.CommentThreadActivity
import com.ml.soompi.ui.login.LoginActivity
import com.ml.soompi.ui.widget.EmptyView
import com.ml.soompi.ui.widget.ErrorView

import kotlinx.android.synthetic.main.fragment_comment.*

import org.koin.android.ext.android.inject
import org.koin.core.qualifier.StringQualifier

class CommentFragment : Fragment(), CommentContract.View, ErrorView.RetryClickListener {

    companion object {
        private const val ARGS_ARTICLE_ID = "args_article_id"
        private const val ARGS_IS_ARTICLE_PAGE = "args_is_article_page"

        /**
         * The article id and mode go into the arguments Bundle so the fragment can read them again
         * after recreation; isArticlePage defaults to false, which gives the full comment screen.
         */
        fun getInstance(
            articleId: String,
            isArticlePage: Boolean = false
        ) = CommentFragment().apply {
            arguments = Bundle().apply {
                putString(ARGS_ARTICLE_ID, articleId)
                putBoolean(ARGS_IS_ARTICLE_PAGE, isArticlePage)
            }
        }
    }

    internal val presenter: CommentContract.Presenter by inject(StringQualifier("AllComments"))

    /**
     * Built on first access, which is in onViewCreated. It needs a non-null article id in the
     * arguments, otherwise the !! throws. The adapter receives the presenter's upvote and replies
     * handlers, so clicks on list items go straight to the presenter.
     */
    private val commentAdapter: CommentAdapter by lazy {
        val articleId = arguments!!.getString(ARGS_ARTICLE_ID)!!
        val isArticlePage = arguments!!.getBoolean(ARGS_IS_ARTICLE_PAGE)
        CommentAdapter(articleId, isArticlePage, this, presenter.upvoteClicked, presenter.repliesClicked)
    }

    private var emptyView: EmptyView? = null
    private var errorView: ErrorView? = null

    /**
     * The layout depends on the mode flag. srl is always reached through safe calls, so a layout
     * without a swipe-refresh view is tolerated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = when (arguments!!.getBoolean(ARGS_IS_ARTICLE_PAGE)) {
        true -> inflater.inflate(R.layout.fragment_comment_article, container, false)
        else -> inflater.inflate(R.layout.fragment_comment, container, false)
    }

    override fun onDestroyView() {
        // The next view inflates its own stubs, so views of this one are not kept.
        emptyView = null
        errorView = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val articleId = arguments!!.getString(ARGS_ARTICLE_ID)!!
        val isArticlePage = arguments!!.getBoolean(ARGS_IS_ARTICLE_PAGE)
        commentList.apply {
            val layoutManager = LinearLayoutManager(context)
            this.layoutManager = layoutManager
            this.adapter = commentAdapter
            // The same keyline is used for both sides, so dividers are inset symmetrically.
            val startPadding = resources.getDimensionPixelOffset(R.dimen.keyline_16)
            val endPadding = resources.getDimensionPixelOffset(R.dimen.keyline_16)
            addItemDecoration(
                CommentListDividerItemDecoration(
                    context,
                    startPaddingPx = startPadding,
                    endPaddingPx = endPadding
                )
            )
            addItemDecoration(
                CommentListOffsetItemDecoration(context)
            )
            if (!isArticlePage) {
                // Loads the next page once the remaining items fit within one visible screen
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        val adapter = adapter
                        if (adapter != null) {
                            // The visible span minus one serves as a threshold. With first visible
                            // 10, last visible 19 and 28 items, offset is 9 and 28 - 19 = 9, so a
                            // load is requested. Nothing here tracks a pending load, so repeated
                            // scroll-state changes near the end can call loadMoreComments more
                            // than once.
                            val offset =
                                layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition()
                            if (adapter.itemCount != 0 && (adapter.itemCount - layoutManager.findLastVisibleItemPosition()) <= offset) {
                                presenter.loadMoreComments()
                            }
                        }
                    }
                })
            }
        }
        replyField.requestFocus()
        // Pull-to-refresh reloads through the presenter; the same call serves the error view's
        // retry.
        srl?.setOnRefreshListener {
            presenter.refresh()
        }
        // The presenter receives the article id and mode under the same keys as the argument
        // Bundle.
        val extras = mapOf<String, Any>(
            ARGS_ARTICLE_ID to articleId,
            ARGS_IS_ARTICLE_PAGE to isArticlePage
        )
        // Called after the adapter and listeners are attached, so presenter callbacks that run
        // right away find the list ready.
        presenter.takeView(
            PresenterViewData(
                view = this,
                lifecycleOwner = this,
                extras = extras
            )
        )

        activity?.title = getString(R.string.comment_title)
        // Exactly one reply container is visible: the inline field in full mode, or the tappable
        // bar in article-page mode.
        if (isArticlePage) {
            replyContainer.isVisible = false
            replyContainerArticle.isVisible = true
        } else {
            replyContainer.isVisible = true
            replyContainerArticle.isVisible = false
        }
        replyContainerArticle.setOnClickListener {
            seeAllComments(articleId)
        }
        replyField.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Whitespace-only text keeps the button disabled, matching the trim check at send
            // time.
            override fun afterTextChanged(editable: Editable?) {
                replyButton.isEnabled = editable.isNullOrBlank().not()
            }
        })
        replyButton.setText(R.string.comment_post_button)
        replyButton.setOnClickListener {
            // The posted text is trimmed, so "  hi " is sent as "hi".
            if (replyField.text.trim().isNotEmpty()) {
                presenter.postComment(replyField.text.trim().toString())
            }
        }
    }

    override fun retry() {
        presenter.refresh()
    }

    /**
     * With an exception its message is shown; with null, a generic comment error string is shown.
     * Either way the toast's message TextView gets the Lato font when that view can be found.
     */
    override fun showErrorToast(e: Exception?) {
        e?.let {
            requireActivity().let {
                val toast =
                    Toast.makeText(it, e.message.toString(), Toast.LENGTH_SHORT).apply {
                            (view?.findViewById(android.R.id.message) as? TextView)
                                ?.typeface = it.getSafeFont(R.font.lato)
                    }
                toast.show()
            }
        } ?: requireActivity().let {
            val toast =
                Toast.makeText(it, R.string.comment_error_toast, Toast.LENGTH_SHORT).apply {
                        (view?.findViewById(android.R.id.message) as? TextView)
                            ?.typeface = it.getSafeFont(R.font.lato)
                }
            toast.show()
        }
    }

    /**
     * Used when posting a comment fails; it shows the offline-action message in the same
     * Lato-styled toast.
     */
    override fun showPostCommentErrorToast() {
        requireActivity().let {
            val toast =
                Toast.makeText(it, R.string.offline_action_error, Toast.LENGTH_SHORT).apply {
                        (view?.findViewById(android.R.id.message) as? TextView)
                            ?.typeface = it.getSafeFont(R.font.lato)
                }
            toast.show()
        }
    }

    override fun updateReplyingToHint(author: DisqusAuthor?) {
    }

    override fun showKeyboard() {
        requireContext().showKeyboard(replyField)
    }

    /**
     * When enabled, the button still stays off until the field holds non-blank text. This keeps
     * the same rule as the text watcher.
     */
    override fun toggleReplyFunctionality(enabled: Boolean) {
        replyField.isEnabled = enabled
        replyButton.isEnabled = enabled && !replyField.text.isNullOrBlank()
    }

    /**
     * The tapped comment's id becomes the parent id of the thread screen, and showKeyboard tells
     * that screen whether to open the keyboard.
     */
    override fun showCommentsThread(comment: DisqusResponse, showKeyboard: Boolean) {
        val articleId = arguments!!.getString(ARGS_ARTICLE_ID)!!
        launchCommentThread(articleId, comment.id, showKeyboard)
    }

    private fun launchCommentThread(articleId: String, parentCommentId: String, showKeyboard: Boolean) {
        startActivity(
            CommentThreadActivity.getIntent(
                requireContext(),
                articleId,
                parentCommentId,
                showKeyboard
            )
        )
    }

    /**
     * Opens the login screen; nothing here waits for a result from it.
     */
    override fun requestLogin() {
        val intent = Intent(requireActivity(), LoginActivity::class.java)
        startActivity(intent)
    }

    override fun clearReplyField() {
        replyField.text.clear()
    }

    override fun hideComments() {
        commentList.isVisible = false
    }

    override fun toggleRefreshLoading(loading: Boolean) {
        srl?.isRefreshing = loading
    }

    override fun showComments(list: List<DisqusResponse>, threadDetails: DisqusThreadDetails?) {
        commentList.isVisible = true
        commentAdapter.submitListWithCommentCount(list, threadDetails)
    }

    /**
     * The stub is inflated on the first call even when show is false. A ViewStub can only be
     * inflated once, which is why the result is cached in emptyView.
     */
    override fun toggleEmptyView(show: Boolean) {
        if (emptyView == null) {
            emptyView = emptyStub.inflate() as EmptyView
            emptyView?.setContents(
                getString(R.string.comment_empty_view_message),
                getString(R.string.comment_empty_view_title)
            )
        }
        emptyView?.isVisible = show
    }

    override fun toggleLoading(loading: Boolean) {
        if (loading) {
            lav.isVisible = true
            lav.playAnimation()
        } else {
            lav.cancelAnimation()
            lav.isVisible = false
        }
    }

    /**
     * Retry taps route to retry(), which refreshes through the presenter. Swipe-to-refresh is
     * turned off while the error view shows, so the two reload paths do not overlap.
     */
    override fun toggleErrorView(show: Boolean) {
        if (errorView == null) {
            errorView = (errorStub.inflate() as ErrorView).apply {
                setContents(
                    errorMessage = getString(R.string.default_error_message),
                    retryMessage = getString(R.string.default_retry),
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_home)
                )
                setRetryClickListener(this@CommentFragment)
            }
        }
        srl?.isEnabled = !show
        errorView?.isVisible = show
    }

    override fun scrollToTop() {
        // The scroll is delayed by 200 ms, which lets pending list updates lay out first. The
        // context check skips the scroll if the fragment has been detached by then.
        commentList.postDelayed({
            context?.let {
                val smoothScroller = object : LinearSmoothScroller(it) {
                    override fun getVerticalSnapPreference() = LinearSmoothScroller.SNAP_TO_START
                }
                smoothScroller.targetPosition = 0
                commentList.layoutManager?.startSmoothScroll(smoothScroller)
            }
        }, 200)
    }

    /**
     * Snaps the last adapter item to the bottom edge, using the same 200 ms delay and detach check
     * as scrollToTop.
     */
    override fun scrollToBottom() {
        commentList.postDelayed({
            context?.let {
                val smoothScroller = object : LinearSmoothScroller(it) {
                    override fun getVerticalSnapPreference() = LinearSmoothScroller.SNAP_TO_END
                }
                smoothScroller.targetPosition = commentAdapter.itemCount - 1
                commentList.layoutManager?.startSmoothScroll(smoothScroller)
            }
        }, 200)
    }

    override fun seeAllComments(articleId: String) {
        startActivity(CommentActivity.getIntent(requireActivity(), articleId))
    }

    /**
     * The profile image goes into the article-page reply bar. A null URL gives Glide a null model,
     * and the profile placeholder is set as the placeholder drawable.
     */
    override fun loadProfileImageInReply(profileImage: String?) {
        GlideApp.with(requireContext())
            .asBitmap()
            .load(profileImage?.let { ImageType.Profile(it) })
            .placeholder(ContextCompat.getDrawable(requireContext(), R.drawable.profile_placeholder))
            .into(replyContainerArticleProfileImage)
    }
}
