/*
 * Turns flat pages of comments into display lists where each accepted top-level comment is
 * followed by a capped number of its replies, and it also posts comments and replies.
 * processTopComments and processComments both call processCommentThread for each top-level
 * comment; that method gathers the comment's descendants and sets each one's parentComment.
 * isAccepted filters banned comments on every read path. Posting first checks the session, then
 * reads the profile and the post by blocking, then resolves or creates the thread before sending.
 * repliesCount and parentComment are set by mutating the comment objects.
 */
package com.dalvovex.domain.interactor

import com.dalvovex.domain.bean.DisqusCursor
import com.dalvovex.domain.bean.DisqusPostCommentResponse
import com.dalvovex.domain.bean.DisqusResponse
import com.dalvovex.domain.bean.DisqusThread
import com.dalvovex.domain.bean.DisqusThreadDetailsResponse
import com.dalvovex.domain.bean.UserProfile
import com.dalvovex.domain.exception.LoginRequiredException
import com.dalvovex.domain.exception.ThreadExistsException
import com.dalvovex.domain.extension.toResource
import com.dalvovex.domain.repository.CommentRepository
import com.dalvovex.domain.result.Resource
import com.dalvovex.domain.utils.SchedulerProvider

import io.reactivex.Observable
import io.reactivex.Single

class CommentUseCase constructor(
    private val disqusRepository: CommentRepository,
    private val sessionUseCase: SessionUseCase,
    private val userProfileUseCase: UserProfileUseCase,
    private val postUseCase: PostUseCase,
    private val schedulerProvider: SchedulerProvider
) {
    fun getThreadDetailsToResource(articleId: String): Single<Resource<DisqusThreadDetailsResponse>> =
        disqusRepository.getThreadDetails(articleId)
            .toResource(schedulerProvider)

    /**
     * Top comments: accepted parent comments, each followed by its first reply,
     * limited to five entries in total.
     * **/
    fun getTopComments(articleId: String): Single<DisqusThread> =
        disqusRepository.getThreadDetails(articleId)
            .map { it.response.id }
            .flatMap { threadId ->
                disqusRepository.getTopComments(threadId)
                    .map { page -> page.copy(response = processTopComments(page.response)) }
            }

    /**
     * Builds the top-comments list: each accepted top-level comment, then its first accepted
     * reply, cut to five entries overall. With top-level A (two replies), B (none), C (one) and D,
     * the result is A, A1, B, C, C1, and the final take(5) drops D.
     */
    private fun processTopComments(list: List<DisqusResponse>): List<DisqusResponse> =
        list
            .filter { isAccepted(it) }
            .groupBy { it.parent != null }
            .let { it[false] ?: listOf() }
            .let { parentComments ->
                val parentCommentMap = parentComments.associateBy { it.id }
                arrayListOf<DisqusResponse>().apply {
                    // The whole unfiltered page is reversed before the thread lookup.
                    // processCommentThread only links a reply that comes after its parent in the
                    // list it is given, so this order decides which nested replies are found.
                    list
                        .reversed()
                        .let { flatList ->
                            parentComments.forEach { parentComment ->
                                add(parentComment)
                                processCommentThread(parentComment.id, flatList)
                                    .let { threadPage ->
                                        addAll(threadPage.take(1))
                                        // repliesCount counts every connected descendant found,
                                        // nested ones included, not only the one reply that is
                                        // shown.
                                        parentComment.repliesCount = threadPage.size
                                        // Sets parentComment only where processCommentThread left
                                        // it null, looking it up among this page's top-level
                                        // comments.
                                        threadPage.forEach { threadComment ->
                                            if (threadComment.parentComment == null) {
                                                threadComment.parentComment =
                                                    parentCommentMap[threadComment.parent]
                                            }
                                        }
                                    }
                            }
                        }
                }
            }.take(5)

    /**
     * Fetches one page of the article's comments, passing cursor.next (null when there is no
     * cursor), and reshapes the page with processComments.
     */
    fun getParentCommentsPaginated(
        articleId: String,
        cursor: DisqusCursor?
    ): Single<DisqusThread> =
        disqusRepository.getAllComments(articleId, cursor?.next)
            .map { page -> page.copy(response = processComments(page.response)) }

    /**
     * Works like processTopComments, but keeps up to two replies per top-level comment and has no
     * overall cap. For example, A with replies A1, A2 and A3 yields A, A1, A2 with A.repliesCount
     * = 3.
     */
    private fun processComments(list: List<DisqusResponse>): List<DisqusResponse> =
        list.filter { isAccepted(it) }
            .groupBy { it.parent != null }
            .let { it[false] ?: listOf() }
            .let { parentComments ->
                val parentCommentMap = parentComments.associate { it.id to it }
                arrayListOf<DisqusResponse>().apply {
                    list
                        .reversed()
                        .let { flatList ->
                            parentComments.forEach { parentComment ->
                                add(parentComment)
                                processCommentThread(parentComment.id, flatList)
                                    .let { threadPage ->
                                        addAll(threadPage.take(2))
                                        parentComment.repliesCount = threadPage.size
                                        threadPage.forEach { threadComment ->
                                            if (threadComment.parentComment == null) {
                                                threadComment.parentComment =
                                                    parentCommentMap[threadComment.parent]
                                            }
                                        }
                                    }
                            }
                        }
                }
            }

    fun getCommentThread(
        articleId: String,
        commentId: String,
        cursor: DisqusCursor?
    ): Single<DisqusThread> {
        // The comment must be resolvable through getCommentDetails; a null result gives an error
        // Single. Its createdAt is the timestamp from which the rest of the thread is loaded.
        return disqusRepository.getCommentDetails(commentId)
            ?.let {
                disqusRepository
                    .getCommentsFromTimestamp(articleId, it.createdAt, cursor?.next)
                    .map { threadPage ->
                        threadPage.copy(response = processCommentThread(commentId, threadPage.response))
                    }
            } ?: Single.error(Exception("Comment not found in cache"))
    }

    /**
     * Process flat comments into nested comment entities
     * */
    private fun processCommentThread(
        commentId: String,
        blogPostCommentPage: List<DisqusResponse>
    ): List<DisqusResponse> {
        // Get all the ids of comments connected actually with the processing comment
        val connectedIdSet = mutableSetOf<String?>(commentId)
        // This is a single pass: a comment joins the set only if its parent id is already there,
        // so a grandchild listed before its parent is missed. Ids of rejected comments still enter
        // the set, so accepted replies beneath them are kept. The root is fetched again below with
        // !!, so this throws if getCommentDetails can't find it.
        blogPostCommentPage
            .forEach { item ->
                if (connectedIdSet.contains(item.parent)) {
                    connectedIdSet.add(item.id)
                }
            }
        // Filter out all the comments connected with the processing comment
        return blogPostCommentPage
            .filter { isAccepted(it) && connectedIdSet.contains(it.parent) }
            .also { threadComments ->
                // add the parent
                (threadComments + getCommentDetails(commentId)!!)
                    .associate { it.id to it }
                    .let { map ->
                        threadComments.forEach { threadComment ->
                            // Associate child comment with actual parent comment
                            threadComment.parentComment = map[threadComment.parent]
                        }
                    }
            }
    }

    fun getCommentDetails(commentId: String) = disqusRepository.getCommentDetails(commentId)

    fun getThreadDetails(articleId: String) = disqusRepository.getThreadDetails(articleId)

    fun postComment(articleId: String, message: String): Single<DisqusPostCommentResponse> =
        postCommentRoutine(articleId, null, message)

    fun postReplyToComment(
        articleId: String,
        parentCommentId: String,
        message: String
    ): Single<DisqusPostCommentResponse> =
        postCommentRoutine(articleId, parentCommentId, message)
            .map { response ->
                with(response.response) {
                    // The posted reply's parentComment is taken from getCommentDetails, and it
                    // stays null if that lookup finds nothing.
                    parentComment = getCommentDetails(parentCommentId)
                }
                response.copy(response = response.response)
            }

    private fun postCommentRoutine(
        articleId: String,
        parentCommentId: String?,
        message: String
    ): Single<DisqusPostCommentResponse> {
        // The login check runs when the Single is built, not when it is subscribed.
        return if (!sessionUseCase.isUserLoggedIn()) {
            Single.error<DisqusPostCommentResponse>(LoginRequiredException())
        } else {
            // The profile and the post are read by blocking for the first emission on the calling
            // thread, and the !! needs both resources to carry data. The post title is used as the
            // heading if a thread has to be created.
            val userProfile = userProfileUseCase.getUserProfile().blockingFirst()
                .data!!
            val blogPost = postUseCase.getPost(articleId).blockingFirst()
                .data!!
            val blogPostHeading = blogPost.title.text
            val email = userProfileUseCase.getEmail()

            disqusRepository.getThreadDetails(articleId)
                .map { it.response.id }
                .onErrorResumeNext {
                    // Only a ThreadExistsException from the lookup leads to creating a thread,
                    // whose new id is then used. Any other error is rethrown and fails the post.
                    if (it is ThreadExistsException) {
                        disqusRepository.createThread(articleId, blogPostHeading, userProfile, email)
                            .map { threadDetails -> threadDetails.response.id }
                    } else throw it
                }.flatMap {
                    disqusRepository.postComment(articleId, it, parentCommentId, message, userProfile, email)
                }
        }
    }

    fun getUserProfile(): Observable<Resource<UserProfile>> = userProfileUseCase.getUserProfile()

    /**
     * Non-banned comments always pass. A banned comment passes only when the current display name
     * is non-blank and equals its author's name. With a blank name, every banned comment is
     * rejected.
     */
    private fun isAccepted(comment: DisqusResponse) =
        if (comment.isBanned) {
            val userDisplayName = userProfileUseCase.getUserDisplayName()
            if (userDisplayName.isBlank()) false
            else userDisplayName == comment.author.name
        } else true
}
