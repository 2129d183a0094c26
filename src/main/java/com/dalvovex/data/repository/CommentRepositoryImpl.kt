/*
 * Wraps the Disqus API service for comment threads and keeps an in-memory map from post id to
 * post. Every successful popular, since-timestamp or full fetch, and every successful post, writes
 * its posts into that map through doOnSuccess. So getCommentDetails only finds comments that an
 * earlier, subscribed call has already returned. Thread creation and posting send an SSO payload
 * built from the user's profile and email. Thread-detail lookups turn one specific API error code
 * into a ThreadExistsException.
 */
package com.dalvovex.data.repository

import com.dalvovex.data.network.DisqusAPIService
import com.dalvovex.domain.bean.DisqusPostCommentResponse
import com.dalvovex.domain.bean.DisqusResponse
import com.dalvovex.domain.bean.DisqusThread
import com.dalvovex.domain.bean.DisqusThreadDetailsResponse
import com.dalvovex.domain.bean.UserProfile
import com.dalvovex.domain.exception.ThreadExistsException
import com.dalvovex.domain.repository.CommentRepository
import com.dalvovex.domain.utils.DisqusUtils
import io.reactivex.Single
import org.json.JSONObject
import retrofit2.HttpException

class CommentRepositoryImpl(private val disqusApiService: DisqusAPIService) : CommentRepository {

    /**
     * Keyed by post id, so a post fetched again replaces its earlier entry. Failed calls never
     * touch it.
     */
    private val commentCache = LinkedHashMap<String, DisqusResponse>()

    override fun getTopComments(threadId: String): Single<DisqusThread> {
        return disqusApiService.getPostsListPopular(threadId, POSTS_PER_PAGE).doOnSuccess {
            // If one page holds the same id twice, the later entry wins, because putAll writes in
            // list order.
            commentCache.putAll(it.response.map { response -> Pair(response.id, response) })
        }
    }

    /**
     * Built anew on each call from the profile id, display name, email and profile image URL, so
     * profile changes apply to the next request.
     */
    private fun calculateSsoPayload(profile: UserProfile, email: String): String {
        return DisqusUtils.getSSOPayload(
            profile.id,
            profile.displayName,
            email,
            profile.images.profile.url,
            "DISQUS_SECRET_KEY_PLACEHOLDER"
        )
    }

    override fun createThread(
        articleId: String,
        title: String,
        userProfile: UserProfile,
        email: String
    ): Single<DisqusThreadDetailsResponse> {
        return disqusApiService.createThread(
            title,
            articleId,
            calculateSsoPayload(userProfile, email)
        )
    }

    override fun postComment(
        articleId: String,
        threadId: String,
        parentId: String?,
        message: String,
        userProfile: UserProfile,
        email: String
    ): Single<DisqusPostCommentResponse> {
        // The parentId is passed through as given, so null sends the message without a parent.
        return disqusApiService.postComment(
            message,
            threadId,
            parentId,
            calculateSsoPayload(userProfile, email)
        ).doOnSuccess { commentCache[it.response.id] = it.response }
    }


    override fun getCommentsFromTimestamp(
        articleId: String,
        sinceTimestamp: String,
        cursor: String?
    ): Single<DisqusThread> {
        // Ascending order with a since-timestamp returns posts from that timestamp forward, up to
        // POSTS_PER_PAGE per call, continuing from the given cursor.
        return disqusApiService.getThreadsListPosts(
            articleId,
            cursor,
            sinceTimestamp,
            "asc",
            POSTS_PER_PAGE
        ).doOnSuccess {
            commentCache.putAll(it.response.map { response -> Pair(response.id, response) })
        }
    }

    override fun getAllComments(articleId: String, cursor: String?): Single<DisqusThread> {
        // Passes no timestamp and sorts descending, so pages run from the newest post down.
        return disqusApiService.getThreadsListPosts(
            articleId,
            cursor,
            null,
            "desc",
            POSTS_PER_PAGE
        ).doOnSuccess {
            commentCache.putAll(it.response.map { response -> Pair(response.id, response) })
        }
    }

    override fun getThreadDetails(articleId: String): Single<DisqusThreadDetailsResponse> {
        return disqusApiService.getThreadDetails(articleId).onErrorResumeNext { throwable ->
            if (throwable is HttpException) {
                // An error body with code 2 is reported as ThreadExistsException
                // A body that is empty or not JSON has no code and passes the HTTP error on.
                val errorCode = runCatching { JSONObject(throwable.response()?.errorBody()?.string()).optInt("code") }.getOrDefault(0)
                if (errorCode == 2) {
                    return@onErrorResumeNext Single.error(ThreadExistsException())
                }
                // Any other parsed code, or the default 0, keeps the original HttpException.
                return@onErrorResumeNext Single.error<DisqusThreadDetailsResponse>(throwable)
            }
            // Non-HTTP failures, such as connection errors, reach the subscriber unchanged.
            return@onErrorResumeNext Single.error<DisqusThreadDetailsResponse>(throwable)
        }
    }

    /**
     * Returns null for any id that no successful fetch or post has returned yet.
     */
    override fun getCommentDetails(commentId: String) = commentCache[commentId]

    companion object {
        private const val POSTS_PER_PAGE = 50
    }

}
