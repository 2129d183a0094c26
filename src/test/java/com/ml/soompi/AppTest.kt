package com.ml.soompi

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.trackers.Trackers
import com.dalvovex.domain.bean.SocialAuthenticationInfo
import com.dalvovex.domain.bean.SocialIdentityProviders
import com.dalvovex.domain.interactor.LoginUserUseCase
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import java.net.HttpURLConnection
import java.net.URL

/**
 * What the app's tests share: MHApplication as the manifest names it (Koin joined as the app joins it), the
 * stand-in server reset before each test, and waits that let the main looper run while requests go out.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun resetServer() {
        StandInServer.ensureRunning()
        server("POST", "admin/reset")
    }

    @After
    fun stopApp() {
        // Koin is stopped so the next test's application can start its own.
        stopKoin()
        // WorkManager keeps the first Application it was given for the process; each test has its own.
        for (name in listOf("sDefaultInstance", "sDelegatedInstance"))
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        // Trackers is another process-wide singleton and is cleared for the same reason.
        Trackers::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Calls the stand-in server (e.g. "admin/upgrade?needed=true", "api/posts/p1.json") and answers its body. */
    fun server(method: String, path: String): String {
        val connection = URL("http://127.0.0.1:8089/$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        // For an error status, inputStream throws and fails the test.
        return connection.inputStream.bufferedReader().use { it.readText() }
    }

    fun serverJson(path: String) = JSONObject(server("GET", path))

    /** Runs the main looper until [condition] holds, while the app's background requests complete. */
    fun waitUntil(what: String, timeoutMs: Long = 15000, condition: () -> Boolean) {
        // This uses the wall clock, not the looper's clock, because the requests run on real
        // threads.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Idling runs callbacks posted to the main thread, such as delivered results, before
            // the check.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // The sleep gives background threads time between idles.
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Logs in through the app's own login use case (the sign-in stand-ins hand the token on). */
    fun login(name: String) {
        // This is a flag rather than a blocking wait, so the main looper can keep running while
        // login completes.
        var done = false
        KoinContextHandler.get().get<LoginUserUseCase>()
            .loginUser(SocialAuthenticationInfo(name, name, SocialIdentityProviders.GOOGLE))
            .subscribe({ done = true }, { throw AssertionError(it) })
        // Login gets 60 s, four times the default wait.
        waitUntil("login", 60000) { done }
    }

    /** The texts of the visible TextViews under [view]. */
    fun texts(view: View): List<String> = when {
        // A hidden view hides its whole subtree, so the walk stops there.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        // Depth-first in child order, which is the order the tests compare against.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
