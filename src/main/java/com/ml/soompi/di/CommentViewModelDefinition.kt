/*
 * Koin factory function that builds a CommentViewModel from an entity id, a comment flag and two
 * scoped dependencies.
 */
package com.ml.soompi.di

import com.ml.soompi.ui.comment.main.CommentViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CommentViewModelDefinition : (Scope, DefinitionParameters) -> CommentViewModel {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): CommentViewModel {
        // Parameters are read by position: the id first, the flag second.
        val (entityId: String, isComment: Boolean) = parameters
        return CommentViewModel(entityId, isComment, scope.get(), scope.get())
    }
}
