/*
 * Application entry point. On creation it plants a Timber tree that discards every message and
 * initialises the ThreeTen date-time backport. It then starts Koin with the context and the app's
 * dependency modules.
 */
package com.ml.soompi

import android.app.Application
import com.jakewharton.threetenabp.AndroidThreeTen
import com.dalvovex.data.di.networkModule
import com.dalvovex.data.di.repositoryModule
import com.ml.soompi.analytics.di.analyticsModule
import com.ml.soompi.di.environmentModule
import com.ml.soompi.di.presenterModule
import com.ml.soompi.di.useCaseModule
import com.ml.soompi.di.viewModelModule
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import timber.log.Timber

class MHApplication : Application(){

    override fun onCreate() {

        super.onCreate()
        // Setup runs only after super.onCreate, so the Application is fully created before the
        // libraries receive it as context.
        initEssentials()
    }

    private fun initEssentials() {

        // EmptyTree drops every message it receives, so Timber calls routed to it produce no
        // output.
        Timber.plant(EmptyTree())

        //Initialize Threetenabp
        AndroidThreeTen.init(this)
        startKoin {
            // Koin 2.1's INFO logging times module loading with a kotlin.time API that Kotlin 1.7
            // no longer has, so only errors are logged.
            androidLogger(Level.ERROR)
            // Lets Koin definitions obtain the Android Context through androidContext.
            androidContext(this@MHApplication)
            // All modules are passed in one call, so definitions in one module can resolve
            // dependencies declared in another.
            modules(listOf(environmentModule,
                          useCaseModule,
                          networkModule,
                          repositoryModule,
                          analyticsModule,
                          presenterModule,
                          viewModelModule))
        }
    }

    private class EmptyTree: Timber.Tree() {

        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        }
    }
}
