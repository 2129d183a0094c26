/*
 * Builds a StartupUseCase for Koin from two dependencies fetched by type from the scope, without
 * reading the definition parameters.
 */
package com.ml.soompi.di

import com.dalvovex.domain.interactor.StartupUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object StartupUseCaseDefinition : (Scope, DefinitionParameters) -> StartupUseCase {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): StartupUseCase {
        return StartupUseCase(scope.get(), scope.get())
    }
}
