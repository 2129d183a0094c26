/*
 * Checks, after logging in through StandIn, that the idol repository keeps its followed list apart
 * from its top list. The user follows none, while the top list has 14.
 */
package com.dalvovex.data.repository

import android.app.Application
import com.dalvovex.StandIn
import com.dalvovex.domain.repository.IdolsRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IdolsRepositoryTest {
    private val koin = StandIn.start()

    @After
    fun stop() = stopKoin()

    @Test
    fun theFollowingListLeavesTheTopListItsOwn() {
        // assertValue(true) fails if login has not delivered within StandIn's five looper idles.
        StandIn.login(koin, "reader").assertValue(true)
        val idols = koin.get<IdolsRepository>()
        assertEquals(0, idols.getFollowingIdols().blockingGet().size)
        assertEquals(14, idols.getTopIdols().blockingGet().size)
    }
}
