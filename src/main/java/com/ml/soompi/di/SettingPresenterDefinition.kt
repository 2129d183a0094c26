/*
 * Koin definition for the settings screen: combines auth providers got from a caller-supplied
 * Activity with logout, session, display-language and scheduler dependencies plus Analytics, all
 * but the providers resolved from the calling scope.
 */
package com.ml.soompi.di

import android.app.Activity
import com.dalvovex.domain.interactor.DisplayLanguageUseCase
import com.dalvovex.domain.interactor.LogoutUserUseCase
import com.dalvovex.domain.interactor.SessionUseCase
import com.dalvovex.domain.utils.SchedulerProvider
import com.ml.soompi.ui.setting.SettingContract
import com.ml.soompi.ui.setting.SettingPresenter
import com.selraro.vikilitics.ktgen.Analytics
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SettingPresenterDefinition : (Scope, DefinitionParameters) -> SettingContract.Presenter {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SettingContract.Presenter {
        // The Activity must be passed as the first definition parameter, the same requirement the
        // login definition has, and this throws otherwise.
        val authProviders = getAuthProviders(parameters.component1<Activity>())
        // The providers come first and Analytics last, matching SettingPresenter's constructor
        // order.
        return SettingPresenter(
            authProviders,
            scope.get<LogoutUserUseCase>(),
            scope.get<SessionUseCase>(),
            scope.get<DisplayLanguageUseCase>(),
            scope.get<SchedulerProvider>(),
            scope.get<Analytics>()
        )
    }
}
