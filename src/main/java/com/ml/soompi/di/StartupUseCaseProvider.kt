package com.ml.soompi.di

import com.dalvovex.domain.interactor.StartupUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds StartupUseCase from two dependencies resolved by type from the scope; definition
 * parameters are ignored.
 */
internal object StartupUseCaseProvider : Function2<Scope, DefinitionParameters, StartupUseCase> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): StartupUseCase {
        return StartupUseCase(p1.get(), p1.get())
    }
}
