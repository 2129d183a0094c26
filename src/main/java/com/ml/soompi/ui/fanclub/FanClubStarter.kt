/*
 * Names the two ways a fan club can be looked up: by slug or by id.
 */
package com.ml.soompi.ui.fanclub

sealed class FanClubStarter {
    data class BySlug(val slug: String) : FanClubStarter()
    data class ById(val id: String) : FanClubStarter()
}
