/*
 * Combines categories from the repository with two fixed local topics into one ordered list
 * wrapped as a Resource. getCategories zips the repository's Single with getLocalCategories, which
 * emits the companion's trending and popular topics. The zip waits for both Singles, so an error
 * from the repository ends the stream with that error. The merged list and schedulerProvider are
 * then passed to toResource.
 */
package com.dalvovex.domain.interactor

import com.dalvovex.domain.bean.Image
import com.dalvovex.domain.bean.ImageEntry
import com.dalvovex.domain.bean.Topic
import com.dalvovex.domain.bean.TopicType
import com.dalvovex.domain.extension.toResource
import com.dalvovex.domain.repository.TopicRepository
import com.dalvovex.domain.result.Resource
import com.dalvovex.domain.utils.SchedulerProvider
import io.reactivex.Single
import io.reactivex.functions.BiFunction

class TopicsUseCase(
    private val topicRepository: TopicRepository,
    private val schedulerProvider: SchedulerProvider
) {

    fun getCategories(): Single<Resource<List<Topic>>> {
        // Example: remote [A, B, C] gives [A, trending, popular, B, C]; remote [A] gives [A,
        // trending, popular], since subList(1, 1) is empty.
        return topicRepository.getCategories()
            .zipWith(getLocalCategories(),
                BiFunction { remoteTopics: List<Topic>, localTopics: List<Topic> ->
                    // the first remote category stays on top, the local ones follow it
                    val sorted = mutableListOf<Topic>()
                    // Expects at least one remote topic: an empty remote list makes this index
                    // throw, and RxJava turns that into an error on the stream.
                    sorted.add(remoteTopics[0])
                    sorted.addAll(localTopics)
                    sorted.addAll(remoteTopics.subList(1, remoteTopics.size))
                    sorted.toList()
                })
            .toResource(schedulerProvider)
    }

    private fun getLocalCategories(): Single<List<Topic>> {
        return Single.just(listOf(trending, popular))
    }

    companion object {
        /**
         * Companion constants, so every call returns these same two instances.
         */
        val trending = Topic(
            "-1t",
            "Trending",
            TopicType.all,
            "",
            Image(
                ImageEntry(),
                ImageEntry(),
                ImageEntry(),
                ImageEntry("https://media.example/cms-uploads/uncategorized/Trending_1528081451_244.png"),
                ImageEntry("https://media.example/cms-uploads/uncategorized/Trending_icon_1528081444_244.png"))
        )

        val popular = Topic(
            "-2t",
            "Popular",
            TopicType.all,
            "",
            Image(
                ImageEntry(),
                ImageEntry(),
                ImageEntry(),
                ImageEntry("https://media.example/cms-uploads/uncategorized/Popular_1528081451_244.png"),
                ImageEntry("https://media.example/cms-uploads/uncategorized/General_icon_1528081445_244.png"))
        )
    }

}
