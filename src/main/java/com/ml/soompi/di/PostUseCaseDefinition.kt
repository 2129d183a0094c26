/*
 * Supplies Koin with a PostUseCase built from two dependencies resolved by type from the scope,
 * leaving the definition parameters unused.
 */
package com.ml.soompi.di

import com.dalvovex.domain.interactor.PostUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PostUseCaseDefinition : (Scope, DefinitionParameters) -> PostUseCase {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PostUseCase {
        return PostUseCase(scope.get(), scope.get())
    }
}
