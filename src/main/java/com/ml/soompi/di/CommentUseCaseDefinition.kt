/*
 * Builds a CommentUseCase for Koin from five dependencies found in the calling scope. Three of
 * them are other use cases (session, user profile and post), so those must also be resolvable.
 */
package com.ml.soompi.di

import com.dalvovex.domain.interactor.CommentUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CommentUseCaseDefinition : (Scope, DefinitionParameters) -> CommentUseCase {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CommentUseCase {
        return CommentUseCase(
            disqusRepository = scope.get(),
            sessionUseCase = scope.get(),
            userProfileUseCase = scope.get(),
            postUseCase = scope.get(),
            schedulerProvider = scope.get()
        )
    }
}
