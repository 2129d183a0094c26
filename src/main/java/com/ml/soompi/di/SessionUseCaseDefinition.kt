/*
 * Builds a SessionUseCase for Koin around a session repository from the scope. Several other
 * definitions here resolve this use case in turn.
 */
package com.ml.soompi.di

import com.dalvovex.domain.interactor.SessionUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SessionUseCaseDefinition : (Scope, DefinitionParameters) -> SessionUseCase {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SessionUseCase {
        return SessionUseCase(
            sessionRepository = scope.get()
        )
    }

}
