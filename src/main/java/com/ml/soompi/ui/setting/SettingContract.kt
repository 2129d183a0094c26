/*
 * Declares the settings MVP pair: the presenter exposes login state, the target language and its
 * two click actions as function values, and the view receives the logout and language-change
 * outcomes.
 */
package com.ml.soompi.ui.setting

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.ml.soompi.ui.base.LifecycleAwarePresenter
import com.ml.soompi.ui.base.MVPView

interface SettingContract {
    interface Presenter : LifecycleAwarePresenter<View> {
        fun isUserLoggedIn(): Boolean
        val logOutClickHandler: () -> Unit
        val changeLanguageClickHandler: () -> Unit
        val languageChangeOption: String

        /**
         * The annotation ties dropView to the ON_DESTROY event of any lifecycle the presenter
         * observes.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        override fun dropView()
    }

    interface View : MVPView {
        fun logoutSuccessAndGoToMain()
        fun languageChanged(newLanguage: String)
    }
}
