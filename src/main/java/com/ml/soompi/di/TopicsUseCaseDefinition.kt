/*
 * Builds a TopicsUseCase for Koin from a scheduler provider and a topic repository, each looked up
 * by inferred type in the calling scope.
 */
package com.ml.soompi.di

import com.dalvovex.domain.interactor.TopicsUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TopicsUseCaseDefinition : (Scope, DefinitionParameters) -> TopicsUseCase {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): TopicsUseCase {
        return TopicsUseCase(
            schedulerProvider = scope.get(),
            topicRepository = scope.get()
        )
    }
}
