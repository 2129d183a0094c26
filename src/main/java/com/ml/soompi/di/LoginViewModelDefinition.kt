/*
 * Koin factory function that builds a LoginViewModel from two scope lookups; definition parameters
 * are ignored.
 */
package com.ml.soompi.di

import com.ml.soompi.ui.login.LoginViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object LoginViewModelDefinition : (Scope, DefinitionParameters) -> LoginViewModel {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): LoginViewModel {
        // Each get() infers its type from the constructor parameter.
        return LoginViewModel(scope.get(), scope.get())
    }
}
