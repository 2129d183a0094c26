package com.ml.soompi.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream

/**
 * The app's Glide module: ImageType models load through SoompiModelLoader. GlideApp applies it to
 * Glide on first use, as no annotation processor generates the glue.
 */
@GlideModule
class AppImageGlideModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // prepend puts this loader ahead of any other loader registered for ImageType to
        // InputStream, so it is tried first for these models.
        registry.prepend(ImageType::class.java, InputStream::class.java, SoompiModelLoader.Factory(context))
    }
}
