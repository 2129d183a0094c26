/*
 * Koin definition for the idol screen: builds an IdolPresenter from Analytics and SessionUseCase
 * resolved from the calling scope.
 */
package com.ml.soompi.di

import com.dalvovex.domain.interactor.SessionUseCase
import com.ml.soompi.ui.idol.IdolContract
import com.ml.soompi.ui.idol.IdolPresenter
import com.selraro.vikilitics.ktgen.Analytics
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object IdolPresenterDefinition : (Scope, DefinitionParameters) -> IdolContract.Presenter {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): IdolContract.Presenter {
        // The parameters are ignored, and a missing binding makes scope.get throw.
        return IdolPresenter(scope.get<Analytics>(), scope.get<SessionUseCase>())
    }
}
