/*
 * Declares the app's main REST API for Retrofit, with relative .json paths resolved against the
 * Retrofit base URL. Calls that return data use Single, and calls where only success or failure
 * matters use Completable, which ignores any response body. Lists are paged by perPage and page,
 * and most also take a Sort. Path segments such as a reaction type and query values such as a Sort
 * are turned into strings by Retrofit's parameter conversion. The viewer paths take no user id, so
 * the request itself must identify the user.
 */
package com.dalvovex.data.network

import com.dalvovex.data.network.requestBody.EditProfileData
import com.dalvovex.data.network.requestBody.ImageData
import com.dalvovex.data.network.requestBody.ShareType
import com.dalvovex.data.network.response.FeedPaginatedResponse
import com.dalvovex.data.network.response.IdolsPaginatedResponse
import com.dalvovex.data.network.response.SearchPaginatedResponse
import com.dalvovex.data.network.response.TopicPaginatedResponse
import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.bean.LoginInfo
import com.dalvovex.domain.bean.Post
import com.dalvovex.domain.bean.ReactionType
import com.dalvovex.domain.bean.Sort
import com.dalvovex.domain.bean.UserProfile

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Methods with Kotlin default arguments use those defaults only when called from Kotlin.
 */
interface MHAPIService {

    /**
     * Only completion or failure reaches the caller, so the startup check gives no data.
     */
    @GET("startup.json")
    fun checkStartUp(): Completable

    /**
     * The token is sent as a query parameter on a POST with no body, and a LoginInfo comes back.
     */
    @POST("firebaseAuthenticate.json")
    fun socialAuthenticate(@Query("idToken") idToken: String): Single<LoginInfo>

    //region Feed
    @GET("feed.json")
    fun getHomeFeed(@Query("perPage") limit: Int, @Query("page") page: Int): Single<FeedPaginatedResponse>

    /**
     * page and perPage select one slice of the list, and sort sets its order before slicing.
     */
    @GET("posts.json")
    fun getAllPosts(
        @Query("perPage") perPage: Int,
        @Query("page") page: Int,
        @Query("sort") sort: Sort,
    ): Single<FeedPaginatedResponse>

    /**
     * Same paging and sorting as getAllPosts, limited by the {id} path segment to one category.
     */
    @GET("categories/{id}/posts.json")
    fun getCategoryFeed(
        @Path("id") id: String,
        @Query("perPage") perPage: Int,
        @Query("page") page: Int,
        @Query("sort") sort: Sort
    ): Single<FeedPaginatedResponse>

    /**
     * Same as getCategoryFeed, but the id names a fan club.
     */
    @GET("fanClubs/{id}/posts.json")
    fun getFanClubFeed(
        @Path("id") id: String,
        @Query("perPage") perPage: Int,
        @Query("page") page: Int,
        @Query("sort") sort: Sort
    ): Single<FeedPaginatedResponse>

    /**
     * Same as getCategoryFeed, but the id names a tag.
     */
    @GET("tags/{id}/posts.json")
    fun getTagFeed(
        @Path("id") id: String,
        @Query("perPage") perPage: Int,
        @Query("page") page: Int,
        @Query("sort") sort: Sort
    ): Single<FeedPaginatedResponse>
    //endregion

    //region Post Reaction and Sharing
    @POST("posts/{id}/reaction/{reactionType}.json")
    fun react(@Path("id") id: String, @Path("reactionType") reactionType: ReactionType): Completable

    /**
     * Uses the same path as react with DELETE, so one URL both adds and removes a given reaction.
     */
    @DELETE("posts/{id}/reaction/{reactionType}.json")
    fun undoReact(@Path("id") id: String, @Path("reactionType") reactionType: ReactionType): Completable

    /**
     * Unlike the reaction calls, the share kind goes in a JSON body built from ShareType, not in
     * the path.
     */
    @POST("posts/{id}/share.json")
    fun sharePost(@Path("id") id: String, @Body shareType: ShareType): Completable

    /**
     * POST and DELETE on this one path toggle the bookmark.
     */
    @POST("posts/{id}/bookmark.json")
    fun bookmark(@Path("id") id: String): Completable

    @DELETE("posts/{id}/bookmark.json")
    fun deleteBookmark(@Path("id") id: String): Completable
    //endregion

    //region Profile
    @GET("viewer.json")
    fun getProfile(): Single<UserProfile>

    /**
     * If type and sort are omitted, the query sends type=post with Sort.LATEST.
     */
    @GET("viewer/bookmarks.json")
    fun getBookmarkedPosts(
        @Query("perPage") perPage: Int,
        @Query("page") page: Int,
        @Query("type") type: String = "post",
        @Query("sort") sort: Sort = Sort.LATEST
    ): Single<FeedPaginatedResponse>

    /**
     * Same defaults and paging as getBookmarkedPosts, but lists posts the viewer reacted to.
     */
    @GET("viewer/reactions.json")
    fun getReactedPosts(
        @Query("perPage") perPage: Int,
        @Query("page") page: Int,
        @Query("type") type: String = "post",
        @Query("sort") sort: Sort = Sort.LATEST
    ): Single<FeedPaginatedResponse>

    /**
     * Returns the same paged idol response type as getIdols.
     */
    @GET("viewer/fanClubs.json")
    fun getFollowingIdols(@Query("perPage") perPage: Int, @Query("page") page: Int): Single<IdolsPaginatedResponse>

    /**
     * Returns no profile on success, so getProfile is the call that reads the result back.
     */
    @PATCH("viewer.json")
    fun updateProfile(@Body editProfileData: EditProfileData): Completable

    /**
     * Replaces the cover image with the ImageData body.
     */
    @PUT("viewer/coverImage.json")
    fun updateCoverImage(@Body imageData: ImageData): Completable

    /**
     * Same body type as updateCoverImage, sent to a different path.
     */
    @PUT("viewer/profileImage.json")
    fun updateProfileImage(@Body imageData: ImageData): Completable

    //endregion

    //region Idol
    @GET("fanClubs.json")
    fun getFanClubsBySlug(@Query("slug") slug: String): Single<IdolsPaginatedResponse>

    /**
     * Same fanClubs.json path as getFanClubsBySlug, told apart only by its query parameters. Sort
     * defaults to Sort.LATEST.
     */
    @GET("fanClubs.json")
    fun getIdols(@Query("perPage") limit: Int, @Query("page") page: Int,
                @Query("sort") sort: Sort = Sort.LATEST): Single<IdolsPaginatedResponse>

    /**
     * Query text plus paging, with no sort parameter.
     */
    @GET("fanClubs/search.json")
    fun searchIdols(
        @Query("query") query: String,
        @Query("perPage") perPage: Int,
        @Query("page") page: Int,
    ): Single<IdolsPaginatedResponse>

    /**
     * Returns one FanClub directly instead of a paged response.
     */
    @GET("fanClubs/{id}.json")
    fun getFanClub(@Path("id") id: String): Single<FanClub>

    /**
     * Follow and unfollow share this path and differ only by HTTP method.
     */
    @POST("fanClubs/{id}/follow.json")
    fun followFanClub(@Path("id") fanClubId: String): Completable

    @DELETE("fanClubs/{id}/follow.json")
    fun unfollowFanClub(@Path("id") fanClubId: String): Completable
    // endregion

    //region Topic
    @GET("categories.json")
    fun getCategories(
        @Query("perPage") perPage: Int,
        @Query("page") page: Int,
        @Query("sort") sort: Sort = Sort.POPULARITY,
    ): Single<TopicPaginatedResponse>
    //endregion

    //region Search
    @GET("search.json")
    fun search(
        @Query("query") query: String,
        @Query("perPage") perPage: Int,
        @Query("page") page: Int,
    ): Single<SearchPaginatedResponse>
    //endregion


    //region Posts
    @GET("posts/{id}.json")
    fun getPost(@Path("id") id: String): Single<Post>
    //endregion
}
