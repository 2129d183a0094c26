/*
 * Builds an IdolsUseCase for Koin from a scheduler provider and an idols repository, requested
 * from the scope with explicit type arguments. Koin throws if either has no matching definition.
 */
package com.ml.soompi.di

import com.dalvovex.domain.interactor.IdolsUseCase
import com.dalvovex.domain.repository.IdolsRepository
import com.dalvovex.domain.utils.SchedulerProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object IdolsUseCaseDefinition : (Scope, DefinitionParameters) -> IdolsUseCase {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): IdolsUseCase {
       return IdolsUseCase(
           schedulerProvider = scope.get<SchedulerProvider>(),
           idolRepository = scope.get<IdolsRepository>()
       )
    }
}
