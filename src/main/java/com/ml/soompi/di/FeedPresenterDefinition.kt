/*
 * Koin definition for the feed screen: builds a FeedPresenter from ShareUseCase, SchedulerProvider
 * and Analytics, each resolved from the calling scope.
 */
package com.ml.soompi.di

import com.dalvovex.domain.interactor.ShareUseCase
import com.dalvovex.domain.utils.SchedulerProvider
import com.ml.soompi.ui.feed.FeedContract
import com.ml.soompi.ui.feed.FeedPresenter
import com.selraro.vikilitics.ktgen.Analytics
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FeedPresenterDefinition : (Scope, DefinitionParameters) -> FeedContract.Presenter {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FeedContract.Presenter {
        // The argument order must match FeedPresenter's constructor, which takes Analytics last,
        // unlike the comment presenters.
        return FeedPresenter(scope.get<ShareUseCase>(), scope.get<SchedulerProvider>(), scope.get<Analytics>())
    }
}
