/*
 * Declares the MVP pair for a fan club screen. The presenter takes retry and follow taps. The view
 * renders loading, content, errors, failed follows and login prompts.
 */
package com.ml.soompi.ui.fanclub

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.dalvovex.domain.bean.FanClub
import com.ml.soompi.ui.base.LifecycleAwarePresenter
import com.ml.soompi.ui.base.MVPView

interface FanClubContract {

    interface Presenter : LifecycleAwarePresenter<View> {

        fun retry()

        fun followClicked()

        /**
         * When the presenter is registered as a lifecycle observer, this annotation makes dropView
         * run on ON_DESTROY.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        override fun dropView()
    }

    interface View : MVPView {

        fun toggleLoading(isLoading: Boolean)

        fun showError(error: Throwable)

        fun showContent(fanClub: FanClub)

        fun followFailed()

        fun requestLogin()
    }

}
