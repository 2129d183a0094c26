package com.ml.soompi.di

import com.dalvovex.domain.interactor.ReactionUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds ReactionUseCase from three dependencies resolved by type from the scope; definition
 * parameters are ignored.
 */
internal object ReactionUseCaseProvider : Function2<Scope, DefinitionParameters, ReactionUseCase> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): ReactionUseCase {
        return ReactionUseCase(p1.get(), p1.get(),p1.get())
    }
}
