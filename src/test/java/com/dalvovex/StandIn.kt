package com.dalvovex

import android.os.Looper
import com.dalvovex.data.di.networkModule
import com.dalvovex.data.di.repositoryModule
import com.dalvovex.domain.bean.SocialAuthenticationInfo
import com.dalvovex.domain.bean.SocialIdentityProviders
import com.dalvovex.domain.interactor.LoginUserUseCase
import com.dalvovex.domain.interactor.SessionUseCase
import com.dalvovex.domain.utils.SchedulerProvider
import com.ml.soompi.R
import io.reactivex.observers.TestObserver
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/** The data and domain layers over Koin against a freshly reset stand-in server; all work runs on the caller's thread. */
object StandIn {
    /**
     * A trampoline queues work on the current thread instead of handing it to another one. So ui,
     * computation and io all run inside the caller's call stack.
     */
    private val now = object : SchedulerProvider {
        override fun ui() = Schedulers.trampoline()
        override fun computation() = Schedulers.trampoline()
        override fun io() = Schedulers.trampoline()
    }

    fun start(): Koin {
        StandInServer.ensureRunning()
        admin("reset")
        val app = RuntimeEnvironment.getApplication()
        // Stopping first lets each test instance call start() again, since Koin's startKoin
        // refuses to start while a global Koin is already running.
        stopKoin()
        return startKoin {
            androidContext(app)
            modules(listOf(networkModule, repositoryModule, module {
                single(named("AppID")) { "test-app" }
                single(named("ExclusionHost")) { "collector.invalid" }
                single { app.getSharedPreferences("test", 0) }
                single<SchedulerProvider> { now }
                single { SessionUseCase(get()) }
            }))
        }.koin
    }

    /** POSTs to the server's admin endpoint, e.g. "loginDown?down=true". */
    fun admin(what: String) {
        // String.replace swaps every "/api/" in the base URL for "/admin/", and the command with
        // its query is appended to the result.
        val url = RuntimeEnvironment.getApplication().getString(R.string.api_base_url).replace("/api/", "/admin/") + what
        // OkHttp needs a non-null body for POST, so an empty one is sent. The call is synchronous,
        // so the server state has changed when admin returns, and closing the response frees the
        // connection.
        OkHttpClient().newCall(Request.Builder().url(url).post(RequestBody.create(null, ByteArray(0))).build()).execute().close()
    }

    /** Logs in through the Firebase Auth stand-in, whose callbacks run on the main looper. */
    fun login(koin: Koin, token: String): TestObserver<Boolean> =
        LoginUserUseCase(koin.get(), koin.get(), now)
            .loginUser(SocialAuthenticationInfo("u", token, SocialIdentityProviders.GOOGLE)).test()
            .also { o -> repeat(5) { if (o.valueCount() + o.errorCount() == 0) shadowOf(Looper.getMainLooper()).idle() } }
}
