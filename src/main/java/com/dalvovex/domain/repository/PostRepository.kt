/*
 * Bookmarks, removes bookmarks from and fetches posts, and each call returns an Observable of
 * Post.
 */
package com.dalvovex.domain.repository

import com.dalvovex.domain.bean.Post
import io.reactivex.Observable

interface PostRepository {
    fun bookmark(post: Post): Observable<Post>
    fun deleteBookmark(post: Post): Observable<Post>
    fun get(postId: String): Observable<Post>
}
