/*
 * Binds one search result into a list row. It highlights the first case-insensitive match of the
 * query in the title with black color and a heavy typeface, loads the thumbnail through Glide
 * while a shimmer runs, and shows the formatted creation time. The click listener is set once in
 * init and reads the searchResult field, so bindData must run before a click can reach the row.
 * The shimmer starts at each bind and stops in either Glide callback, on success or failure.
 */
package com.ml.soompi.ui.adapter.viewholder

import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalvovex.domain.bean.SearchResult
import com.ml.soompi.R
import com.ml.soompi.extension.getSafeFont
import com.ml.soompi.glide.GlideApp
import com.ml.soompi.glide.ImageType
import com.ml.soompi.ui.widget.FactorAspectRatioImageView
import com.ml.soompi.utils.CustomTypefaceSpan
import com.ml.soompi.utils.DateTimeUtils

import io.supercharge.shimmerlayout.ShimmerLayout

import kotlinx.android.extensions.LayoutContainer

class SearchArticleViewHolder(
    override val containerView: View,
    private val itemClickHandler: (searchResult: SearchResult, position: Int) -> Unit
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * Resolved once on first use and reused across later binds; the context comes from the title
     * view, which belongs to the same row.
     */
    private val blackColor: Int by lazy {
        ContextCompat.getColor(containerView.findViewById<TextView>(R.id.tvTitle).context, R.color.black)
    }
    private val latoBlack: Typeface by lazy {
        // Falls back to the platform bold typeface when getSafeFont returns null.
        containerView.context.getSafeFont(R.font.lato_black) ?: Typeface.DEFAULT_BOLD
    }
    /**
     * The same drawable serves as both placeholder and error image, so a failed load looks like a
     * pending one.
     */
    private val loadingDrawable by lazy {
        ColorDrawable(
            ContextCompat.getColor(
                containerView.context,
                R.color.loading_blue
            )
        )
    }
    /**
     * A click before the first bindData would throw UninitializedPropertyAccessException here.
     */
    private lateinit var searchResult: SearchResult

    init {
        containerView.setOnClickListener {
            // adapterPosition is read at click time, so it can be RecyclerView.NO_POSITION while
            // the adapter is updating; the handler receives it unchanged.
            itemClickHandler(searchResult, adapterPosition)
        }
    }

    fun bindData(item: SearchResult, query: String) {
        searchResult = item
        // A one-element list makes this a plain case-insensitive search for the first occurrence.
        // For example, title "Top News" and query "news" give 4, so the span covers 4 to 8,
        // "News". A miss gives -1, and the title is shown without styling.
        val startIndex = item.title.indexOfAny(listOf(query), ignoreCase = true)
        val span = SpannableString(item.title)
        if (startIndex >= 0) {
            span.setSpan(
                ForegroundColorSpan(blackColor), startIndex, startIndex + query.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            span.setSpan(
                CustomTypefaceSpan(latoBlack), startIndex, startIndex + query.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        containerView.findViewById<TextView>(R.id.tvTitle).text = span
        containerView.findViewById<ShimmerLayout>(R.id.shimmerImageContainer).startShimmerAnimation()
        GlideApp.with(containerView.findViewById<FactorAspectRatioImageView>(R.id.ivThumbnail))
            .load(ImageType.Search(item.image))
            .placeholder(loadingDrawable)
            .error(loadingDrawable)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    containerView.findViewById<ShimmerLayout>(R.id.shimmerImageContainer).stopShimmerAnimation()
                    // Returning false lets Glide still apply the error drawable to the image view.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    containerView.findViewById<ShimmerLayout>(R.id.shimmerImageContainer).stopShimmerAnimation()
                    // Returning false lets Glide set the loaded drawable on the image view itself.
                    return false
                }
            }).into(containerView.findViewById<FactorAspectRatioImageView>(R.id.ivThumbnail))

        containerView.findViewById<TextView>(R.id.tvSubTitle).text =
            DateTimeUtils.getArticleDetailTime(item.createdAt, containerView.findViewById<TextView>(R.id.tvSubTitle).context)
    }
}
