/*
 * Topics match by id and count as unchanged when equal; no change payload is given, so any change
 * rebinds the whole row.
 */
package com.ml.soompi.ui.adapter.diff

import androidx.recyclerview.widget.DiffUtil
import com.dalvovex.domain.bean.Topic

class TopicDiffUtil : DiffUtil.ItemCallback<Topic>() {

    override fun areItemsTheSame(oldItem: Topic, newItem: Topic): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: Topic, newItem: Topic): Boolean = oldItem == newItem
}
