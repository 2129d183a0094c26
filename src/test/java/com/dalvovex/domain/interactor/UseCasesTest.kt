package com.dalvovex.domain.interactor

import android.app.Application
import com.dalvovex.StandIn
import com.dalvovex.data.exception.PlatformDownException
import com.dalvovex.domain.bean.FeedType.UserFeed
import com.dalvovex.domain.bean.Post
import com.dalvovex.domain.bean.UserPostsType
import com.dalvovex.domain.bean.UserPostsType.Bookmarked
import com.dalvovex.domain.bean.UserPostsType.Reacted
import com.dalvovex.domain.exception.LoginRequiredException
import com.dalvovex.domain.exception.ThreadExistsException
import com.dalvovex.domain.extension.heartCount
import com.dalvovex.domain.extension.isLiked
import com.dalvovex.domain.repository.CommentRepository
import com.dalvovex.domain.repository.FeedRepository
import com.dalvovex.domain.result.State
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UseCasesTest {
    private val koin = StandIn.start()
    private val posts = PostUseCase(koin.get(), koin.get())
    private fun post(id: String): Post = posts.getPost(id).blockingLast().data!!

    @After
    fun stop() = stopKoin()

    @Test
    fun likeAndBookmarkToggleOnTheServerAndNeedALogin() {
        val reactions = ReactionUseCase(koin.get(), koin.get(), koin.get())
        val bookmarks = BookmarkUseCase(koin.get(), koin.get(), koin.get())
        val failure = bookmarks.toggleBookmark(post("p3")).blockingFirst().state as State.Failure
        assertTrue(failure.error is LoginRequiredException)

        StandIn.login(koin, "fan").assertValue(true)
        val saved = { type: UserPostsType -> koin.get<FeedRepository>().refresh(UserFeed(type)).blockingGet().map { it.id } }
        val hearts = post("p3").reactions.heartCount()
        val liked = reactions.likeReactionToggled(post("p3")).blockingLast().data!!
        assertTrue(liked.reactions.isLiked())
        assertEquals(hearts + 1, liked.reactions.heartCount())
        assertEquals(listOf("p3"), saved(Reacted))
        assertFalse(reactions.likeReactionToggled(liked).blockingLast().data!!.reactions.isLiked())
        assertEquals(listOf<String>(), saved(Reacted))

        assertTrue(bookmarks.toggleBookmark(post("p3")).blockingLast().data!!.viewerHasBookmarked)
        assertEquals(listOf("p3"), saved(Bookmarked))
        assertFalse(bookmarks.toggleBookmark(post("p3")).blockingLast().data!!.viewerHasBookmarked)
        assertEquals(listOf<String>(), saved(Bookmarked))
    }

    @Test
    fun firstCommentCreatesTheThreadWhenDetailsAnswerCode2() {
        val repository = koin.get<CommentRepository>()
        repository.getThreadDetails("p3").test().assertError(ThreadExistsException::class.java)
        StandIn.login(koin, "writer").assertValue(true)
        val profile = UserProfileUseCase(koin.get(), koin.get(), koin.get())
        val comments = CommentUseCase(repository, koin.get(), profile, posts, koin.get())

        assertEquals("Hello", comments.postComment("p3", "Hello").blockingGet().response.raw_message)
        assertEquals(1L, repository.getThreadDetails("p3").blockingGet().response.posts)
    }

    @Test
    fun loginMapsServerErrorToPlatformDownAndStaysLoggedOut() {
        StandIn.admin("loginDown?down=true")
        StandIn.login(koin, "someone").assertError(PlatformDownException::class.java)
        assertFalse(koin.get<SessionUseCase>().isUserLoggedIn())
    }

    @Test
    fun startupAsksForAnUpgradeOnlyWhenTheServerSaysSo() {
        val startup = StartupUseCase(koin.get(), koin.get())
        startup.upgradeNeeded().test().assertComplete()
        StandIn.admin("upgrade?needed=true")
        startup.upgradeNeeded().test().assertErrorMessage("Upgrade needed")
    }
}
