/*
 * Connects a fan club list screen to its view model and turns view events into view model actions.
 * takeView gets the view model from the lifecycle owner, observes its UI models, sets up the view
 * for the list type passed in extras, and requests the first load. Each emitted model becomes view
 * calls. Two flags track paging, so loadNextPage sends one request at a time and stops after a
 * pagination error. takeView must run before any other method, because it sets the lateinit
 * fields.
 */
package com.ml.soompi.ui.fanclubList

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStoreOwner
import com.dalvovex.data.exception.PaginationException
import com.dalvovex.domain.bean.FanClub
import com.dalvovex.domain.bean.Sort
import com.ml.soompi.extension.exhaustive
import com.ml.soompi.model.FanClubType
import com.ml.soompi.model.PresenterViewData
import com.ml.soompi.model.action.FanClubListActions
import com.ml.soompi.model.ui.FanClubListUiModel
import com.ml.soompi.ui.base.BasePresenter
import com.selraro.vikilitics.ktgen.Analytics
import org.koin.androidx.viewmodel.ext.android.getViewModel

class FanClubListPresenter(analytics: Analytics) : BasePresenter<FanClubListContract.View>(), FanClubListContract.Presenter {

    private lateinit var fanClubType: FanClubType
    private lateinit var viewModel: FanClubListViewModel
    private var isLoadingNextPage = false
    /**
     * Starts true so the first scroll can ask for a page, and every full Success sets it back to
     * true, for example after a sort.
     */
    private var hasNextPage = true

    override fun takeView(viewData: PresenterViewData<out FanClubListContract.View>) {
        super.takeView(viewData)
        viewModel = (viewData.lifecycleOwner as ViewModelStoreOwner).getViewModel()
        // Observing before the first action is sent lets the view receive the Loading model that
        // the load starts with.
        viewModel.fanClubListData.observe(viewData.lifecycleOwner, observer)
        // The extras must hold a FanClubType under this key, or the cast throws.
        fanClubType = viewData.extras["fanClubType"] as FanClubType
        fanClubType.apply {
            when (fanClubType) {
                FanClubType.ALL -> view?.setupAllFanClubsUI()
                FanClubType.FOLLOWING -> view?.setupFollowingFanClubsUI()
            }
        }
        viewModel.handleAction(FanClubListActions.LoadFanClubList(fanClubType))
    }

    override fun sortFilterSelected(sort: Sort) {
        viewModel.handleAction(FanClubListActions.Sort(sort))
    }

    private val observer = object : Observer<FanClubListUiModel> {
        override fun onChanged(model: FanClubListUiModel?) {
            val view = this@FanClubListPresenter.view
            if (model != null) {
                view!!
                when (model) {
                    is FanClubListUiModel.FailureNextPage -> {
                        // Only a PaginationException ends paging; any other error leaves
                        // hasNextPage true, so a later scroll tries again.
                        hasNextPage = model.error !is PaginationException
                        isLoadingNextPage = false
                    }
                    FanClubListUiModel.LoadingNextPage -> {
                        isLoadingNextPage = true
                    }
                    // Loading only shows the spinner; the next Success or Failure hides it.
                    FanClubListUiModel.Loading -> view.toggleLoading(true)
                    is FanClubListUiModel.Failure -> {
                        view.toggleLoading(false)
                        view.informUserOfActionFailure()
                    }
                    is FanClubListUiModel.Success -> {
                        hasNextPage = true
                        view.toggleLoading(false)
                        view.showContent(model.list)
                    }
                    FanClubListUiModel.LoginNeeded -> {
                        view.requestLogin()
                    }
                    is FanClubListUiModel.UserActionFailed -> {
                        view.informUserOfActionFailure()
                    }
                    is FanClubListUiModel.SuccessNextPage -> {
                        isLoadingNextPage = false
                        view.toggleLoading(false)
                        view.showContent(model.list)
                    }
                }.exhaustive
            }
        }
    }

    /**
     * The getter builds a new lambda on each read, and the position argument is ignored.
     */
    override val itemClickHandler: (FanClub, Int) -> Unit get() = { fanClub: FanClub, _: Int ->
        view?.showFanClubDetail(fanClub)
    }

    override fun followClicked(fanClub: FanClub) {
        viewModel.handleAction(FanClubListActions.ToggleFollow(fanClub))
    }

    override fun loadNextPage() {
        // Both guards must pass: with isLoadingNextPage set by LoadingNextPage, fast repeated
        // scroll calls send no duplicate request until SuccessNextPage or FailureNextPage arrives.
        if (!isLoadingNextPage && hasNextPage) {
            viewModel.handleAction(FanClubListActions.LoadNextPage(fanClubType))
        }
    }
}
