/*
 * Sealed set of image kinds sharing a url; the loader picks the requested pixel width from the
 * subtype.
 */
package com.ml.soompi.glide

sealed class ImageType (
    open val url: String
) {
    data class Full(override val url: String) : ImageType(url)
    data class Profile(override val url: String) : ImageType(url)
    data class Thumbnail(override val url: String) : ImageType(url)
    data class Icon(override val url: String) : ImageType(url)
    data class Search(override val url: String) : ImageType(url)
}
