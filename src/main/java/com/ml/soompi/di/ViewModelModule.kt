/*
 * Registers a Koin view model definition for each screen, to be run inside a Koin Module. Each
 * definition either builds its view model in a local factory lambda or hands the scope and
 * parameters to a separate definition function. Factory lambdas resolve constructor dependencies
 * from the scope by type and take screen-specific values from the parameters passed at injection
 * time.
 */
package com.ml.soompi.di

import com.ml.soompi.ui.comment.main.CommentViewModel
import com.ml.soompi.ui.comment.thread.CommentThreadViewModel
import com.ml.soompi.ui.discover.DiscoverViewModel
import com.ml.soompi.ui.fanclub.FanClubViewModel
import com.ml.soompi.ui.fanclubList.FanClubListViewModel
import com.ml.soompi.ui.feed.FeedViewModel
import com.ml.soompi.ui.idol.IdolViewModel
import com.ml.soompi.ui.login.LoginViewModel
import com.ml.soompi.ui.main.MainViewModel
import com.ml.soompi.ui.post.PostPagerViewModel
import com.ml.soompi.ui.post.PostViewModel
import com.ml.soompi.ui.profile.EditProfileViewModel
import com.ml.soompi.ui.profile.ProfileViewModel
import com.ml.soompi.ui.search.SearchViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import org.koin.core.module.Module

/**
 * Declared as an extension on Module so that any module can add these definitions by calling it.
 */
fun Module.viewModelModuleDefinitions() {
    // Main
    viewModel { MainViewModelDefinition(this, it) }

    // Feed
    val feedFactory: (Scope, DefinitionParameters) -> FeedViewModel = { scope, parameters ->
        FeedViewModel(
            scope.get(),
            scope.get(),
            parameters.component1(),
            scope.get()
        )
    }
    viewModel(definition = feedFactory)

    // Post
    val postPagerFactory: (Scope, DefinitionParameters) -> PostPagerViewModel = { scope, parameters ->
        PostPagerViewModel(
            scope.get(),
            parameters.component1(),
            scope.get()
        )
    }
    viewModel(definition = postPagerFactory)

    val postFactory: (Scope, DefinitionParameters) -> PostViewModel = { scope, parameters ->
        PostViewModel(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            parameters.component1(),
            scope.get()
        )
    }
    viewModel(definition = postFactory)

    // Search
    val discoverFactory: (Scope, DefinitionParameters) -> DiscoverViewModel = { scope, parameters ->
        DiscoverViewModel(
            scope.get(),
            scope.get()
        )
    }
    viewModel(definition = discoverFactory)

    val searchFactory: (Scope, DefinitionParameters) -> SearchViewModel = { scope, parameters ->
        SearchViewModel(
            scope.get(),
            scope.get(),
            scope.get()
        )
    }
    viewModel(definition = searchFactory)

    // FanClub
    val fanClubFactory: (Scope, DefinitionParameters) -> FanClubViewModel = { scope, parameters ->
        FanClubViewModel(
            scope.get(),
            scope.get(),
            parameters.component1(),
            scope.get()
        )
    }
    viewModel(definition = fanClubFactory)

    val fanClubListFactory: (Scope, DefinitionParameters) -> FanClubListViewModel = { scope, parameters ->
        FanClubListViewModel(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
    }
    viewModel(definition = fanClubListFactory)

    val idolFactory: (Scope, DefinitionParameters) -> IdolViewModel = { scope, parameters ->
        IdolViewModel(
            scope.get(),
            scope.get()
        )
    }
    viewModel(definition = idolFactory)

    // Profile
    viewModel { ProfileViewModelDefinition(this, it) }

    // Login
    viewModel { LoginViewModelDefinition(this, it) }
    viewModel { EditProfileViewModelDefinition(this, it) }

    // Comment
    viewModel { CommentViewModelDefinition(this, it) }
    viewModel { CommentThreadViewModelDefinition(this, it) }
}
