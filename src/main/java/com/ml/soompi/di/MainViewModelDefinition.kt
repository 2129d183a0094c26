/*
 * Koin factory function that builds a MainViewModel from two scope lookups, ignoring any
 * definition parameters.
 */
package com.ml.soompi.di

import com.ml.soompi.ui.main.MainViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object MainViewModelDefinition : (Scope, DefinitionParameters) -> MainViewModel {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): MainViewModel {
        return MainViewModel(scope.get(), scope.get())
    }
}
