/*
 * Declares Retrofit endpoints for a Disqus comments backend, each returning an RxJava Single that
 * emits the parsed body or an error. Reads look a thread up by its identifier (thread:ident),
 * except popular posts, which need the thread id. The two POST calls carry all their data,
 * remote_auth included, as query parameters rather than a body.
 */
package com.dalvovex.data.network

import com.dalvovex.domain.bean.DisqusPostCommentResponse
import com.dalvovex.domain.bean.DisqusThread
import com.dalvovex.domain.bean.DisqusThreadDetailsResponse

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface DisqusAPIService {

    @GET("threads/details")
    fun getThreadDetails(
        @Query("thread:ident") threadIdentifier: String,
    ): Single<DisqusThreadDetailsResponse>

    /**
     * Keyed by thread id, so a caller holding only an identifier first gets the id from
     * getThreadDetails.
     */
    @GET("posts/listPopular")
    fun getPostsListPopular(
        @Query("thread") threadId: String,
        @Query("limit") limit: Int
    ): Single<DisqusThread>

    /**
     * A null cursor or since is left out of the query, so callers pass null when they want no
     * paging or filtering.
     */
    @GET("threads/listPosts")
    fun getThreadsListPosts(
        @Query("thread:ident") threadIdentifier: String,
        @Query("cursor") cursor: String?,
        @Query("since") since: String?,
        @Query("order") order: String,
        @Query("limit") limit: Int
    ): Single<DisqusThread>

    /**
     * A null parentCommentId leaves parent out of the query entirely.
     */
    @POST("posts/create")
    fun postComment(
        @Query("message") message: String,
        @Query("thread") thread: String,
        @Query("parent") parentCommentId: String?,
        @Query("remote_auth") remoteAuth: String,
    ): Single<DisqusPostCommentResponse>

    @POST("threads/create")
    fun createThread(
        @Query("title") title: String,
        @Query("identifier") identifier: String,
        @Query("remote_auth") remoteAuth: String,
    ): Single<DisqusThreadDetailsResponse>
}
