package com.dalvovex.data.network.interceptors

import android.app.Application
import com.dalvovex.StandIn
import com.dalvovex.domain.bean.FeedType.MainFeed
import com.dalvovex.domain.interactor.SessionUseCase
import com.dalvovex.domain.repository.FeedRepository
import com.dalvovex.domain.repository.SessionRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MHResponseInterceptorTest {
    private val koin = StandIn.start()

    @After
    fun stop() = stopKoin()

    @Test
    fun unknownTokenEndsTheSessionAndTheRetryGoesWithoutIt() {
        // A token saved before any login. The assertions expect the load to succeed anyway and the
        // session to end.
        koin.get<SessionRepository>().saveToken("stale")
        assertEquals(20, koin.get<FeedRepository>().load(MainFeed).blockingGet().size)
        assertFalse(koin.get<SessionUseCase>().isUserLoggedIn())
    }
}
