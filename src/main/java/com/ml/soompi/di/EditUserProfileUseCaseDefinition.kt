/*
 * Builds an EditUserProfileUseCase for Koin from a scheduler provider and a user repository, both
 * looked up by type in the scope that resolves it.
 */
package com.ml.soompi.di

import com.dalvovex.domain.interactor.EditUserProfileUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EditUserProfileUseCaseDefinition : (Scope, DefinitionParameters) -> EditUserProfileUseCase {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): EditUserProfileUseCase {
        return EditUserProfileUseCase(
            schedulerProvider = scope.get(),
            userRepository = scope.get()
        )
    }
}
