/*
 * Binds a FanClub to a row that shows its name below a hexagon profile image, and sends taps on
 * either the row or the image to one callback with the FanClub and the adapter position. bindData
 * stores the FanClub as the root layout's tag, and both listeners read it from there. Clicks
 * therefore depend on bindData having run for this holder.
 */
package com.ml.soompi.ui.adapter.viewholder

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvovex.domain.bean.FanClub
import com.ml.soompi.R
import com.ml.soompi.extension.getPlaceholder
import com.ml.soompi.glide.GlideApp
import com.ml.soompi.glide.HexagonTarget
import com.ml.soompi.glide.ImageType
import com.ml.soompi.ui.widget.HeightHexagonImageView
import kotlinx.android.extensions.LayoutContainer

class IdolNameBottomViewHolder(
    override val containerView: View,
    private val itemClickListener: (FanClub, Int) -> Unit
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    init {
        containerView.findViewById<LinearLayout>(R.id.root).setOnClickListener {
            itemClickListener.invoke(containerView.findViewById<LinearLayout>(R.id.root).tag as FanClub, adapterPosition)
        }

        // Taps on the image report the FanClub stored on the root, not anything on the image
        // itself, so both click targets always agree.
        containerView.findViewById<HeightHexagonImageView>(R.id.ivFanCLub).setOnClickListener {
            itemClickListener.invoke(containerView.findViewById<LinearLayout>(R.id.root).tag as FanClub, adapterPosition)
        }
    }

    fun bindData(fanClub: FanClub) {
        containerView.findViewById<TextView>(R.id.tvName).text = fanClub.name
        containerView.findViewById<LinearLayout>(R.id.root).tag = fanClub

        // The error drawable is the FanClub's own placeholder, so a missing or failing profile URL
        // shows the same image that appears while loading.
        GlideApp.with(containerView.findViewById<HeightHexagonImageView>(R.id.ivFanCLub))
            .asBitmap()
            .load(ImageType.Profile(fanClub.images.profile.url))
            .placeholder(fanClub.getPlaceholder())
            .error(fanClub.getPlaceholder())
            .into(HexagonTarget(containerView.findViewById<HeightHexagonImageView>(R.id.ivFanCLub)))
    }
}
