/*
 * Picks the text to share for a content item and, as a side effect, reports the share to
 * ReactionRepository on the IO scheduler. The report runs apart from the returned Maybe.
 */
package com.dalvovex.domain.interactor

import android.annotation.SuppressLint

import com.dalvovex.domain.bean.ContentItem
import com.dalvovex.domain.repository.ReactionRepository
import com.dalvovex.domain.utils.SchedulerProvider

import io.reactivex.Maybe

class ShareUseCase(
    private val reactionRepository: ReactionRepository,
    private val schedulerProvider: SchedulerProvider
) {

    @SuppressLint("CheckResult")
    fun getShareContent(contentItem: ContentItem): Maybe<String> {

        // Subscribed at once with empty callbacks, so the report starts when this method is
        // called, not when the Maybe is subscribed.
        reactionRepository.contentShared(contentItem.id, contentItem.type)
            .subscribeOn(schedulerProvider.io())
            .subscribe({
                // no op
            }, {
                // no op
            })

        // An empty web URL falls back to the title, e.g. url.web "" and title "Hello" give
        // "Hello".
        return Maybe.just(if (contentItem.url.web.isEmpty()) contentItem.title.text else contentItem.url.web)
            .subscribeOn(schedulerProvider.io())
    }

}
