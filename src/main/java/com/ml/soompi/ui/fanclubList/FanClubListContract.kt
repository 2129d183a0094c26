/*
 * Defines the two-way contract for the fan club list screen. The presenter receives user actions
 * (paging, sort, follow, item clicks) and answers by calling View methods for loading, content,
 * mode setup, login and detail navigation.
 */
package com.ml.soompi.ui.fanclubList

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.bean.Sort
import com.ml.soompi.ui.base.LifecycleAwarePresenter
import com.ml.soompi.ui.base.MVPView

interface FanClubListContract {

    interface View : MVPView {
        fun toggleLoading(show: Boolean)
        fun showContent(fanClubList: List<FanClub>)

        fun setupFollowingFanClubsUI()
        fun setupAllFanClubsUI()
        fun requestLogin()
        fun showFanClubDetail(fanClub: FanClub)
        fun informUserOfActionFailure()
    }

    interface Presenter : LifecycleAwarePresenter<View> {
        /**
         * Handed unchanged to the list adapter. It gets the tapped club and its position.
         */
        val itemClickHandler: (fanClub: FanClub, position: Int) -> Unit

        fun loadNextPage()
        fun sortFilterSelected(sort: Sort)
        fun followClicked(fanClub: FanClub)
        /**
         * Lets dropView run automatically on ON_DESTROY when the presenter observes the view's
         * lifecycle.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        override fun dropView()
    }
}
