/*
 * Connects a profile view to a ProfileViewModel taken from the view's lifecycle owner and renders
 * each ProfileUiModel it emits as either the logged-out or the logged-in screen. takeView must run
 * first, because it sets the lateinit view model that refresh and the post count lookups read.
 * After the first resume, each later resume asks the view model to refresh. The click handlers it
 * hands out send an analytics click event and then tell the view where to navigate, doing nothing
 * while no view is attached.
 */
package com.ml.soompi.ui.profile

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelStoreOwner
import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.bean.FeedType
import com.dalvovex.domain.bean.UserPostsType
import com.dalvovex.domain.interactor.DisplayLanguageUseCase
import com.ml.soompi.extension.appendPlaceHolderState
import com.ml.soompi.extension.exhaustive
import com.ml.soompi.extension.placeholderAddIdols
import com.ml.soompi.extension.placeholderShowFollowingIdols
import com.ml.soompi.model.FanClubType
import com.ml.soompi.model.PresenterViewData
import com.ml.soompi.model.ui.ProfileUiModel
import com.ml.soompi.ui.base.BasePresenter
import com.selraro.vikilitics.ktgen.Analytics
import com.selraro.vikilitics.ktgen.enum_.ClickWhatEnum
import com.selraro.vikilitics.ktgen.enum_.SvWhatEnum
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ProfilePresenter(
    val analytics: Analytics,
    val languageUseCase: DisplayLanguageUseCase
) : BasePresenter<ProfileContract.View>(), ProfileContract.Presenter {

    private lateinit var profileViewModel: ProfileViewModel
    private var isFirstStart: Boolean = true

    override fun takeView(viewData: PresenterViewData<out ProfileContract.View>) {
        super.takeView(viewData)
        // The lifecycle owner must also be a ViewModelStoreOwner, or this cast throws; the view
        // model is scoped to that owner.
        profileViewModel = (viewData.lifecycleOwner as ViewModelStoreOwner).getViewModel()
        // The observer is bound to the owner's lifecycle, so rendering happens only while it is
        // active.
        profileViewModel.profileData.observe(viewData.lifecycleOwner, profileDataObserver)
        // Registered on every takeView call, so each call adds another resume observer.
        viewData.lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                // The first resume is skipped because the view model already fetches when it is
                // created. isFirstStart is never reset, so if takeView runs again on this
                // presenter, every resume refreshes.
                if (isFirstStart)
                    isFirstStart = false
                else {
                    refresh()
                }
            }
        })
    }

    override fun getFanClubClickHandler(): (FanClub, Int) -> (Unit) {
        return { fanClub: FanClub, position: Int ->
            view?.let {
                // Placeholder items are matched by equality against the shared placeholder values;
                // any other item is treated as a real fan club and opens its detail screen.
                when (fanClub) {
                    placeholderAddIdols -> {
                        // The add-idols placeholder at position 0 is logged as the empty-list
                        // click and at any other position as the all-fan-clubs click; both open
                        // the full list.
                        when (position) {
                            0 -> analytics.sendClickEvent(
                                null,
                                SvWhatEnum.ME_TAB_PAGE,
                                ClickWhatEnum.EMPTY_SCENARIO_FOLLOW_LIST_CLICK
                            )
                            else -> analytics.sendClickEvent(
                                null,
                                SvWhatEnum.ME_TAB_PAGE,
                                ClickWhatEnum.ALL_FAN_CLUB_LIST_CLICK
                            )
                        }
                        it.showAllIdols(FanClubType.ALL)
                    }
                    placeholderShowFollowingIdols -> {
                        analytics.sendClickEvent(
                            null,
                            SvWhatEnum.ME_TAB_PAGE,
                            ClickWhatEnum.FULL_FOLLOW_LIST_CLICK
                        )
                        it.showAllIdols(FanClubType.FOLLOWING)
                    }
                    else -> {
                        analytics.sendClickEvent(null, SvWhatEnum.ME_TAB_PAGE, ClickWhatEnum.FAN_CLUB_CLICK)
                        it.showFanClubDetail(fanClub)
                    }
                }

            }
        }
    }

    override fun getBookmarkedPostClickHandler(): () -> Unit {
        return {
            view?.let {
                // The count passed along is read from the current profile data, not fetched again.
                UserPostsType.Bookmarked.let { type ->
                    it.showPostListView(
                        FeedType.UserFeed(type), getPostsCount(type)
                    )
                }
            }
        }
    }

    override fun getReactedPostClickHandler(): () -> Unit {
        return {
            view?.let {
                UserPostsType.Reacted.let { type ->
                    it.showPostListView(
                        FeedType.UserFeed(type), getPostsCount(type)
                    )
                }
            }
        }
    }

    override fun refresh() {
        profileViewModel.refreshContent()
    }

    /**
     * Returns 0 when profileData holds no value yet or holds the logged-out state.
     */
    private fun getPostsCount(type: UserPostsType): Int {
        return with(profileViewModel) {
            when (val data = profileData.value) {
                is ProfileUiModel.UserLoggedIn -> {
                    when (type) {
                        UserPostsType.Reacted -> data.userProfile.reactedCount
                        UserPostsType.Bookmarked -> data.userProfile.bookmarkedCount
                    }
                }
                else -> 0
            }
        }
    }

    private val profileDataObserver = Observer<ProfileUiModel?> { data ->
        if (data != null) {
            view!!.let {
                when (data) {
                    ProfileUiModel.UserNotLoggedIn -> {
                        it.showNonLoggedInState()
                    }
                    is ProfileUiModel.UserLoggedIn -> {
                        it.showLoggedInState(data.userProfile)
                        // For the "es" display language the idols section is hidden, matching the
                        // view model, which never fetches idols for that language.
                        if (languageUseCase.getUserDisplayLanguage() == "es") {
                            it.hideIdolsSection()
                        } else {
                            // At most 10 followed idols are shown, followed by the placeholder items
                            val followingIdolsWithPlaceHolders =
                                if (data.followingIdols.size > 10)
                                    data.followingIdols.subList(
                                        0,
                                        10
                                    )
                                        .toMutableList()
                                else data.followingIdols.toMutableList()
                            followingIdolsWithPlaceHolders.appendPlaceHolderState(true)
                            it.showFollowedIdols(followingIdolsWithPlaceHolders)
                        }
                    }
                }.exhaustive
            }
        }
    }
}
