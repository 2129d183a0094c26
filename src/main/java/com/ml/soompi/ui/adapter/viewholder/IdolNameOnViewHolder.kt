/*
 * Binds a FanClub to a tile with its name over a hexagon profile image and a second hexagon layer
 * used as a name mask. Unlike the other holders here, the FanClub is tagged on the clickArea view
 * itself. The listener reads it from the clicked view, so bindData must set that tag before a tap
 * is handled.
 */
package com.ml.soompi.ui.adapter.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvovex.domain.bean.FanClub
import com.ml.soompi.R
import com.ml.soompi.extension.getPlaceholder
import com.ml.soompi.glide.GlideApp
import com.ml.soompi.glide.HexagonTarget
import com.ml.soompi.glide.ImageType
import com.ml.soompi.ui.widget.WidthHexagonImageView
import kotlinx.android.extensions.LayoutContainer

class IdolNameOnViewHolder(
    override val containerView: View,
    private val itemClickListener: (FanClub, Int) -> Unit
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    init {
        containerView.findViewById<View>(R.id.clickArea).setOnClickListener {
            // `it` is the clickArea view, so its tag is the FanClub stored by bindData. The
            // position is read when the tap happens.
            itemClickListener.invoke(it.tag as FanClub, adapterPosition)
        }
    }

    fun bindData(fanClub: FanClub) {
        containerView.findViewById<TextView>(R.id.tvName).text = fanClub.name
        containerView.findViewById<View>(R.id.clickArea).tag = fanClub

        // The profile image and the mask are loaded as two independent requests, each into its own
        // HexagonTarget, so one can finish or fail without affecting the other.
        GlideApp.with(containerView.findViewById<WidthHexagonImageView>(R.id.ivFanCLub))
            .asBitmap()
            .load(ImageType.Profile(fanClub.images.profile.url))
            .placeholder(fanClub.getPlaceholder())
            .error(fanClub.getPlaceholder())
            .into(HexagonTarget(containerView.findViewById<WidthHexagonImageView>(R.id.ivFanCLub)))

        // The name mask is only drawn when there is a name to show
        GlideApp.with(containerView.findViewById<WidthHexagonImageView>(R.id.ivGradient))
            .asBitmap()
            .load(if (fanClub.name.isEmpty()) "" else R.drawable.hexagon_name_mask)
            .into(HexagonTarget(containerView.findViewById<WidthHexagonImageView>(R.id.ivGradient)))
    }
}
