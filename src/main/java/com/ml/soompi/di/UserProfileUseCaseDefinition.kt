/*
 * Builds a UserProfileUseCase for Koin from a scheduler provider, a user repository and the
 * session use case. The comment definition resolves this use case in turn.
 */
package com.ml.soompi.di

import com.dalvovex.domain.interactor.UserProfileUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UserProfileUseCaseDefinition : (Scope, DefinitionParameters) -> UserProfileUseCase {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UserProfileUseCase {
        return UserProfileUseCase(
            schedulerProvider = scope.get(),
            userRepository = scope.get(),
            sessionUseCase = scope.get()
        )
    }
}
