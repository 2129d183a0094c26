/*
 * Glide model loader that turns an ImageType into a sized image URL and fetches it through the
 * GlideUrl-to-InputStream loader that the factory gets from Glide's registry. Factory.build gives
 * each loader the same ModelCache, so a URL built for a model and size can be reused. Every
 * request sends one shared set of headers.
 */
package com.ml.soompi.glide

import android.content.Context
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.model.ModelCache
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader
import com.ml.soompi.R
import java.io.InputStream
import kotlin.math.roundToInt

class SoompiModelLoader private constructor(private val context: Context, loader: ModelLoader<GlideUrl, InputStream>, cache: ModelCache<ImageType, GlideUrl>) :
        BaseGlideUrlLoader<ImageType>(loader, cache) {

    private val headers: Headers by lazy {
        LazyHeaders.Builder()
            .addHeader("Accept", "image/webp;image/jpg;image/png")
            .addHeader("X-Soompi-app-ver-code", 30000027.toString())
            .build()
    }

    /**
     * Claims every ImageType model.
     */
    override fun handles(model: ImageType): Boolean {
        return true
    }

    override fun getHeaders(model: ImageType?, width: Int, height: Int, options: Options?): Headers {
        return headers
    }

    override fun getUrl(model: ImageType, width: Int, height: Int, options: Options): String {
        // An empty url yields an empty string with no size query added.
        if (model.url.isEmpty()) return ""
        // Aspect ratio of the requested box; for example, 300x150 gives 2.0, so a 600px dimension
        // below yields height 300.
        val ratio: Float = width.toFloat() / height

        val imageSize: Int = context.resources.getDimensionPixelOffset(when (model) {
            is ImageType.Full -> R.dimen.full_image_width
            is ImageType.Profile -> R.dimen.thumbnail_image_width
            is ImageType.Thumbnail -> R.dimen.thumbnail_image_width
            is ImageType.Search -> R.dimen.search_item_image
            is ImageType.Icon -> R.dimen.icon_image_width
        })
        val imageHeight = (imageSize / ratio).roundToInt()

        // The query carries the computed size, for example ?s=600x300, plus fixed q and e
        // parameters.
        return "${model.url}?s=${imageSize}x${imageHeight}&q=g&e=t"
    }

    class Factory(private val context: Context) : ModelLoaderFactory<ImageType, InputStream> {

        /**
         * Shared by all loaders this factory builds and holds up to 500 entries.
         */
        private val modelCache = ModelCache<ImageType, GlideUrl>(500)

        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<ImageType, InputStream> {
            val loader = multiFactory.build(GlideUrl::class.java, InputStream::class.java)
            return SoompiModelLoader(context, loader, modelCache)
        }

        override fun teardown() {

        }
    }
}
