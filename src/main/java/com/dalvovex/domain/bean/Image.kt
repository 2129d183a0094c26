/*
 * Holds five image slots per item; a slot missing from the JSON defaults to an empty ImageEntry.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Image(
    val header: ImageEntry = ImageEntry(),
    val profile: ImageEntry = ImageEntry(),
    val cover: ImageEntry = ImageEntry(),
    val thumb: ImageEntry = ImageEntry(),
    val icon: ImageEntry = ImageEntry(),
)
