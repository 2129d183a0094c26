/*
 * Turns the idol view model's UI states into calls on the view, and routes fan club clicks to
 * analytics events and navigation. takeView must run first. It gets the view model from the
 * lifecycle owner, subscribes the state observer and registers a resume hook, and the click
 * handlers and retry depend on that setup. Success states are trimmed before they reach the view:
 * the top clubs to a number that depends on login, and the followed clubs to at most ten. Later
 * resumes ask the view model to refresh only the followed clubs.
 */
package com.ml.soompi.ui.idol

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelStoreOwner
import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.interactor.SessionUseCase
import com.ml.soompi.extension.appendPlaceHolderState
import com.ml.soompi.extension.exhaustive
import com.ml.soompi.extension.placeholderAddIdols
import com.ml.soompi.extension.placeholderShowAllIdols
import com.ml.soompi.extension.placeholderShowFollowingIdols
import com.ml.soompi.model.FanClubType
import com.ml.soompi.model.PresenterViewData
import com.ml.soompi.model.action.IdolActions
import com.ml.soompi.model.ui.IdolUiModel
import com.ml.soompi.ui.base.BasePresenter
import com.selraro.vikilitics.ktgen.Analytics
import com.selraro.vikilitics.ktgen.enum_.ClickWhatEnum
import com.selraro.vikilitics.ktgen.enum_.SvWhatEnum
import org.koin.androidx.viewmodel.ext.android.getViewModel

class IdolPresenter(val analytics: Analytics, val sessionUseCase: SessionUseCase) :
    BasePresenter<IdolContract.View>(), IdolContract.Presenter {

    // Skips the refresh on the first resume, since the view model loads on creation
    private var isFirstStart = true

    /**
     * Runs on each state the view model emits while the owner is active; it dereferences the view
     * with !!, so a view is expected to be attached whenever a state arrives.
     */
    private val observer: Observer<IdolUiModel> = Observer { viewState->
        viewState?.let { state->
            val view = this@IdolPresenter.view!!
            when (state) {
                is IdolUiModel.Loading -> view.toggleLoading(true)
                is IdolUiModel.Failure -> {
                    view.toggleLoading(false)
                    view.showError(state.throwable)
                }
                is IdolUiModel.Success -> {
                    view.toggleLoading(false)
                   // The copy into a mutable list allows a placeholder state to be appended; e.g.
                   // 12 top clubs for a logged-in user become the first 5, while 3 clubs are
                   // copied whole.
                   val topIdols = if (state.topIdols.size > numberOfTopIdolsToShow()) {
                        state.topIdols.subList(0, numberOfTopIdolsToShow()).toMutableList()
                    } else {
                        state.topIdols.toMutableList()
                    }

                    // Followed clubs are capped at ten whatever the login state: 14 become the
                    // first 10.
                    val followingIdols = if (state.myIdols.size > 10) {
                        state.myIdols.subList(0, 10).toMutableList()
                    } else {
                        state.myIdols.toMutableList()
                    }

                    // Logged-in users get a placeholder state appended to both lists, with
                    // different flags; logged-out users get one only on the top list.
                    if (sessionUseCase.isUserLoggedIn()) {
                        topIdols.appendPlaceHolderState(false)
                        followingIdols.appendPlaceHolderState(true)
                        view.showData(
                            topIdols = topIdols,
                            followingIdols = followingIdols
                        )
                    } else {
                        topIdols.appendPlaceHolderState(false)
                        view.showData(
                            topIdols = topIdols,
                            followingIdols = followingIdols
                        )
                    }


                }
            }.exhaustive

        }
    }
    private lateinit var idolViewModel: IdolViewModel

    override fun takeView(viewData: PresenterViewData<out IdolContract.View>) {
        super.takeView(viewData)
        // The lifecycle owner must also be a ViewModelStoreOwner or this cast throws; Koin
        // resolves the view model in that owner's store, so a recreated view gets the same
        // instance and its current state.
        idolViewModel = (viewData.lifecycleOwner as ViewModelStoreOwner).getViewModel()
        // Observing with the owner stops updates once the owner is destroyed, and a new observer
        // receives the latest state as soon as it becomes active.
        idolViewModel.idolData.observe(viewData.lifecycleOwner, observer)
        viewData.lifecycleOwner.lifecycle.addObserver(object :LifecycleObserver{

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                if (isFirstStart) {
                    isFirstStart = false
                } else {
                    // Refresh reloads only the followed list and shows no loading state.
                    idolViewModel.handleAction(IdolActions.Refresh)
                }
            }
        })

    }

    /**
     * The two placeholder items are recognised by equality and open the full lists; any other item
     * opens its detail. Each path logs one click event first, and nothing happens while no view is
     * attached.
     */
    override fun getFollowingFanClubClickHandler(): (FanClub, Int) -> Unit {
        return { fanClub, index ->
            view?.run {
                when {
                    fanClub == placeholderAddIdols -> {
                        // An add placeholder at position 0 has no followed club before it, so it
                        // is logged as the empty-case click rather than the all-clubs click.
                        if (index != 0) {
                            analytics.sendClickEvent(
                                null,
                                SvWhatEnum.FAN_CLUB_TAB_PAGE,
                                ClickWhatEnum.ALL_FAN_CLUB_LIST_CLICK
                            )
                        }else{
                            analytics.sendClickEvent(
                                null,
                                SvWhatEnum.FAN_CLUB_TAB_PAGE,
                                ClickWhatEnum.EMPTY_SCENARIO_FOLLOW_LIST_CLICK
                            )
                        }
                        showAllFanClubs(FanClubType.ALL)
                    }
                    fanClub == placeholderShowFollowingIdols -> {
                        analytics.sendClickEvent(
                            null,
                            SvWhatEnum.FAN_CLUB_TAB_PAGE,
                            ClickWhatEnum.FULL_FOLLOW_LIST_CLICK
                        )
                        showAllFanClubs(FanClubType.FOLLOWING)
                    }
                    else -> {
                        analytics.sendClickEvent(
                            null,
                            SvWhatEnum.FAN_CLUB_TAB_PAGE,
                            ClickWhatEnum.FAN_CLUB_CLICK
                        )
                        showFanClubDetail(fanClub)
                    }
                }
            }
        }
    }

    /**
     * Same pattern as the followed list, but here only the show-all placeholder is treated
     * specially.
     */
    override fun getTopFanClubClickHandler(): (FanClub, Int) -> Unit {
        return { fanClub, index ->
            view?.run {
                if (fanClub == placeholderShowAllIdols) {
                    analytics.sendClickEvent(
                        null,
                        SvWhatEnum.FAN_CLUB_TAB_PAGE,
                        ClickWhatEnum.ALL_FAN_CLUB_LIST_CLICK
                    )
                    showAllFanClubs(FanClubType.ALL)
                } else {
                    analytics.sendClickEvent(
                        null,
                        SvWhatEnum.FAN_CLUB_TAB_PAGE,
                        ClickWhatEnum.FAN_CLUB_CLICK
                    )
                    showFanClubDetail(fanClub)

                }
            }
        }
    }


    /**
     * Load, unlike Refresh, shows the loading state and refetches both lists.
     */
    override fun retry() {
        idolViewModel.handleAction(IdolActions.Load)
    }

    /**
     * Logged-in users see 5 top fan clubs, everyone else sees 10.
     */
    private fun numberOfTopIdolsToShow(): Int {
        return if (sessionUseCase.isUserLoggedIn()) {
            5
        } else {
            10
        }
    }
}
