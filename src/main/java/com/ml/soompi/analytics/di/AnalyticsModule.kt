/*
 * Registers the analytics objects with Koin. The collector URL read from resources feeds both the
 * exclusion host and the tracker setup, and one Analytics instance is built from the provider and
 * a set of event senders.
 */
package com.ml.soompi.analytics.di

import android.net.Uri
import com.dalvovex.domain.interactor.DisplayLanguageUseCase
import com.dalvovex.domain.interactor.UserProfileUseCase
import com.ml.soompi.analytics.AnalyticsLogger
import com.ml.soompi.analytics.AnalyticsProvider
import com.ml.soompi.analytics.eventsender.FirebaseSender
import com.selraro.vikilitics.VikiliticsManager
import com.selraro.vikilitics.eventsender.EventSender
import com.selraro.vikilitics.ktgen.Analytics
import com.ml.soompi.R
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.StringQualifier
import org.koin.dsl.module

val analyticsModule = module {
    single(StringQualifier("CollectorURL")) { androidContext().getString(R.string.collector_url) }
    // Keeps only the host part of the collector URL, which is null if the resource string has no
    // authority.
    single(StringQualifier("ExclusionHost")) { Uri.parse(get<String>(StringQualifier("CollectorURL"))).host }
    // As a factory, this builds a new sender set on each lookup. It is looked up once, when the
    // Analytics single is first created.
    factory(StringQualifier("EventSender")) {
        setOf<EventSender>(
            AnalyticsLogger(),
            FirebaseSender(androidApplication())
        )
    }

    single<AnalyticsProvider> {
        // The user id is passed as a bound function reference, so it is read whenever the provider
        // calls it, not fixed when the provider is built.
        AnalyticsProvider(
            androidApplication(),
            get<UserProfileUseCase>()::getUserId,
            get(StringQualifier("AppID")),
            get<DisplayLanguageUseCase>()
        )
    }

    single<Analytics> {
        VikiliticsManager.init(
            androidApplication(),
            collectorUrl = get(StringQualifier("CollectorURL")),
            provider = get<AnalyticsProvider>(),
            eventSenders = get(StringQualifier("EventSender"))
        )
    }
}
