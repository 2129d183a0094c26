/*
 * Glide view target that puts every loaded image into a HexagonImageView as a Bitmap; error and
 * placeholder drawables are first turned into bitmaps with toBitmap.
 */
package com.ml.soompi.glide

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.ml.soompi.ui.widget.HexagonImageView

class HexagonTarget : CustomViewTarget<HexagonImageView, Bitmap> {

    constructor(view: HexagonImageView) : super(view)

    override fun onLoadFailed(errorDrawable: Drawable?) {
        errorDrawable?.let {
            view.setImageBitmap(it.toBitmap())
        }
    }

    /**
     * A null placeholder leaves the current image in the view.
     */
    override fun onResourceCleared(placeholder: Drawable?) {
        placeholder?.let {
            view.setImageBitmap(it.toBitmap())
        }
    }

    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
        view.setImageBitmap(bitmap)
    }
}
