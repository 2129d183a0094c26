/*
 * Toggles the heart reaction on a feed entry or a post and returns the outcome as a Resource
 * stream. Both overloads follow one path: check the session through SessionUseCase, choose add or
 * remove on ReactionRepository from the current reactions, copy the returned reactions into the
 * item, turn errors into a LIKE OperationFailedException, and pass the result through toResource
 * with the scheduler provider.
 */
package com.dalvovex.domain.interactor

import com.dalvovex.domain.bean.FeedEntry
import com.dalvovex.domain.bean.Post
import com.dalvovex.domain.bean.ReactionType
import com.dalvovex.domain.exception.LoginRequiredException
import com.dalvovex.domain.exception.OperationFailedException
import com.dalvovex.domain.extension.isLiked
import com.dalvovex.domain.extension.toResource
import com.dalvovex.domain.repository.ReactionRepository
import com.dalvovex.domain.result.Resource
import com.dalvovex.domain.result.State
import com.dalvovex.domain.utils.SchedulerProvider

import io.reactivex.Observable

class ReactionUseCase(
    private val reactionRepository: ReactionRepository,
    private val schedulerProvider: SchedulerProvider,
    private val sessionUseCase: SessionUseCase
) {

    fun likeReactionToggled(feedEntry: FeedEntry): Observable<Resource<FeedEntry>> {
        // For anonymous user
        if (!sessionUseCase.isUserLoggedIn()) {
            // An anonymous user gets one Failure Resource holding LoginRequiredException, and the
            // repository is never called.
            return Observable.just(Resource(state = State.Failure(LoginRequiredException())))
        }

        // If isLiked says the heart is not there yet, it is added; otherwise it is removed. The
        // reactions the repository emits replace the item's reactions in a copy, so the caller's
        // object is not modified here.
        return if (!feedEntry.reactions.isLiked()) {
            reactionRepository.addReaction(feedEntry, ReactionType.heart)
        } else {
            reactionRepository.removeReaction(feedEntry, ReactionType.heart)
        }.map { feedEntry.copy(reactions = it) }
            .onErrorResumeNext { error: Throwable ->
                Observable.error(
                    OperationFailedException(error, OperationFailedException.OperationType.LIKE)
                )
            }
            .toResource(schedulerProvider)
    }

    /**
     * Same flow as the FeedEntry overload, applied to a Post.
     */
    fun likeReactionToggled(post: Post): Observable<Resource<Post>> {
        // For anonymous user
        if (!sessionUseCase.isUserLoggedIn()) {
            return Observable.just(Resource(state = State.Failure(LoginRequiredException())))
        }

        return if (!post.reactions.isLiked()) {
            reactionRepository.addReaction(post, ReactionType.heart)
        } else {
            reactionRepository.removeReaction(post, ReactionType.heart)
        }.map { post.copy(reactions = it) }
            .onErrorResumeNext { error: Throwable ->
                Observable.error(
                    OperationFailedException(error, OperationFailedException.OperationType.LIKE)
                )
            }
            .toResource(schedulerProvider)
    }
}
