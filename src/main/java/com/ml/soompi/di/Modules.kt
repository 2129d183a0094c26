package com.ml.soompi.di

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
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Every presenter here is a Koin factory, so each injection gets a new instance and no presenter
 * state is shared between screens.
 */
val presenterModule = module {
    
    factory<FeedContract.Presenter> {feedPresenter()}
    factory<DiscoverContract.Presenter> {discoverPresenter()}
    factory<FanClubContract.Presenter> {fanClubPresenter()}
    factory<IdolContract.Presenter> {idolPresenter()}
    // The get() calls are resolved by constructor parameter type, so each of these types must be
    // bound in some loaded module or resolution fails when the factory runs.
    factory<PostContract.Presenter> {PostPresenter(get(),get(),get(),get())}
    factory<EditProfileContract.Presenter> {EditProfilePresenter(get())}
    factory<SearchContract.Presenter> {SearchPresenter(get())}
    factory<FanClubListContract.Presenter> {FanClubListPresenter(get())}
    factory<ProfileContract.Presenter> {ProfilePresenter(get(),get())}
    factory<SettingContract.Presenter> {settingPresenter()}
    
    factory<LoginContract.Presenter> {loginPresenter()}
    
    // Two bindings share the CommentContract.Presenter type, so callers must pass the matching
    // named qualifier; an unqualified get() finds neither.
    factory<CommentContract.Presenter>(named("AllComments")) { allCommentsPresenter() }
    factory<CommentContract.Presenter>(named("CommentThread")) { commentThreadPresenter() }
    
}
