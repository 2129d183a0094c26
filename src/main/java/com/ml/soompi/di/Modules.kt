/*
 * Declares the Koin modules that wire the app: environment values and shared singletons, use
 * cases, view models and presenters. String values are told apart by StringQualifier names, and
 * the SharedPreferences singleton looks up its file name through one of them, so those entries
 * must stay registered together. Presenters are registered as factories, and several hand the
 * scope and the caller's parameters to definition objects. getAuthProviders stands apart from Koin
 * and builds the social login providers for one activity.
 */
package com.ml.soompi.di

import android.app.Activity
import android.content.Context
import com.dalvovex.domain.bean.SocialIdentityProviders
import com.dalvovex.domain.utils.SchedulerProvider
import com.ml.soompi.R
import com.ml.soompi.auth.AuthProvider
import com.ml.soompi.auth.FacebookAuthProvider
import com.ml.soompi.auth.GoogleAuthProvider
import com.ml.soompi.ui.comment.arch.CommentContract
import com.ml.soompi.ui.discover.DiscoverContract
import com.ml.soompi.ui.fanclub.FanClubContract
import com.ml.soompi.ui.fanclubList.FanClubListContract
import com.ml.soompi.ui.fanclubList.FanClubListPresenter
import com.ml.soompi.ui.feed.FeedContract
import com.ml.soompi.ui.idol.IdolContract
import com.ml.soompi.ui.login.LoginContract
import com.ml.soompi.ui.post.PostContract
import com.ml.soompi.ui.post.PostPresenter
import com.ml.soompi.ui.profile.EditProfileContract
import com.ml.soompi.ui.profile.EditProfilePresenter
import com.ml.soompi.ui.profile.ProfileContract
import com.ml.soompi.ui.profile.ProfilePresenter
import com.ml.soompi.ui.search.SearchContract
import com.ml.soompi.ui.search.SearchPresenter
import com.ml.soompi.ui.setting.SettingContract
import com.ml.soompi.utils.AppSchedulerProvider
import java.util.HashMap
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Declared as a Module extension so the presenter definitions can be added inside a module block,
 * which presenterModule does; each factory builds a new presenter on every request.
 */
fun Module.presenterModuleDefinitions() {
    
    // The lambda's it holds the parameters passed by the requester, which are forwarded with the
    // scope to the definition object.
    factory<FeedContract.Presenter> {FeedPresenterDefinition(this, it)}
    factory<DiscoverContract.Presenter> {DiscoverPresenterDefinition(this, it)}
    factory<FanClubContract.Presenter> {FanClubPresenterDefinition(this, it)}
    factory<IdolContract.Presenter> {IdolPresenterDefinition(this, it)}
    // Each get() resolves one constructor argument by its expected type from the same scope.
    factory<PostContract.Presenter> {PostPresenter(get(),get(),get(),get())}
    factory<EditProfileContract.Presenter> {EditProfilePresenter(get())}
    factory<SearchContract.Presenter> {SearchPresenter(get())}
    factory<FanClubListContract.Presenter> {FanClubListPresenter(get())}
    factory<ProfileContract.Presenter> {ProfilePresenter(get(),get())}
    factory<SettingContract.Presenter> {SettingPresenterDefinition(this, it)}
    
    factory<LoginContract.Presenter> {LoginPresenterDefinition(this, it)}
    
    // Both comment presenters share one type, so callers must ask with the matching named
    // qualifier to get either the all-comments presenter or the thread presenter.
    factory<CommentContract.Presenter>(named("AllComments")) { CommentPresenterDefinition(this, it) }
    factory<CommentContract.Presenter>(named("CommentThread")) { CommentThreadPresenterDefinition(this, it) }
    
}

val environmentModule = module {
    // The String singletons here share one type and are looked up by their qualifier names.
    single(StringQualifier("AppID")) { "YOUR_APP_ID" }
    single(StringQualifier("PreferencesFile")) { "MH_Preferences" }
    // The awards page's address is an app resource.
    single(StringQualifier("AwardsUrl")) { androidContext().getString(R.string.awards_url) }
    // The file is opened privately. The file name is resolved through the "PreferencesFile"
    // qualifier, so renaming it there moves all stored preferences to a new file.
    single { androidApplication().getSharedPreferences(get<String>(StringQualifier("PreferencesFile")), Context.MODE_PRIVATE) }
    // One scheduler provider instance is shared by everything that asks for SchedulerProvider.
    single<SchedulerProvider> { AppSchedulerProvider() }
}

val useCaseModule = module { UseCaseModule(this) }

val viewModelModule = module { viewModelModuleDefinitions() }

val presenterModule = module { presenterModuleDefinitions() }

// Social login providers offered to the user, bound to the given activity
internal fun getAuthProviders(activity: Activity): Map<SocialIdentityProviders, AuthProvider> {
    // A new map and new providers are created on each call, and HashMap gives no fixed order when
    // the entries are iterated.
    val map: MutableMap<SocialIdentityProviders, AuthProvider> = HashMap()
    map[SocialIdentityProviders.GOOGLE] = GoogleAuthProvider(activity)
    map[SocialIdentityProviders.FACEBOOK] = FacebookAuthProvider(activity)
    return map
}
