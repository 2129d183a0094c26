/*
 * Shows one recent search string and reports taps on the text or on the delete icon through
 * separate callbacks, each receiving the string and the adapter position. The string lives in the
 * container view's tag, which bindData sets before any click reads it.
 */
package com.ml.soompi.ui.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ml.soompi.R
import kotlinx.android.extensions.LayoutContainer

class RecentSearchViewHolder(
    override val containerView: View,
    private val deleteClickListener: (String, Int) -> Unit,
    private val itemClickListener: (String, Int) -> Unit
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    init {
        containerView.findViewById<TextView>(R.id.tvRecentSearch).setOnClickListener {
            // Both listeners read the string back from the tag instead of keeping a copy, so a
            // recycled holder reports whatever was bound last.
            itemClickListener.invoke(containerView.tag as String, adapterPosition)
        }

        containerView.findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
            deleteClickListener.invoke(containerView.tag as String, adapterPosition)
        }
    }

    fun bindData(search: String) {
        containerView.tag = search
        containerView.findViewById<TextView>(R.id.tvRecentSearch).text = search
    }
}
