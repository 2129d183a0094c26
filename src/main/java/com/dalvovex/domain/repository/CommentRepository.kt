/*
 * Declares the comment operations for articles, built on Disqus response types. Reads return
 * RxJava Singles, except getCommentDetails, which returns synchronously and may yield null.
 * Listing calls take an article or thread id plus an optional cursor for paging. Posting and
 * thread creation take the user's profile and email, and they declare checked exceptions from I/O,
 * reflection, key and signature handling and JSON.
 */
package com.dalvovex.domain.repository

import com.dalvovex.domain.bean.DisqusPostCommentResponse
import com.dalvovex.domain.bean.DisqusResponse
import com.dalvovex.domain.bean.DisqusThread
import com.dalvovex.domain.bean.DisqusThreadDetailsResponse
import com.dalvovex.domain.bean.UserProfile
import io.reactivex.Single
import org.json.JSONException
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SignatureException

interface CommentRepository {

    fun getCommentDetails(commentId: String): DisqusResponse?

    fun getThreadDetails(articleId: String): Single<DisqusThreadDetailsResponse>

    fun getTopComments(threadId: String): Single<DisqusThread>

    /**
     * sinceTimestamp is a String and cursor is nullable, so the first page can be requested
     * without a cursor.
     */
    fun getCommentsFromTimestamp(
        articleId: String,
        sinceTimestamp: String,
        cursor: String?
    ): Single<DisqusThread>

    fun getAllComments(
        articleId: String,
        cursor: String?
    ): Single<DisqusThread>

    @Throws(
        IOException::class,
        IllegalAccessException::class,
        InvocationTargetException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        SignatureException::class,
        JSONException::class
    )
    /**
     * The caller passes the author's profile and email with each post.
     */
    fun postComment(
        articleId: String,
        threadId: String,
        parentId: String?,
        message: String,
        userProfile: UserProfile,
        email: String
    ): Single<DisqusPostCommentResponse>

    @Throws(
        IOException::class,
        IllegalAccessException::class,
        InvocationTargetException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        SignatureException::class,
        JSONException::class
    )
    /**
     * Takes the same author data as postComment and returns the thread details response rather
     * than a post response.
     */
    fun createThread(
        articleId: String,
        title: String,
        userProfile: UserProfile,
        email: String
    ): Single<DisqusThreadDetailsResponse>
}
