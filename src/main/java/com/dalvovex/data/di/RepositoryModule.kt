package com.dalvovex.data.di

import com.dalvovex.data.local.FeedEntriesCache
import com.dalvovex.data.local.LocalCache
import com.dalvovex.data.local.PostCache
import com.dalvovex.data.local.ReactionCache
import com.dalvovex.data.network.ReactionNetworkRepoImpl
import com.dalvovex.data.repository.CommentRepositoryImpl
import com.dalvovex.data.repository.FanClubRepositoryImpl
import com.dalvovex.data.repository.FeedRepositoryImpl
import com.dalvovex.data.repository.IdolsRepositoryImpl
import com.dalvovex.data.repository.LanguageRepositoryImpl
import com.dalvovex.data.repository.PostRepositoryImpl
import com.dalvovex.data.repository.ReactionRepositoryImpl
import com.dalvovex.data.repository.SearchRepositoryImpl
import com.dalvovex.data.repository.SessionRepositoryImpl
import com.dalvovex.data.repository.SystemRepositoryImpl
import com.dalvovex.data.repository.TopicRepositoryImpl
import com.dalvovex.data.repository.UserRepositoryImpl
import com.dalvovex.domain.repository.CommentRepository
import com.dalvovex.domain.repository.FanClubRepository
import com.dalvovex.domain.repository.FeedRepository
import com.dalvovex.domain.repository.IdolsRepository
import com.dalvovex.domain.repository.LanguageRepository
import com.dalvovex.domain.repository.PostRepository
import com.dalvovex.domain.repository.ReactionRepository
import com.dalvovex.domain.repository.SearchRepository
import com.dalvovex.domain.repository.SessionRepository
import com.dalvovex.domain.repository.SystemRepository
import com.dalvovex.domain.repository.TopicRepository
import com.dalvovex.domain.repository.UserRepository
import org.koin.core.qualifier.named
import org.koin.dsl.module

val repositoryModule = module {

	// region LocalCache
	single<FeedEntriesCache> {
		FeedEntriesCache()
	}
	// The singletons are created lazily on first get(), so this receives the one shared
	// FeedEntriesCache and never a private copy.
	single<ReactionCache> {
		ReactionCache(
			feedEntriesCache = get()
		)
	}
	// PostCache depends on both caches above; because all three are single, it shares state with
	// ReactionCache rather than holding separate data.
	single<PostCache> {
		PostCache(
			feedEntriesCache = get(),
			reactionCache = get(),
		)
	}
	// endregion

	// region FeedRepository
	single<FeedRepository> {
		FeedRepositoryImpl(
			apiService = get(),
			feedEntriesCache = get()
		)
	}
	// endregion

	// region PostRepository
	factory<PostRepository> {
		PostRepositoryImpl(
			apiService = get(),
			postCache = get(),
		)
	}
	// endregion

	// region ReactionRepository
	single<ReactionRepository> {
		// ReactionNetworkRepoImpl is built inline and is not registered, so it cannot be injected
		// on its own elsewhere.
		ReactionRepositoryImpl(
			reactionNetworkRepo = ReactionNetworkRepoImpl(apiService = get()),
			reactionCache = get()
		)
	}
	// endregion

	// region TopicRepository
	factory<TopicRepository> {
		TopicRepositoryImpl(
			apiService = get()
		)
	}
	// endregion

	// region SearchRepository
	factory<SearchRepository> {
		// The serializer is resolved by the "AppSerializer" qualifier; a serializer registered
		// without that name will not satisfy this lookup.
		SearchRepositoryImpl(
			preferences = get(),
			moshi = get(named("AppSerializer")),
			apiService = get()
		)
	}
	// endregion

	// region FanClubRepository
	factory<FanClubRepository> {
		FanClubRepositoryImpl(
			apiService = get()
		)
	}
	// endregion

	// region IdolsRepository
	factory<IdolsRepository> {
		IdolsRepositoryImpl(
			apiService = get()
		)
	}
	// endregion

	// region UserRepository
	single<UserRepository> {
		UserRepositoryImpl(
			apiService = get(),
			moshi = get(named("AppSerializer")),
			preferences = get(),
			schedulerProvider = get()
		)
	}
	// endregion

	// region SessionRepository
	single<SessionRepository> {
		SessionRepositoryImpl(
			preferences = get(),
			localCacheSet = get(),
			networkCache = get()
		)
	}
	// The set is a factory but its members are the singletons above, so every resolution yields
	// the same three cache instances; a cache added to the module must also be listed here, or the
	// session repository will not see it.
	factory<Set<LocalCache>> {
		setOf(
			get<FeedEntriesCache>(),
			get<ReactionCache>(),
			get<PostCache>()
		)
	}
	// endregion

	// region SystemRepository
	factory<SystemRepository> {
		SystemRepositoryImpl(
			apiService = get()
		)
	}
	// endregion

	// region CommentRepository
	single<CommentRepository> {
		CommentRepositoryImpl(disqusApiService = get())
	}
	// endregion

	// region LanguageRepository
	factory<LanguageRepository> {
		LanguageRepositoryImpl(preferences = get())
	}
	// endregion
}
