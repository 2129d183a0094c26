/*
 * Builds a LogoutUserUseCase for Koin by resolving its three constructor arguments from the given
 * scope by type, and ignores the definition parameters.
 */
package com.ml.soompi.di

import com.dalvovex.domain.interactor.LogoutUserUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LogoutUserUseCaseDefinition : (Scope, DefinitionParameters) -> LogoutUserUseCase {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): LogoutUserUseCase {
        return LogoutUserUseCase(scope.get(), scope.get(), scope.get())
    }
}
