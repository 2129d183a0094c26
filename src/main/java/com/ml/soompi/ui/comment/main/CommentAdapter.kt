/*
 * Shows a comment list whose first row is always a header, followed by main comments and
 * sub-replies. submitList copies each incoming list and puts an empty placeholder response at
 * index 0. getItemViewType then maps position 0 to the header and other rows by whether the item's
 * parent is null, and the layout ids double as view types for onCreateViewHolder and
 * onBindViewHolder. View holders report only adapter positions; the adapter's callbacks look those
 * positions up in currentList before calling the view or the handlers. headerLabelCount is shared
 * state, written by submitListWithCommentCount before the list is submitted and read whenever the
 * header is bound.
 */
package com.ml.soompi.ui.comment.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.github.siyamed.shapeimageview.CircularImageView
import com.dalvovex.domain.bean.DisqusAuthor
import com.dalvovex.domain.bean.DisqusAvatar
import com.dalvovex.domain.bean.DisqusResponse
import com.dalvovex.domain.bean.DisqusThreadDetails
import com.ml.soompi.R
import com.ml.soompi.extension.appendBadgeCount
import com.ml.soompi.extension.formattedNumber
import com.ml.soompi.glide.GlideApp
import com.ml.soompi.glide.ImageType
import com.ml.soompi.ui.comment.arch.CommentContract
import com.ml.soompi.ui.comment.diff.DisqusResponseDiffUtil
import com.ml.soompi.utils.DateTimeUtils

/**
 * The upvote and reply handlers receive both the clicked response and its adapter position, which
 * counts the header row.
 */
class CommentAdapter(
    private val articleId: String,
    private val isArticlePage: Boolean,
    viewCallback: CommentContract.View,
    upvoteClickHandler: (DisqusResponse, Int) -> Unit,
    replyClickHandler: (DisqusResponse, Int) -> Unit
) : ListAdapter<DisqusResponse, CommentAdapter.CommentVH>(DisqusResponseDiffUtil()) {

    private val seeAllCallback: () -> Unit = { viewCallback.seeAllComments(articleId) }
    /**
     * Walks the parentComment chain to its root, so tapping a reply to a reply opens the thread of
     * the top-level comment. getOrNull returns null for NO_POSITION (-1), so the click is ignored.
     */
    private val itemViewCallback: (Int) -> Unit = { position ->
        currentList.getOrNull(position)?.let {
            var parent = it
            while (parent.parentComment != null) {
                parent = parent.parentComment!!
            }
            viewCallback.showCommentsThread(parent, false)
        }
    }
    /**
     * The position passed on is the one resolved at click time, so it matches the item that was
     * looked up.
     */
    private val upvoteViewCallback: (Int) -> Unit = {
        currentList.getOrNull(it)?.let { item -> upvoteClickHandler(item, it) }
    }
    private val replyViewCallback: (Int) -> Unit = {
        currentList.getOrNull(it)?.let { item -> replyClickHandler(item, it) }
    }

    /**
     * Stays 0 on article pages, because only submitListWithCommentCount writes it and only when
     * isArticlePage is false. It keeps its last value between submissions.
     */
    private var headerLabelCount = 0

    /**
     * The view type is the layout resource itself, so it is inflated directly. A -1 from
     * getItemViewType (an out-of-range position) falls to the else branch and throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentVH {
        return when (viewType) {
            R.layout.comment_base_listitem -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(viewType, parent, false)
                CommentVH.CommentMainReplyVH(view, itemViewCallback, upvoteViewCallback, replyViewCallback)
            }
            R.layout.comment_listitem_header -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(viewType, parent, false)
                CommentVH.CommentListHeaderVH(view, seeAllCallback)
            }
            R.layout.comment_sub_reply_listitem -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(viewType, parent, false)
                CommentVH.CommentSubReplyVH(view, itemViewCallback)
            }
            else -> throw Exception("Must return VH with one of the CommentItemView types")
        }
    }

    /**
     * The type is read again rather than trusting the holder, and the safe casts skip binding if
     * they disagree. The header row ignores its item, which is only the placeholder.
     */
    override fun onBindViewHolder(holder: CommentVH, position: Int) {
        val item = getItem(position)
        when (getItemViewType(position)) {
            R.layout.comment_base_listitem -> {
                (holder as? CommentVH.CommentMainReplyVH)?.bind(item)
            }
            R.layout.comment_listitem_header -> {
                (holder as? CommentVH.CommentListHeaderVH)?.bind(isArticlePage, headerLabelCount)
            }
            R.layout.comment_sub_reply_listitem -> {
                (holder as? CommentVH.CommentSubReplyVH)?.bind(item, shouldBeTranslucent(position))
            }
        }
    }

    /**
     * Out-of-range positions return -1 instead of calling getItem, which would throw;
     * shouldBeTranslucent relies on this when it looks one row past either end.
     */
    override fun getItemViewType(position: Int): Int {
        val maxIndex = itemCount - 1
        if (position < 0 || maxIndex < position) {
            return -1
        }
        return with(getItem(position)) {
            // Position 0 is the header whatever its item holds, because submitList always puts the
            // placeholder there.
            if (position == 0) {
                return@with R.layout.comment_listitem_header
            } else if (parent == null) {
                return@with R.layout.comment_base_listitem
            } else {
                return@with R.layout.comment_sub_reply_listitem
            }
        }
    }

    /**
     * Updates the header count before submitting, so the header sees the new value when it is
     * bound. A null threadDetails or posts gives 0.
     */
    fun submitListWithCommentCount(
        list: List<DisqusResponse>?,
        threadDetails: DisqusThreadDetails?
    ) {
        if (!isArticlePage) {
            headerLabelCount = threadDetails?.posts?.toInt() ?: 0
        }

        submitList(list)
    }

    /**
     * Every submission gets exactly one header, so itemCount is the comment count plus one, and an
     * empty list still shows the header. A null list stays null and clears everything, header
     * included. Copying into a new list also leaves the caller's list unchanged.
     */
    override fun submitList(list: List<DisqusResponse>?) {
        super.submitList(list?.toMutableList()?.apply {
            add(
                0,
                DisqusResponse(
                    "",
                    "",
                    "",
                    0,
                    null,
                    DisqusAuthor(
                        "",
                        "",
                        DisqusAvatar(""),
                        ""
                    ),
                    false
                )
            )
        })
    }

    /**
     * Example: rows 3 and 4 are sub-replies and row 5 is a main comment. For position 4, row 3 is
     * a sub-reply and row 5 is a base item, so row 4 is masked. Row 3 is not masked, since row 4
     * is not a base item.
     */
    private fun shouldBeTranslucent(position: Int): Boolean {
        val previous = position - 1

        // At the last row, getItemViewType(position + 1) returns -1 rather than throwing, which is
        // why the end of the list is checked separately.
        return try {
            // A sub-reply following another sub-reply that is followed by a main comment or ends the list
            getItemViewType(previous) == R.layout.comment_sub_reply_listitem &&
                (getItemViewType(position + 1) == R.layout.comment_base_listitem ||
                    position == itemCount - 1)
        } catch (e: IndexOutOfBoundsException) {
            false
        }
    }

    /**
     * The private constructor means only the nested holder classes can extend CommentVH.
     */
    abstract class CommentVH private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        class CommentListHeaderVH(itemView: View, seeAllCallback: () -> Unit) : CommentVH(itemView) {

            private val headerLabel = itemView.findViewById<TextView>(R.id.commentListItemHeaderLabel)
            /**
             * The click listener is set once when the holder is created, not on every bind.
             */
            private val seeAllLabel =
                itemView.findViewById<TextView>(R.id.commentListItemHeaderSeeAllLabel).apply {
                    setOnClickListener { seeAllCallback() }
                }

            /**
             * The top header (article page) shows the see-all link. The all-comments header hides
             * it and shows the count passed in, which is 0 on article pages.
             */
            fun bind(isTopHeader: Boolean, count: Int) {
                headerLabel.text =
                    itemView.context
                        .getString(if (isTopHeader) R.string.comment_top_header else R.string.comment_all_header)
                        .appendBadgeCount(itemView.context, count)
                seeAllLabel.isVisible = isTopHeader
            }
        }

        class CommentMainReplyVH(
            itemView: View,
            itemViewCallback: (Int) -> Unit,
            upvoteViewCallback: (Int) -> Unit,
            replyViewCallback: (Int) -> Unit
        ) : CommentVH(itemView) {
            private val username =
                itemView.findViewById<TextView>(R.id.commentMainReplyListItemUsernameLabel)
            private val timestamp =
                itemView.findViewById<TextView>(R.id.commentMainReplyListItemTimestamp)
            private val upvotesLabel =
                itemView.findViewById<TextView>(R.id.commentMainReplyListItemUpvotesLabel)
            private val upvoteImage =
                itemView.findViewById<ImageView>(R.id.commentMainReplyListItemUpvoteImage)
            private val body = itemView.findViewById<TextView>(R.id.commentMainReplyListItemBody)
            private val userProfileImage =
                itemView.findViewById<CircularImageView>(R.id.commentMainReplyListItemUserProfileImage)
            private val repliesLabel =
                itemView.findViewById<TextView>(R.id.commentMainReplyListItemRepliesLabel)

            init {
                // adapterPosition is read at click time, so a row moved by a diff reports its
                // current position; callbacks look the item up again, and a row being removed
                // (NO_POSITION) finds none.
                itemView.setOnClickListener { itemViewCallback(adapterPosition) }
                upvotesLabel.setOnClickListener { upvoteViewCallback(adapterPosition) }
                upvoteImage.setOnClickListener { upvoteViewCallback(adapterPosition) }
                repliesLabel.setOnClickListener { replyViewCallback(adapterPosition) }
            }

            /**
             * Every field is assigned on each bind, so a recycled holder keeps nothing from its
             * previous comment.
             */
            fun bind(disqusResponse: DisqusResponse) {
                username.text = disqusResponse.author.name
                // If getCommentTime throws for any reason, the timestamp is cleared and hidden
                // instead of showing an earlier row's time.
                try {
                    timestamp.text = DateTimeUtils.getCommentTime(disqusResponse.createdAt, itemView.context)
                    timestamp.isVisible = true
                } catch (e: Exception) {
                    timestamp.text = ""
                    timestamp.isVisible = false
                }
                // likes is converted to Int both to choose the plural form and as its format
                // argument. For example, 1 like uses the "one" form with the value 1.
                upvotesLabel.text = itemView.context.resources.getQuantityString(
                    R.plurals.comment_upvote_label,
                    disqusResponse.likes.toInt(), disqusResponse.likes.toInt()
                )
                // The upvote icon is shown in its selected state whenever the comment has at least
                // one like.
                upvoteImage.isSelected = disqusResponse.likes > 0
                body.text = disqusResponse.raw_message
                val replies = disqusResponse.repliesCount
                // Zero replies use a separate string rather than the plural resource. Other counts
                // are formatted with formattedNumber before being inserted.
                repliesLabel.text = when {
                    replies == 0 -> itemView.context.getString(R.string.comment_reply_label_zero)
                    else -> itemView.context.resources.getQuantityString(
                        R.plurals.comment_reply_label,
                        replies,
                        itemView.context.resources.formattedNumber(replies)
                    )
                }

                // Glide's into() replaces any earlier request on this recycled image view, and the
                // placeholder shows until the avatar loads.
                val replyImageRequest = GlideApp.with(itemView.context)
                    .asBitmap()
                    .load(ImageType.Profile(disqusResponse.author.avatar.permalink))
                replyImageRequest.placeholder(
                    ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.profile_placeholder
                    )
                )
                replyImageRequest.into(userProfileImage)
            }
        }

        class CommentSubReplyVH(itemView: View, itemViewCallback: (Int) -> Unit) :
            CommentVH(itemView) {
            private val username =
                itemView.findViewById<TextView>(R.id.commentSubReplyListItemUsernameLabel)
            private val body = itemView.findViewById<TextView>(R.id.commentSubReplyListItemBody)
            private val userProfileImage =
                itemView.findViewById<CircularImageView>(R.id.commentSubReplyListItemUserProfileImage)
            /**
             * The mask view is shown only on rows that shouldBeTranslucent marks, such as the last
             * reply before a main comment or at the end of the list.
             */
            private val mask = itemView.findViewById<View>(R.id.commentSubReplyListItemMask)

            init {
                // A tap on a sub-reply goes through itemViewCallback, so it opens the thread of
                // its root comment, the same as tapping a main comment.
                itemView.setOnClickListener { itemViewCallback(adapterPosition) }
            }

            fun bind(disqusResponse: DisqusResponse, translucent: Boolean) {
                mask.isVisible = translucent
                username.text = disqusResponse.author.name
                body.text = disqusResponse.raw_message

                val replyImageRequest = GlideApp.with(itemView.context)
                    .asBitmap()
                    .load(ImageType.Profile(disqusResponse.author.avatar.permalink))
                replyImageRequest.placeholder(
                    ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.profile_placeholder
                    )
                )
                replyImageRequest.into(userProfileImage)
            }
        }
    }
}
