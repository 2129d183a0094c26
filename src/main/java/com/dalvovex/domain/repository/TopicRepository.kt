/*
 * Supplies the remote categories that TopicsUseCase merges with its local topics.
 */
package com.dalvovex.domain.repository

import com.dalvovex.domain.bean.Topic
import io.reactivex.Single

interface TopicRepository {
    fun getCategories(): Single<List<Topic>>
}
