/*
 * Checks how the login use case maps errors. With the server's login switched down through the
 * admin endpoint, login ends in PlatformDownException and leaves no session.
 */
package com.dalvovex.domain.interactor

import android.app.Application
import com.dalvovex.StandIn
import com.dalvovex.data.exception.PlatformDownException
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UseCasesTest {
    private val koin = StandIn.start()

    @After
    fun stop() = stopKoin()

    @Test
    fun loginMapsServerErrorToPlatformDownAndStaysLoggedOut() {
        // Set before login, so the very first login request meets the failure.
        StandIn.admin("loginDown?down=true")
        StandIn.login(koin, "someone").assertError(PlatformDownException::class.java)
        assertFalse(koin.get<SessionUseCase>().isUserLoggedIn())
    }
}
