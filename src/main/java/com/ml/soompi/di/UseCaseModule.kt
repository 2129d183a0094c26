/*
 * Adds twenty use-case factories to a Koin module passed in by the caller, one per imported use
 * case type. Nineteen delegate to separate definition objects that receive the resolution scope
 * and parameters, while LoginUserUseCase is built inline from repositories and a scheduler
 * provider. The object itself is only a function, so whoever builds the Koin module must invoke it
 * to apply these registrations.
 */
package com.ml.soompi.di

import com.dalvovex.domain.interactor.BookmarkUseCase
import com.dalvovex.domain.interactor.CommentUseCase
import com.dalvovex.domain.interactor.DisplayLanguageUseCase
import com.dalvovex.domain.interactor.EditUserProfileUseCase
import com.dalvovex.domain.interactor.FanClubUseCase
import com.dalvovex.domain.interactor.FeedUseCase
import com.dalvovex.domain.interactor.FollowUseCase
import com.dalvovex.domain.interactor.FollowingIdolsUseCase
import com.dalvovex.domain.interactor.IdolsUseCase
import com.dalvovex.domain.interactor.LoginUserUseCase
import com.dalvovex.domain.interactor.LogoutUserUseCase
import com.dalvovex.domain.interactor.PostUseCase
import com.dalvovex.domain.interactor.ReactionUseCase
import com.dalvovex.domain.interactor.SearchUseCase
import com.dalvovex.domain.interactor.SessionUseCase
import com.dalvovex.domain.interactor.ShareUseCase
import com.dalvovex.domain.interactor.SoompiWebViewUseCase
import com.dalvovex.domain.interactor.StartupUseCase
import com.dalvovex.domain.interactor.TopicsUseCase
import com.dalvovex.domain.interactor.UserProfileUseCase
import com.dalvovex.domain.repository.SessionRepository
import com.dalvovex.domain.repository.UserRepository
import com.dalvovex.domain.utils.SchedulerProvider

import org.koin.core.module.Module

// Every use case is a factory definition: a new instance per lookup.
object UseCaseModule : (Module) -> Unit {

    /**
     * Each lambda runs with the Koin Scope as this and the DefinitionParameters as it, the same
     * pair the view-model definition objects take.
     */
    override fun invoke(module: Module) {
        // The registered type is the return type of each definition call, inferred by the
        // compiler.
        module.factory { StartupUseCaseDefinition(this, it) }
        module.factory { SessionUseCaseDefinition(this, it) }
        module.factory { FeedUseCaseDefinition(this, it) }
        module.factory { BookmarkUseCaseDefinition(this, it) }
        module.factory { FanClubUseCaseDefinition(this, it) }
        module.factory { FollowUseCaseDefinition(this, it) }
        module.factory { IdolsUseCaseDefinition(this, it) }
        module.factory { FollowingIdolsUseCaseDefinition(this, it) }
        // LoginUserUseCase has no definition object; its three dependencies are fetched here, and
        // the constructor wants the user repository ahead of the session repository and scheduler
        // provider.
        module.factory {
            val sessionRepository = get<SessionRepository>()
            val schedulerProvider = get<SchedulerProvider>()
            val userRepository = get<UserRepository>()
            LoginUserUseCase(userRepository, sessionRepository, schedulerProvider)
        }
        module.factory { LogoutUserUseCaseDefinition(this, it) }
        module.factory { PostUseCaseDefinition(this, it) }
        module.factory { ReactionUseCaseDefinition(this, it) }
        module.factory { SearchUseCaseDefinition(this, it) }
        module.factory { ShareUseCaseDefinition(this, it) }
        module.factory { TopicsUseCaseDefinition(this, it) }
        module.factory { UserProfileUseCaseDefinition(this, it) }
        module.factory { EditUserProfileUseCaseDefinition(this, it) }
        module.factory { CommentUseCaseDefinition(this, it) }
        module.factory { SoompiWebViewUseCaseDefinition(this, it) }
        // Each factory body runs only when its type is requested, not during this registration.
        module.factory { DisplayLanguageUseCaseDefinition(this, it) }
    }
}
