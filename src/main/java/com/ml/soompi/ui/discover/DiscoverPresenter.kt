/*
 * Connects the discover view model to the view. On takeView it gets the view model scoped to the
 * view's lifecycle owner, observes its UI model and turns each state into view calls. A category
 * click opens the detail screen and, when the topic yields a click target, sends an analytics
 * click event.
 */
package com.ml.soompi.ui.discover

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStoreOwner

import com.dalvovex.domain.bean.Topic
import com.ml.soompi.extension.clickWhat
import com.ml.soompi.extension.exhaustive
import com.ml.soompi.model.PresenterViewData
import com.ml.soompi.model.ui.DiscoverUiModel
import com.ml.soompi.ui.base.BasePresenter
import com.selraro.vikilitics.ktgen.Analytics
import com.selraro.vikilitics.ktgen.enum_.SvWhatEnum

import org.koin.androidx.viewmodel.ext.android.getViewModel

class DiscoverPresenter(
    private val analytics: Analytics
) : BasePresenter<DiscoverContract.View>(), DiscoverContract.Presenter {

    private lateinit var discoverViewModel: DiscoverViewModel

    override fun takeView(viewData: PresenterViewData<out DiscoverContract.View>) {
        super.takeView(viewData)
        // The lifecycle owner must also be a ViewModelStoreOwner, or the cast throws; the fragment
        // passed by DiscoverFragment is both.
        discoverViewModel = (viewData.lifecycleOwner as ViewModelStoreOwner).getViewModel()
        discoverViewModel.discoverData.observe(viewData.lifecycleOwner, observer)
    }

    private val observer: Observer<DiscoverUiModel> = Observer {
        val currentView = view
        it?.let {
            // Throws if no view is attached when a state arrives.
            currentView!!
            when (it) {
                DiscoverUiModel.Loading -> currentView.toggleLoading(true)
                is DiscoverUiModel.Failure -> currentView.showError()
                is DiscoverUiModel.Success -> {
                    currentView.toggleLoading(false)
                    currentView.updateCategories(it.categories)
                }
            }.exhaustive
        }
    }

    override val categoryClicked: ((Topic, Int) -> Unit)
        get() = { topic, position ->
            view?.showCategoryDetail(topic)
            topic.clickWhat()?.let {
                analytics.sendClickEvent(topic.id, SvWhatEnum.DISCOVER_TAB_PAGE, it)
            }
        }

}
