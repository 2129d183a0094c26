/*
 * Creates a ReactionUseCase for Koin, filling its three constructor arguments with scope lookups
 * by type and ignoring the definition parameters.
 */
package com.ml.soompi.di

import com.dalvovex.domain.interactor.ReactionUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ReactionUseCaseDefinition : (Scope, DefinitionParameters) -> ReactionUseCase {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ReactionUseCase {
        return ReactionUseCase(scope.get(), scope.get(), scope.get())
    }
}
