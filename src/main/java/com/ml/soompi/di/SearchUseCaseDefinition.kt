/*
 * Supplies Koin with a SearchUseCase whose two constructor arguments come from type-based scope
 * lookups, leaving the definition parameters unused.
 */
package com.ml.soompi.di

import com.dalvovex.domain.interactor.SearchUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SearchUseCaseDefinition : (Scope, DefinitionParameters) -> SearchUseCase {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SearchUseCase {
        return SearchUseCase(scope.get(), scope.get())
    }
}
