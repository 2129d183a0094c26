/*
 * Shows a single text header. bind takes a string resource id and sets it on the header TextView,
 * so the caller chooses the label.
 */
package com.ml.soompi.ui.adapter.viewholder

import android.view.View
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

import com.ml.soompi.R

import kotlinx.android.extensions.LayoutContainer

class HeaderViewHolder(override val containerView: View) :
    RecyclerView.ViewHolder(containerView),
    LayoutContainer {

    fun bind(@StringRes resId: Int) {
        containerView.findViewById<TextView>(R.id.tvHeader).setText(resId)
    }
}
