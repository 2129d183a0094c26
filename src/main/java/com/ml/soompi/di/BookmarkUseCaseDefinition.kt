/*
 * Builds a BookmarkUseCase for Koin from a scheduler provider, session use case and post
 * repository, each looked up by type in the scope that calls it.
 */
package com.ml.soompi.di

import com.dalvovex.domain.interactor.BookmarkUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BookmarkUseCaseDefinition : (Scope, DefinitionParameters) -> BookmarkUseCase {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BookmarkUseCase {
        // Definition parameters go unused.
        return BookmarkUseCase(
            schedulerProvider = scope.get(),
            sessionUseCase = scope.get(),
            postRepository = scope.get()
        )
    }
}
