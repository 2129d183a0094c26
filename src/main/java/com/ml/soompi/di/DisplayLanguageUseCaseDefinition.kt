package com.ml.soompi.di

import com.dalvovex.domain.interactor.DisplayLanguageUseCase
import com.dalvovex.domain.repository.LanguageRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DisplayLanguageUseCaseDefinition : (Scope, DefinitionParameters) -> DisplayLanguageUseCase {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): DisplayLanguageUseCase {
        // The explicit type makes Koin look up the LanguageRepository binding rather than
        // inferring it from the parameter.
        val languageRepository: LanguageRepository = scope.get()
        return DisplayLanguageUseCase(
            languageRepository = languageRepository
        )
    }
}
