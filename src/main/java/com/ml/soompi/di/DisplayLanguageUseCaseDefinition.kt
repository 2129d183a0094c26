/*
 * Builds a DisplayLanguageUseCase for Koin. Its only dependency is a language repository taken
 * from the calling scope, and any definition parameters passed in are ignored.
 */
package com.ml.soompi.di

import com.dalvovex.domain.interactor.DisplayLanguageUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DisplayLanguageUseCaseDefinition : (Scope, DefinitionParameters) -> DisplayLanguageUseCase {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): DisplayLanguageUseCase {
        return DisplayLanguageUseCase(
            languageRepository = scope.get()
        )
    }
}
