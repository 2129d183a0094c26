/*
 * Defines sentinel fan clubs that are appended to a list as extra tiles, and picks a drawable for
 * each item. Real clubs get a fallback hexagon image.
 */
package com.ml.soompi.extension

import com.dalvovex.domain.bean.FanClub
import com.ml.soompi.R

val placeholderShowAllIdols = FanClub(id = "moreAll", name = "", fanClubType = "", type = "")

val placeholderShowFollowingIdols = FanClub(id = "moreFollowing", name = "", fanClubType = "", type = "")

val placeholderAddIdols = FanClub(id = "followingAll", name = "", fanClubType = "", type = "")

/**
 * Comparison uses FanClub's equals. placeholderAddIdols gets the add image, while both "more"
 * sentinels fall to the else branch.
 */
fun FanClub.getPlaceholder(): Int = when {
    this != placeholderShowAllIdols && this != placeholderShowFollowingIdols && this != placeholderAddIdols -> {
        R.drawable.fallback_hexagon_placeholder
    }

    this != placeholderShowAllIdols && this != placeholderShowFollowingIdols -> {
        R.drawable.placeholder_more_add
    }

    else -> {
        R.drawable.placeholder_more_all
    }
}

/**
 * Mutates and returns the same list. With following true, 4 clubs get the add tile and 10 or more
 * get the show-following tile.
 */
fun MutableList<FanClub>.appendPlaceHolderState(following: Boolean): MutableList<FanClub> {
    if (following) {
        if (size < 10) {
            add(placeholderAddIdols)
        } else {
            add(placeholderShowFollowingIdols)
        }
    } else {
        add(placeholderShowAllIdols)
    }
    return this
}
