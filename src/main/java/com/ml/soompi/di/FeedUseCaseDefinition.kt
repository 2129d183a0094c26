/*
 * Builds a FeedUseCase for Koin from a feed repository and a scheduler provider, each resolved
 * from the given scope by the type its named argument infers.
 */
package com.ml.soompi.di

import com.dalvovex.domain.interactor.FeedUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FeedUseCaseDefinition : (Scope, DefinitionParameters) -> FeedUseCase {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FeedUseCase {
        return FeedUseCase(
            feedRepository = scope.get(),
            schedulerProvider = scope.get()
        )
    }
}
