/*
 * Contract between the idol screen and its presenter. The view shows loading, errors, the two fan
 * club lists and navigation targets, and the presenter supplies click handlers and retry.
 */
package com.ml.soompi.ui.idol

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import com.dalvovex.domain.bean.FanClub
import com.ml.soompi.model.FanClubType
import com.ml.soompi.ui.base.LifecycleAwarePresenter
import com.ml.soompi.ui.base.MVPView

interface IdolContract {

    interface View : MVPView {
        fun toggleLoading(loading: Boolean)
        fun showError(throwable: Throwable)
        fun showData(topIdols: List<FanClub>, followingIdols: List<FanClub>)
        fun showFanClubDetail(fanClub: FanClub)
        fun showAllFanClubs(type: FanClubType)
    }

    interface Presenter : LifecycleAwarePresenter<View> {
        fun retry()
        fun getTopFanClubClickHandler(): (FanClub, Int) -> Unit
        fun getFollowingFanClubClickHandler(): (FanClub, Int) -> Unit

        /**
         * Annotated for ON_DESTROY, so the view is dropped when a lifecycle the presenter observes
         * is destroyed.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        override fun dropView()
    }
}
