package com.ml.soompi.ui.login

import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.dalvovex.domain.bean.SocialIdentityProviders
import com.ml.soompi.ui.base.LifecycleAwarePresenter
import com.ml.soompi.ui.base.MVPView

/**
 * Contract between the login screen and its presenter.
 */
interface LoginContract {

    interface View : MVPView {
        fun showLoggingInDialog()
        fun loginFailed()
        fun loginFailedEmailPermission()
        /**
         * Called when sign-in succeeds for an existing user.
         */
        fun loginSuccessAndClose()
        /**
         * Called instead of loginSuccessAndClose when the user still needs onboarding.
         */
        fun onBoardNewUser()
    }

    interface Presenter : LifecycleAwarePresenter<View> {
        /**
         * Bound to ON_DESTROY so the presenter releases the view when the screen's lifecycle ends,
         * without the activity calling it.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        override fun dropView()

        /**
         * Starts sign-in with the chosen provider; the view reports the outcome through
         * showLoggingInDialog and the loginFailed, loginSuccessAndClose or onBoardNewUser
         * callbacks.
         */
        fun signInRequested(socialIdentityProvider: SocialIdentityProviders)


        /**
         * @param requestCode The integer request code originally supplied to
         *                    startActivityForResult(), allowing you to identify who this
         *                    result came from.
         * @param resultCode The integer result code returned by the child activity
         *                   through its setResult().
         * @param data An Intent, which can return result data to the caller
         *               (various data can be attached to Intent "extras").
         */
        fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }

}
