/*
 * Builds a FanClubUseCase for Koin from a scheduler provider and a fan club repository found by
 * type in the scope. Definition parameters go unused.
 */
package com.ml.soompi.di

import com.dalvovex.domain.interactor.FanClubUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FanClubUseCaseDefinition : (Scope, DefinitionParameters) -> FanClubUseCase {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FanClubUseCase {
        return FanClubUseCase(
            schedulerProvider = scope.get(),
            fanClubRepository = scope.get()
        )
    }
}
