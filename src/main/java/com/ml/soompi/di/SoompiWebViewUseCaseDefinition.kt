/*
 * Builds a SoompiWebViewUseCase for Koin from two qualified strings and the session use case.
 */
package com.ml.soompi.di

import com.dalvovex.domain.interactor.SoompiWebViewUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.StringQualifier
import org.koin.core.scope.Scope

internal object SoompiWebViewUseCaseDefinition : (Scope, DefinitionParameters) -> SoompiWebViewUseCase {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SoompiWebViewUseCase {
        return SoompiWebViewUseCase(
            appId = scope.get<String>(StringQualifier("AppID")),
            url = scope.get<String>(StringQualifier("AwardsUrl")),
            sessionUseCase = scope.get()
        )
    }
}
