package com.dalvovex.data.repository

import android.app.Application
import com.dalvovex.StandIn
import com.dalvovex.data.exception.PaginationException
import com.dalvovex.domain.bean.FeedEntry
import com.dalvovex.domain.bean.FeedType.MainFeed
import com.dalvovex.domain.bean.Post
import com.dalvovex.domain.bean.Url
import com.dalvovex.domain.interactor.LogoutUserUseCase
import com.dalvovex.domain.repository.FeedRepository
import com.ml.soompi.R
import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeedRepositoryTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets a freshly reset server
     * and a new graph. feed must be read after start().
     */
    private val koin = StandIn.start()
    private val feed = koin.get<FeedRepository>()

    @After
    fun stop() = stopKoin()

    @Test
    fun pagesAccumulateUntilPaginationException() {
        // Traces the page sizes: 20 after the first load and 30 once the next page is added. A
        // further page then fails with PaginationException, and refresh brings the list back to
        // the first 20.
        assertEquals(20, feed.load(MainFeed).blockingGet().size)
        assertEquals(30, feed.loadNextPage(MainFeed).blockingGet().size)
        feed.loadNextPage(MainFeed).test().assertError(PaginationException::class.java)
        assertEquals(20, feed.refresh(MainFeed).blockingGet().size)
    }

    @Test
    fun aMissingUrlComesFromTheTitle() {
        val api = RuntimeEnvironment.getApplication().getString(R.string.api_base_url)
        // Fetches the real post JSON from the server, so the parsers get true data with only the
        // url field removed.
        val json = JSONObject(OkHttpClient().newCall(Request.Builder().url(api + "posts/p1.json").build()).execute().body()!!.string())
        json.remove("url")
        val title = json.getJSONObject("title").getString("text")
        val moshi = koin.get<Moshi>(named("AppSerializer"))
        // Both the Post adapter and the FeedEntry adapter are expected to fall back to a Url built
        // from the title's text.
        assertEquals(Url(title), moshi.adapter(Post::class.java).fromJson(json.toString())!!.url)
        assertEquals(Url(title), moshi.adapter(FeedEntry::class.java).fromJson(json.toString())!!.url)
    }

    @Test
    fun feedReloadsAfterLogoutClearedTheCaches() {
        StandIn.login(koin, "reader").assertValue(true)
        feed.load(MainFeed).blockingGet()
        // Logout comes after a load has filled the caches. The reload that follows must still
        // produce a full first page.
        LogoutUserUseCase(koin.get(), koin.get(), koin.get()).logoutUser().blockingAwait()
        assertEquals(20, feed.load(MainFeed).blockingGet().size)
    }
}
