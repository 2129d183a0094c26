/*
 * Builds a ShareUseCase for Koin from a reaction repository and a scheduler provider, both
 * resolved by type in the scope that invokes it.
 */
package com.ml.soompi.di

import com.dalvovex.domain.interactor.ShareUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ShareUseCaseDefinition : (Scope, DefinitionParameters) -> ShareUseCase {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ShareUseCase {
        return ShareUseCase(
            reactionRepository = scope.get(),
            schedulerProvider = scope.get()
        )
    }
}
