/*
 * Shows the reply thread of a single comment and acts as the passive view of an injected comment
 * presenter. onViewCreated reads the comment and article ids from the arguments, sets up the list
 * and the reply controls, then passes itself and those ids to presenter.takeView. After that, the
 * presenter drives the screen through the show, toggle and scroll callbacks. The error and empty
 * views come from stubs that are inflated on first use and dropped in onDestroyView. Instances
 * must come from getInstance, because onViewCreated fails when either id is missing.
 */
package com.ml.soompi.ui.comment.thread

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
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.dalvovex.domain.bean.DisqusAuthor
import com.dalvovex.domain.bean.DisqusResponse
import com.dalvovex.domain.bean.DisqusThreadDetails
import com.ml.soompi.R
import com.ml.soompi.extension.appendBadgeCount
import com.ml.soompi.extension.getSafeFont
import com.ml.soompi.extension.showKeyboard
import com.ml.soompi.model.PresenterViewData
import com.ml.soompi.ui.comment.arch.CommentContract
import com.ml.soompi.ui.login.LoginActivity
import com.ml.soompi.ui.widget.EmptyView
import com.ml.soompi.ui.widget.ErrorView

import kotlinx.android.synthetic.main.fragment_comment_thread.*

import org.koin.android.ext.android.inject
import org.koin.core.qualifier.StringQualifier

import timber.log.Timber

class CommentThreadFragment : Fragment(), CommentContract.View, ErrorView.RetryClickListener {
    /**
     * Retry from the error view does the same thing as pull-to-refresh.
     */
    override fun retry() {
        presenter.refresh()
    }

    /**
     * Koin resolves this lazily, using the binding registered under the "CommentThread" qualifier.
     */
    private val presenter: CommentContract.Presenter by inject(StringQualifier("CommentThread"))
    /**
     * Built on first access and kept for the fragment's lifetime, so it is reused when the view is
     * recreated; it forwards reply clicks to presenter.repliesClicked.
     */
    private val commentAdapter: CommentThreadAdapter by lazy {
        CommentThreadAdapter(presenter.repliesClicked)
    }
    /**
     * Null means the matching stub has not been inflated for the current view yet.
     */
    private var emptyView: EmptyView? = null
    private var errorView: ErrorView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_comment_thread, container, false)

    override fun onDestroyView() {
        // The next view inflates its own stubs, so views of this one are not kept.
        emptyView = null
        errorView = null
        super.onDestroyView()
    }

    companion object {
        private const val ARGS_COMMENT_ID = "args_comment_id"
        private const val ARGS_ARTICLE_ID = "args_article_id"
        private const val ARGS_SHOW_KEYBOARD = "args_show_keyboard"

        /**
         * Stores both ids and the keyboard flag in the arguments; onViewCreated reads them with !!
         * and throws if either id is absent.
         */
        fun getInstance(commentId: String,
                        articleId: String,
                        showKeyboard: Boolean): CommentThreadFragment =
            CommentThreadFragment().apply {
                arguments =
                    Bundle().apply {
                        putString(ARGS_COMMENT_ID,
                            commentId)
                        putString(ARGS_ARTICLE_ID,
                            articleId)
                        putBoolean(ARGS_SHOW_KEYBOARD,
                            showKeyboard)
                    }
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.d("Comment ID is: ${arguments?.get(ARGS_COMMENT_ID)}")
        // setup comment list
        commentList.apply {
            val linearLayoutManager = LinearLayoutManager(context)
            layoutManager = linearLayoutManager
            adapter = commentAdapter
            addItemDecoration(CommentThreadListDividerItemDecoration(
                context,
                resources.getDimensionPixelOffset(R.dimen.comment_thread_sub_padding_start),
                resources.getDimensionPixelOffset(R.dimen.keyline_16)))
            addItemDecoration(
                CommentThreadListOffsetItemDecoration(context))
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Runs on every scroll-state change, including idle, so one gesture can request
                // more than once. Worked example: first visible 10 and last visible 17 give 7
                // visible; with 22 items, 22 - 17 = 5 <= 7, so more comments load. An empty list
                // never triggers loading.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    adapter?.let {
                        val visibleItemCount =
                            linearLayoutManager.findLastVisibleItemPosition() -
                                    linearLayoutManager.findFirstVisibleItemPosition()
                        if (it.itemCount != 0 &&
                            it.itemCount - linearLayoutManager.findLastVisibleItemPosition()
                            <= visibleItemCount) {
                            presenter.loadMoreComments()
                        }
                    }
                }
            })
        }

        // The flag is read as true only when it was stored; a missing argument counts as false.
        if (arguments?.getBoolean(ARGS_SHOW_KEYBOARD) == true) {
            context?.run {
                this.showKeyboard(replyField)
            }
        }

        val commentId = arguments!!.getString(ARGS_COMMENT_ID)!!
        val articleId = arguments!!.getString(ARGS_ARTICLE_ID)!!

        // The extras reuse the argument keys, so the presenter looks up the ids under the same
        // names.
        presenter.takeView(PresenterViewData(
            view = this,
            lifecycleOwner = this,
            extras = mapOf(
                ARGS_ARTICLE_ID to articleId,
                ARGS_COMMENT_ID to commentId
            )
        ))
        srl.setOnRefreshListener { presenter.refresh() }

        // Sets a title without a count; showComments replaces it once comments arrive.
        activity?.title = getString(R.string.comment_reply_title).appendBadgeCount(requireContext())

        replyField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The button stays disabled while the field is empty or only whitespace.
                replyButton.isEnabled = !s.isNullOrBlank()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        replyButton.setText(R.string.comment_reply_button)
        replyButton.setOnClickListener {
            // The text is trimmed both for the check and for the posted comment, so surrounding
            // whitespace is never sent.
            if (replyField.text.trim().isNotEmpty()) {
                presenter.postComment(replyField.text.trim().toString())
            }
        }
    }

    override fun seeAllComments(articleId: String) { /* noop */
    }

    override fun loadProfileImageInReply(profileImageUrl: String?) { /* noop */
    }

    /**
     * The list is made visible before submitting, so it shows again after an earlier hideComments.
     */
    override fun showComments(comments: List<DisqusResponse>, thread: DisqusThreadDetails?) {
        srl.visibility = View.VISIBLE
        commentAdapter.submitList(comments)

        // set correct view title
        activity?.run {
            // The badge is the list size minus one; for example, 5 entries show a badge of 4.
            title = getString(R.string.comment_reply_title).appendBadgeCount(this@CommentThreadFragment.requireContext(),
                comments.size - 1)
        }
    }

    override fun showCommentsThread(comment: DisqusResponse, showKeyboard: Boolean) { /* noop */
    }

    override fun updateReplyingToHint(author: DisqusAuthor?) {
        with(replyField) {
            // Shows "replying to" with the author's name when an author is given, otherwise the
            // default hint.
            hint = author?.let {
                getString(R.string.comment_reply_to_label, author.name)
            } ?: getString(R.string.comment_reply_field_hint)
        }
    }

    override fun toggleReplyFunctionality(enable: Boolean) {
        with(replyField) {
            isEnabled = enable
        }
        // When enabling, the button follows the current text, so the same rule as the text watcher
        // applies and a blank field keeps it disabled.
        replyButton.isEnabled = if (!enable) {
            false
        } else {
            !replyField.text.isNullOrBlank()
        }
    }

    override fun toggleErrorView(show: Boolean) {
        // The error stub is inflated only on first use. ViewStub.inflate may be called only once,
        // so the inflated view is kept and reused for later toggles while this view lives.
        if (errorView == null) {
            errorView = errorStub.inflate() as ErrorView
            errorView!!.setContents(
                getString(R.string.default_error_message),
                getString(R.string.default_retry),
                ContextCompat.getDrawable(errorView!!.context,
                    R.drawable.ic_home)
            )
            errorView!!.setRetryClickListener(
                this
            )
        }

        // Pull-to-refresh is disabled while the error shows, so reloading goes through the retry
        // button.
        srl.isEnabled = !show
        errorView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun toggleLoading(show: Boolean) {
        if (show) {
            lav.visibility = View.VISIBLE
            lav.playAnimation()
        } else {
            lav.cancelAnimation()
            lav.visibility = View.GONE
        }
    }

    override fun toggleEmptyView(show: Boolean) {
        // The stub is inflated even when the first call hides the view, so later calls only change
        // visibility.
        if (emptyView == null) {
            emptyView = emptyStub.inflate() as EmptyView
            emptyView!!.setContents(
                getString(R.string.comment_empty_view_message),
                getString(R.string.comment_empty_view_title)
            )
        }
        emptyView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun toggleRefreshLoading(show: Boolean) {
        srl.isRefreshing = show
    }

    override fun clearReplyField() {
        replyField.text?.clear()
    }

    override fun hideComments() {
        srl.visibility = View.GONE
    }

    override fun requestLogin() {
        startActivity(Intent(requireActivity(), LoginActivity::class.java))
    }

    override fun scrollToTop() {
        // The scroll runs 200 ms later; the context check skips it if the fragment was detached in
        // the meantime.
        commentList.postDelayed({
            context?.also {
                val topSmoothScroller: RecyclerView.SmoothScroller = object : LinearSmoothScroller(it) {
                    override fun getVerticalSnapPreference(): Int {
                        // Aligns the target item with the top edge of the list.
                        return SNAP_TO_START
                    }
                }
                topSmoothScroller.targetPosition = 0
                commentList.layoutManager?.startSmoothScroll(topSmoothScroller)
            }
        }, 200)
    }

    override fun scrollToBottom() {
        commentList.postDelayed({
            context?.also {
                val bottomSmoothScroller: RecyclerView.SmoothScroller = object : LinearSmoothScroller(it) {
                    override fun getVerticalSnapPreference(): Int {
                        return SNAP_TO_END
                    }
                }
                // Targets the last adapter position, and SNAP_TO_END aligns it with the bottom
                // edge.
                bottomSmoothScroller.targetPosition = commentAdapter.itemCount - 1
                commentList.layoutManager?.startSmoothScroll(bottomSmoothScroller)
            }
        }, 200)
    }

    override fun showErrorToast(exception: Exception?) {
        val activity = requireActivity()
        // Shows the exception's own message when there is one, otherwise the generic comment error
        // text.
        val toast = exception?.message?.let {
            Toast.makeText(activity, it, Toast.LENGTH_SHORT)
        } ?:  Toast.makeText(activity,
            R.string.comment_error_toast,
            Toast.LENGTH_SHORT)
        // toast.view can be null, and in that case the message keeps the default typeface.
        toast.view?.findViewById<TextView>(android.R.id.message)?.apply {
            typeface = activity.getSafeFont(R.font.lato)
        }
        toast.show()
    }

    override fun showPostCommentErrorToast() {
        val activity = requireActivity()
        // Unlike showErrorToast, this ignores any exception and always shows the offline-action
        // message.
        val toast = Toast.makeText(activity,
            R.string.offline_action_error,
            Toast.LENGTH_SHORT)
        toast.view?.findViewById<TextView>(android.R.id.message)?.apply {
            typeface = activity.getSafeFont(R.font.lato)
        }
        toast.show()
    }

    override fun showKeyboard() {
        // Throws if the fragment is not attached, because requireContext is used here instead of
        // the null-safe context used in onViewCreated.
        requireContext().showKeyboard(replyField)
    }

}
