/*
 * Sealed actions on a FanClubType list: load, next page, follow toggle and sort.
 */
package com.ml.soompi.model.action

import com.dalvovex.domain.bean.FanClub
import com.ml.soompi.model.FanClubType

sealed class FanClubListActions {

    data class LoadFanClubList(val type: FanClubType) : FanClubListActions()

    data class LoadNextPage(val type: FanClubType) : FanClubListActions()

    data class ToggleFollow(val fanClub: FanClub) : FanClubListActions()

    /**
     * The name is qualified because a bare Sort here would mean this nested class.
     */
    data class Sort(val type: com.dalvovex.domain.bean.Sort) : FanClubListActions()
}
