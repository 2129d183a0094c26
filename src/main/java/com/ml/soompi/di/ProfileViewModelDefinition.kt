/*
 * Koin factory function that builds a ProfileViewModel from four use cases looked up in the scope
 * by explicit type; definition parameters are unused.
 */
package com.ml.soompi.di

import com.dalvovex.domain.interactor.DisplayLanguageUseCase
import com.dalvovex.domain.interactor.FollowingIdolsUseCase
import com.dalvovex.domain.interactor.SessionUseCase
import com.dalvovex.domain.interactor.UserProfileUseCase
import com.ml.soompi.ui.profile.ProfileViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ProfileViewModelDefinition : (Scope, DefinitionParameters) -> ProfileViewModel {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): ProfileViewModel {
        val userProfileUseCase = scope.get<UserProfileUseCase>()
        val sessionUseCase = scope.get<SessionUseCase>()
        val followingIdolsUseCase = scope.get<FollowingIdolsUseCase>()
        val displayLanguageUseCase = scope.get<DisplayLanguageUseCase>()
        // The constructor takes the session use case before the user profile one, so the arguments
        // are passed in a different order than they were fetched.
        return ProfileViewModel(sessionUseCase, userProfileUseCase, followingIdolsUseCase, displayLanguageUseCase)
    }
}
