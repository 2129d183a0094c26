/*
 * Koin definition that meets a request for a CommentContract.Presenter with a new
 * CommentThreadPresenter, built from Analytics and SchedulerProvider resolved in the calling
 * scope.
 */
package com.ml.soompi.di

import com.dalvovex.domain.utils.SchedulerProvider
import com.ml.soompi.ui.comment.arch.CommentContract
import com.ml.soompi.ui.comment.thread.CommentThreadPresenter
import com.selraro.vikilitics.ktgen.Analytics
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CommentThreadPresenterDefinition : (Scope, DefinitionParameters) -> CommentContract.Presenter {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CommentContract.Presenter {
        // The passed parameters are unused, and a missing binding makes scope.get throw.
        return CommentThreadPresenter(scope.get<Analytics>(), scope.get<SchedulerProvider>())
    }
}
