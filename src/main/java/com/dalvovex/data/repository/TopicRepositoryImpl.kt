/*
 * Fetches topics through the API service, reduces the response to its results list, and logs any
 * failure.
 */
package com.dalvovex.data.repository

import com.dalvovex.data.network.MHAPIService
import com.dalvovex.domain.bean.Topic
import com.dalvovex.domain.repository.TopicRepository

import io.reactivex.Single

import timber.log.Timber

class TopicRepositoryImpl(private val apiService: MHAPIService) : TopicRepository {

    /**
     * Errors are only logged, not swallowed, so subscribers still receive them.
     */
    override fun getCategories(): Single<List<Topic>> =
            apiService.getCategories(6, 1)
                    .map { it.results }
                    .doOnError { Timber.e(it) }
}
