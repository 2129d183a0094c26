/*
 * Koin factory function that builds an EditProfileViewModel, taking no parameters and resolving
 * all three constructor arguments from the scope.
 */
package com.ml.soompi.di

import com.ml.soompi.ui.profile.EditProfileViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object EditProfileViewModelDefinition : (Scope, DefinitionParameters) -> EditProfileViewModel {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): EditProfileViewModel {
        return EditProfileViewModel(scope.get(), scope.get(), scope.get())
    }
}
