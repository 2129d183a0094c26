/*
 * Wraps a single image string as a request body value.
 */
package com.dalvovex.data.network.requestBody

data class ImageData(
    val image: String
)
