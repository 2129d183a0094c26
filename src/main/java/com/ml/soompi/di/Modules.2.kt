package com.ml.soompi.di

import android.app.Activity
import com.dalvovex.domain.bean.SocialIdentityProviders
import com.dalvovex.domain.utils.SchedulerProvider
import com.ml.soompi.auth.AuthProvider
import com.ml.soompi.auth.FacebookAuthProvider
import com.ml.soompi.auth.GoogleAuthProvider
import com.ml.soompi.utils.AppSchedulerProvider
import org.koin.android.ext.koin.androidApplication
import org.koin.core.qualifier.StringQualifier
import org.koin.dsl.module
import java.util.HashMap

val environmentModule = module {
    // "YOUR_APP_ID" is returned literally; every consumer of the "AppID" qualifier receives
    // exactly this string.
    single(StringQualifier("AppID")) { "YOUR_APP_ID" }
    single(StringQualifier("PreferencesFile")) { "MH_Preferences" }
    // Mode 0 opens the file privately. The file name is resolved through the "PreferencesFile"
    // qualifier, so renaming it there moves all stored preferences to a new file.
    single { androidApplication().getSharedPreferences(get(StringQualifier("PreferencesFile")), 0) }
    single<SchedulerProvider> { AppSchedulerProvider() }
}

val useCaseModule = module { useCaseModuleDefinitions() }

val viewModelModule = module { viewModelModuleDefinitions() }

val presenterModule = module { presenterModuleDefinitions() }

// Social login providers offered to the user, bound to the given activity
internal fun getAuthProviders(activity: Activity): Map<SocialIdentityProviders, AuthProvider> {
    // Each call builds new providers tied to this activity, so providers must not outlive it.
    val map: MutableMap<SocialIdentityProviders, AuthProvider> = HashMap()
    map[SocialIdentityProviders.GOOGLE] = GoogleAuthProvider(activity)
    map[SocialIdentityProviders.FACEBOOK] = FacebookAuthProvider(activity)
    return map
}
