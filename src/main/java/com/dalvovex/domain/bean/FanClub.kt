/*
 * Fan club record read by Moshi; id, fanClubType and type have no defaults, so they must appear in
 * the JSON, while the others fall back.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FanClub(
    val id: String,
    val name: String = "",
    val slug: String = "",
    val knownAs: List<String> = emptyList(),
    val descriptionHTML: String = "",
    val images: Image = Image(),
    val fanClubType: String,
    val type: String,
    val followers: Stat = Stat(),
    val viewerIsFollowing: Boolean = false,
    val isViewerTopGroup: Boolean = false,
)
