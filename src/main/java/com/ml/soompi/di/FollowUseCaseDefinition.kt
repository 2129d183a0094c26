/*
 * Builds a FollowUseCase for Koin from a scheduler provider, the fan club repository and the
 * session use case, all fetched from the calling scope.
 */
package com.ml.soompi.di

import com.dalvovex.domain.interactor.FollowUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FollowUseCaseDefinition : (Scope, DefinitionParameters) -> FollowUseCase {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FollowUseCase {
        return FollowUseCase(
            schedulerProvider = scope.get(),
            fanClubRepository = scope.get(),
            sessionUseCase = scope.get()
        )
    }
}
