/*
 * Koin definition for the comment presenter: each call builds a new CommentPresenter from
 * Analytics and SchedulerProvider resolved in the calling scope.
 */
package com.ml.soompi.di

import com.dalvovex.domain.utils.SchedulerProvider
import com.ml.soompi.ui.comment.arch.CommentContract
import com.ml.soompi.ui.comment.main.CommentPresenter
import com.selraro.vikilitics.ktgen.Analytics
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CommentPresenterDefinition : (Scope, DefinitionParameters) -> CommentContract.Presenter {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CommentContract.Presenter {
        // The definition parameters are ignored, and only scope lookups feed the constructor.
        return CommentPresenter(scope.get<Analytics>(), scope.get<SchedulerProvider>())
    }
}
