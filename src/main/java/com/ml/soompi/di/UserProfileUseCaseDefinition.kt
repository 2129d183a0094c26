package com.ml.soompi.di

import com.dalvovex.domain.interactor.SessionUseCase
import com.dalvovex.domain.interactor.UserProfileUseCase
import com.dalvovex.domain.repository.UserRepository
import com.dalvovex.domain.utils.SchedulerProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UserProfileUseCaseDefinition : (Scope, DefinitionParameters) -> UserProfileUseCase {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UserProfileUseCase {
        // Explicit types pin each resolution to a specific binding, since Koin resolves by the
        // requested type.
        val schedulerProvider: SchedulerProvider = scope.get()
        val userRepository: UserRepository = scope.get()
        // SessionUseCase is resolved here, so its own definition must be registered in the same
        // graph.
        val sessionUseCase: SessionUseCase = scope.get()
        return UserProfileUseCase(
            schedulerProvider = schedulerProvider,
            userRepository = userRepository,
            sessionUseCase = sessionUseCase
        )
    }
}
