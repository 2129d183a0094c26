package com.ml.soompi.di

import com.dalvovex.domain.interactor.PostUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds PostUseCase from two dependencies resolved by type from the scope; definition parameters
 * are ignored.
 */
internal object PostUseCaseProvider : Function2<Scope, DefinitionParameters, PostUseCase> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): PostUseCase {
        return PostUseCase(p1.get(), p1.get())
    }
}
