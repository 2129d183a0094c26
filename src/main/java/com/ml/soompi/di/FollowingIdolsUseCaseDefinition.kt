/*
 * Builds a FollowingIdolsUseCase for Koin from a scheduler provider, an idols repository and the
 * session use case, all drawn from the calling scope.
 */
package com.ml.soompi.di

import com.dalvovex.domain.interactor.FollowingIdolsUseCase
import com.dalvovex.domain.interactor.SessionUseCase
import com.dalvovex.domain.repository.IdolsRepository
import com.dalvovex.domain.utils.SchedulerProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FollowingIdolsUseCaseDefinition : (Scope, DefinitionParameters) -> FollowingIdolsUseCase {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FollowingIdolsUseCase {
        // Each get names its type argument explicitly, but these match what the named parameters
        // would infer, so lookups use those exact types.
        return FollowingIdolsUseCase(
            schedulerProvider = scope.get<SchedulerProvider>(),
            idolRepository = scope.get<IdolsRepository>(),
            sessionUseCase = scope.get<SessionUseCase>()
        )
    }

}
