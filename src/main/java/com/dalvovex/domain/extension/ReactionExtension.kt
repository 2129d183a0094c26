/*
 * Reads the first heart reaction in a list for its count and its viewer flag.
 */
package com.dalvovex.domain.extension

import com.dalvovex.domain.bean.Reaction
import com.dalvovex.domain.bean.ReactionType

fun List<Reaction>.heartCount(): Int {
    // If there is no heart entry, the result is 0.
    return this.firstOrNull { it.type == ReactionType.heart }?.count ?: 0
}

fun List<Reaction>.isLiked(): Boolean{
    // If there is no heart entry, the result is false.
    return this.firstOrNull { it.type == ReactionType.heart }?.viewerHasReacted?: false
}
