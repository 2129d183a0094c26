/*
 * Koin factory function that builds a CommentThreadViewModel for a parent comment id passed as the
 * first definition parameter.
 */
package com.ml.soompi.di

import com.ml.soompi.ui.comment.thread.CommentThreadViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CommentThreadViewModelDefinition : (Scope, DefinitionParameters) -> CommentThreadViewModel {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): CommentThreadViewModel {
        val (parentCommentId: String) = parameters
        // Remaining dependencies resolve from scope by type.
        return CommentThreadViewModel(parentCommentId, scope.get(), scope.get())
    }
}
