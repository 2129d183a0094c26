/*
 * Enumerates feed screen states: Loading and Success for the first load, LoadingNewPage and
 * FailureNewPage for a further page, plus ReactionFailure and LoginNeeded. Each class wrapping a
 * value defines equals, hashCode and toString over that single field, giving value semantics like
 * a data class without copy or component functions; the objects are singletons.
 */
package com.ml.soompi.model.ui

import com.dalvovex.domain.bean.FeedEntry

sealed class FeedUiModel {

    object Loading : FeedUiModel()
    object LoadingNewPage : FeedUiModel()
    /**
     * Compared element by element through List.equals, so two successes holding the same entries
     * in the same order are equal even if they are different list objects.
     */
    class Success(val feedEntryList: List<FeedEntry>) : FeedUiModel() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Success) return false

            return feedEntryList == other.feedEntryList
        }

        override fun hashCode(): Int {
            return feedEntryList.hashCode()
        }

        override fun toString(): String {
            return "Success(feedEntryList=$feedEntryList)"
        }
    }

    class Failure(private val throwable: Throwable) : FeedUiModel() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Failure) return false

            return throwable == other.throwable
        }

        override fun hashCode(): Int {
            return throwable.hashCode()
        }

        override fun toString(): String {
            return "Failure(throwable=$throwable)"
        }
    }

    class FailureNewPage(val throwable: Throwable) : FeedUiModel() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FailureNewPage) return false

            return throwable == other.throwable
        }

        override fun hashCode(): Int {
            return throwable.hashCode()
        }

        override fun toString(): String {
            return "FailureNewPage(throwable=$throwable)"
        }
    }

    /**
     * Equal to another ReactionFailure only for the same exception object, as Throwable does not
     * override equals.
     */
    class ReactionFailure(private val throwable: Throwable) : FeedUiModel() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ReactionFailure) return false

            return throwable == other.throwable
        }

        override fun hashCode(): Int {
            return throwable.hashCode()
        }

        override fun toString(): String {
            return "ReactionFailure(throwable=$throwable)"
        }
    }

    object LoginNeeded : FeedUiModel()
}
