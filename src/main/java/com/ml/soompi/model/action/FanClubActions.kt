/*
 * Sealed actions to load one fan club or toggle following it.
 */
package com.ml.soompi.model.action

import com.dalvovex.domain.bean.FanClub
import com.ml.soompi.ui.fanclub.FanClubStarter

sealed class FanClubActions {

    /**
     * starter is private, yet it still counts in equals.
     */
    data class LoadFanClub(private val starter: FanClubStarter) : FanClubActions()

    data class ToggleFollow(val fanClub: FanClub) : FanClubActions()
}
