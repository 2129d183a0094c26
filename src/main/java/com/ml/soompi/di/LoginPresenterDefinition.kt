/*
 * Koin definition for the login screen: unlike the scope-only definitions, it needs the caller to
 * pass an Activity as the first definition parameter, and it hands that Activity to
 * getAuthProviders.
 */
package com.ml.soompi.di

import android.app.Activity
import com.ml.soompi.ui.login.LoginContract
import com.ml.soompi.ui.login.LoginPresenter
import com.selraro.vikilitics.ktgen.Analytics
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LoginPresenterDefinition : (Scope, DefinitionParameters) -> LoginContract.Presenter {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): LoginContract.Presenter {
        // Throws if no first parameter is supplied or if it is not an Activity.
        val activity = parameters.component1<Activity>()
        val analytics = scope.get<Analytics>()
        // The result of getAuthProviders is passed to the presenter together with Analytics.
        val authProviders = getAuthProviders(activity)
        return LoginPresenter(analytics, authProviders)
    }
}
