/*
 * Toggles a post's bookmark and reports the outcome as a stream of Resource values. A logged-out
 * user gets an immediate Failure, and the repository is never called. Otherwise the repository
 * adds or removes the bookmark based on the post's current flag. Any error ends up as a Failure
 * Resource rather than a stream error.
 */
package com.dalvovex.domain.interactor

import com.dalvovex.domain.bean.Post
import com.dalvovex.domain.exception.LoginRequiredException
import com.dalvovex.domain.exception.OperationFailedException
import com.dalvovex.domain.extension.ToResourceFailure
import com.dalvovex.domain.extension.ToResourceSuccess
import com.dalvovex.domain.repository.PostRepository
import com.dalvovex.domain.result.Resource
import com.dalvovex.domain.result.State
import com.dalvovex.domain.utils.SchedulerProvider

import io.reactivex.Observable
import io.reactivex.functions.Function

class BookmarkUseCase(
    private val postRepository: PostRepository,
    private val schedulerProvider: SchedulerProvider,
    private val sessionUseCase: SessionUseCase
) {
    fun toggleBookmark(post: Post): Observable<Resource<Post>> {
        if (!sessionUseCase.isUserLoggedIn()) {
            return Observable.just(Resource(state = State.Failure(LoginRequiredException())))
        }

        // A post the viewer has already bookmarked is unbookmarked. Any other post is bookmarked.
        val bookmarkSource = if (post.viewerHasBookmarked) postRepository.deleteBookmark(post)
        else postRepository.bookmark(post)

        // Repository errors are first wrapped as a BOOKMARK OperationFailedException.
        // onErrorReturn then turns them into a Failure Resource, so subscribers get a Failure
        // value instead of onError.
        return bookmarkSource
            .onErrorResumeNext(Function<Throwable, Observable<Post>> {
                Observable.error(
                    OperationFailedException(
                        it,
                        OperationFailedException.OperationType.BOOKMARK
                    )
                )
            })
            .map(ToResourceSuccess())
            .onErrorReturn(ToResourceFailure())
            .subscribeOn(schedulerProvider.io())
    }
}
