package com.ml.soompi.di

import com.dalvovex.domain.interactor.SearchUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds SearchUseCase from two dependencies resolved by type from the scope; definition
 * parameters are ignored.
 */
internal object SearchUseCaseProvider : Function2<Scope, DefinitionParameters, SearchUseCase> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): SearchUseCase {
        return SearchUseCase(p1.get(), p1.get())
    }
}
