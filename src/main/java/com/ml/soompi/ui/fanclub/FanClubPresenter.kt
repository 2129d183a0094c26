/*
 * Connects the fan club view to a FanClubViewModel. takeView picks an id or slug starter from the
 * view's extras, obtains the view model with that starter and observes its UI models. The observer
 * translates each model into one view call. Follow taps and retries go to the view model as
 * actions, and follow taps also send an analytics click event. followClicked depends on fanClub,
 * which is set only once a Success model has arrived.
 */
package com.ml.soompi.ui.fanclub

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStoreOwner
import com.dalvovex.domain.bean.FanClub
import com.ml.soompi.extension.exhaustive
import com.ml.soompi.model.PresenterViewData
import com.ml.soompi.model.action.FanClubActions
import com.ml.soompi.model.ui.FanClubUiModel
import com.ml.soompi.ui.base.BasePresenter
import com.selraro.vikilitics.ktgen.Analytics
import com.selraro.vikilitics.ktgen.enum_.ClickWhatEnum
import com.selraro.vikilitics.ktgen.enum_.SvWhatEnum
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class FanClubPresenter(private val analytics: Analytics) : BasePresenter<FanClubContract.View>(), FanClubContract.Presenter {

    private lateinit var viewModel: FanClubViewModel
    private lateinit var starter: FanClubStarter
    /**
     * Set only on Success, so calling followClicked before any load has succeeded throws.
     */
    private lateinit var fanClub: FanClub

    /**
     * Null models are ignored; the view!! assumes the view is still attached while the lifecycle
     * owner observes.
     */
    private val observer = Observer { uiModel: FanClubUiModel? ->
        if (uiModel != null) {
            val view = view!!
            when (uiModel) {
                FanClubUiModel.Loading -> {
                    view.toggleLoading(true)
                }
                is FanClubUiModel.Success -> {
                    view.toggleLoading(false)
                    view.showContent(uiModel.fanClub)
                    // Keeps the last loaded club for the follow toggle and its analytics event.
                    fanClub = uiModel.fanClub
                }
                is FanClubUiModel.Failure -> {
                    view.showError(uiModel.throwable)
                }
                is FanClubUiModel.UserActionFailed -> {
                    view.followFailed()
                }
                FanClubUiModel.LoginNeeded -> {
                    view.requestLogin()
                }
            }.exhaustive
        }
    }

    override fun takeView(viewData: PresenterViewData<out FanClubContract.View>) {
        super.takeView(viewData)
        // Both extras must be present as Strings, or the casts throw; an empty string means the
        // value is absent.
        val fanClubId = viewData.extras["fanClubId"] as String
        val fanClubSlug = viewData.extras["fanClubSlug"] as String

        if (fanClubId.isEmpty() && fanClubSlug.isEmpty()) {
            throw IllegalArgumentException("Both fanclub id and slug cannot be empty. " +
                    "Make sure you launched FanClub screen properly")
        }

        // The id wins when both are given: id "42" with slug "abc" gives ById("42"), while an
        // empty id gives BySlug("abc").
        starter = if (fanClubId.isNotEmpty()) FanClubStarter.ById(fanClubId) else FanClubStarter.BySlug(fanClubSlug)
        // The lifecycle owner must also be a ViewModelStoreOwner; the starter is passed as a
        // creation parameter.
        viewModel = (viewData.lifecycleOwner as ViewModelStoreOwner).getViewModel { parametersOf(starter) }

        viewModel.fanClubData.observe(viewData.lifecycleOwner, observer)
    }

    override fun followClicked() {
        // The event reports what the tap will do, so a club already being followed logs an
        // unfollow click.
        val action = if (fanClub.viewerIsFollowing) ClickWhatEnum.UNFOLLOW_CLICK else ClickWhatEnum.FOLLOW_CLICK
        analytics.sendClickEvent(
            fanClub.id,
            SvWhatEnum.FAN_CLUB_PAGE,
            action
        )

        // The outcome returns through the observer: UserActionFailed calls followFailed and
        // LoginNeeded calls requestLogin.
        viewModel.handleAction(FanClubActions.ToggleFollow(fanClub))
    }

    override fun retry() {
        // Reloads with the same starter chosen in takeView.
        viewModel.handleAction(FanClubActions.LoadFanClub(starter))
    }
}
