/*
 * Fetches a single post by id from the repository as an Observable, converted to a Resource
 * through toResource with the scheduler provider.
 */
package com.dalvovex.domain.interactor

import com.dalvovex.domain.bean.Post
import com.dalvovex.domain.extension.toResource
import com.dalvovex.domain.repository.PostRepository
import com.dalvovex.domain.result.Resource
import com.dalvovex.domain.utils.SchedulerProvider

import io.reactivex.Observable

class PostUseCase(
    private val postRepository: PostRepository,
    private val schedulerProvider: SchedulerProvider
) {
    fun getPost(postId: String): Observable<Resource<Post>> {
        return postRepository.get(postId)
            .toResource(schedulerProvider)
    }
}
