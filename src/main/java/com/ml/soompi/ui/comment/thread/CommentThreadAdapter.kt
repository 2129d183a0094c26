/*
 * Shows a comment thread in a RecyclerView. Position 0 is the main comment and every later
 * position is a reply. Both inflate the same layout and use the same binding code. ListAdapter
 * diffs each submitted list with DisqusResponseDiffUtil. A tap on a row's replies label sends that
 * holder's adapter position through replyViewCallback, which looks the item up in currentList and
 * calls the handler given to the constructor. The two thread item decorations call getItemViewType
 * to choose offsets and dividers.
 */
package com.ml.soompi.ui.comment.thread

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.github.siyamed.shapeimageview.CircularImageView
import com.dalvovex.domain.bean.DisqusResponse
import com.ml.soompi.R
import com.ml.soompi.glide.GlideApp
import com.ml.soompi.glide.GlideRequest
import com.ml.soompi.glide.ImageType
import com.ml.soompi.ui.comment.diff.DisqusResponseDiffUtil
import com.ml.soompi.utils.DateTimeUtils

class CommentThreadAdapter(
    replyClickHandler: (DisqusResponse, Int) -> Unit
) : ListAdapter<DisqusResponse, CommentThreadAdapter.CommentVH>(DisqusResponseDiffUtil()) {

    /**
     * getOrNull skips the handler for out-of-range positions such as RecyclerView.NO_POSITION (-1)
     * while a row is being removed; the ?: Unit keeps the lambda's result Unit in both cases.
     */
    private val replyViewCallback = { position: Int ->
        currentList.getOrNull(position)?.let { disqusResponse ->
            replyClickHandler(disqusResponse, position)
        } ?: Unit
    }

    /**
     * Both known types build a CommentMainReplyVH on the same layout; any other value, including
     * the -1 from getItemViewType, throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentVH {
        return when (viewType) {
            TYPE_MAIN -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.comment_base_listitem, parent, false)
                CommentVH.CommentMainReplyVH(view, replyViewCallback)
            }
            TYPE_SUB -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.comment_base_listitem, parent, false)

                CommentVH.CommentMainReplyVH(view, replyViewCallback)
            }
            else -> throw Exception("Must return VH with one of the CommentItemView types")
        }
    }

    /**
     * The safe casts pick whichever subtype the holder is; bind lives in the sealed base, so both
     * run the same code.
     */
    override fun onBindViewHolder(holder: CommentVH, position: Int) {
        (holder as? CommentVH.CommentMainReplyVH)?.bind(getItem(position))
        (holder as? CommentVH.CommentSubReplyVH)?.bind(getItem(position))
    }

    /**
     * Out-of-range positions give -1, e.g. NO_POSITION from a decoration; with itemCount 3,
     * position 0 is TYPE_MAIN, 1 and 2 are TYPE_SUB, and 3 is -1. On an empty list 0..-1 is empty,
     * so every position gives -1.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            !in 0..(itemCount - 1) -> -1
            0 -> TYPE_MAIN
            else -> TYPE_SUB
        }
    }

    /**
     * Looks up every view once per holder; subclasses add nothing, so all binding is shared.
     */
    sealed class CommentVH(view: View, replyViewCallback: (position: Int) -> Unit) : RecyclerView.ViewHolder(view) {

        private val username: TextView = view.findViewById(R.id.commentMainReplyListItemUsernameLabel)
        private val timestamp: TextView = view.findViewById(R.id.commentMainReplyListItemTimestamp)
        private val upvotesLabel: TextView = view.findViewById(R.id.commentMainReplyListItemUpvotesLabel)
        private val upvoteImage: ImageView = view.findViewById(R.id.commentMainReplyListItemUpvoteImage)
        private val body: TextView = view.findViewById(R.id.commentMainReplyListItemBody)
        private val userProfileImage: ImageView = view.findViewById<CircularImageView>(R.id.commentMainReplyListItemUserProfileImage)
        private val repliesLabel: TextView = view.findViewById(R.id.commentMainReplyListItemRepliesLabel)
        private val repliedToLabel: TextView = view.findViewById(R.id.commentMainReplyListItemRepliedToLabel)

        init {
            // adapterPosition is read at click time, not here, so the value follows rows moved by
            // later diffs.
            repliesLabel.setOnClickListener { replyViewCallback(adapterPosition) }
        }

        fun bind(disqusResponse: DisqusResponse) {
            username.text = disqusResponse.author.name
            // If the date cannot be turned into a comment time, the timestamp is hidden instead of
            // crashing the bind.
            try {
                timestamp.text = DateTimeUtils.getCommentTime(disqusResponse.createdAt, itemView.context)
                timestamp.visibility = View.VISIBLE
            } catch (e: Exception) {
                timestamp.text = ""
                timestamp.visibility = View.GONE
            }
            // likes goes in as Int both as the plural quantity and as the format argument, so 1
            // picks the "one" form and shows 1.
            upvotesLabel.text = itemView.context.resources.getQuantityString(
                R.plurals.comment_upvote_label,
                disqusResponse.likes.toInt(),
                disqusResponse.likes.toInt()
            )
            upvoteImage.isSelected = disqusResponse.likes > 0
            body.text = disqusResponse.raw_message
            // The text is set even when there is no parent author, passing null as the name, but
            // the label is then hidden below.
            repliedToLabel.text = itemView.context.getString(R.string.comment_replied_to, disqusResponse.parentComment?.author?.name)
            if (disqusResponse.parentComment?.author != null) {
                repliedToLabel.visibility = View.VISIBLE
            } else {
                repliedToLabel.visibility = View.GONE
            }
            // The replies label always shows the zero-replies text
            repliesLabel.text = itemView.context.getString(R.string.comment_reply_label_zero)
            // Loads the author avatar as a bitmap into the circular image, with the placeholder
            // drawable set on the request before into starts it.
            val request: GlideRequest<Bitmap> = GlideApp.with(itemView.context)
                .asBitmap()
                .load(ImageType.Profile(disqusResponse.author.avatar.permalink))
            request.placeholder(ContextCompat.getDrawable(itemView.context, R.drawable.profile_placeholder))
            request.into(userProfileImage)
        }

        class CommentMainReplyVH(itemView: View, replyViewCallback: (position: Int) -> Unit) : CommentVH(itemView, replyViewCallback)

        class CommentSubReplyVH(itemView: View, replyViewCallback: (position: Int) -> Unit) : CommentVH(itemView, replyViewCallback)
    }

    /**
     * The item decorations also use these values to tell the main comment from replies.
     */
    companion object {
        const val TYPE_MAIN = 0
        const val TYPE_SUB = 1
    }
}
