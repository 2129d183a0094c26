package com.ml.soompi.di

import com.dalvovex.domain.interactor.LogoutUserUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds LogoutUserUseCase from three dependencies resolved by type from the scope; definition
 * parameters are ignored.
 */
internal object LogoutUserUseCaseProvider : Function2<Scope, DefinitionParameters, LogoutUserUseCase> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): LogoutUserUseCase {
        return LogoutUserUseCase(p1.get(), p1.get(), p1.get())
    }
}
