/*
 * Defines the two sides of the discover screen. The presenter pushes loading, error and
 * category-list updates to the view, and asks the view to open a category's detail.
 */
package com.ml.soompi.ui.discover

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import com.dalvovex.domain.bean.Topic
import com.ml.soompi.ui.base.LifecycleAwarePresenter
import com.ml.soompi.ui.base.MVPView

interface DiscoverContract {

    interface View : MVPView {
        fun toggleLoading(isVisible: Boolean)
        fun showError()
        fun updateCategories(topicsList: List<Topic>)
        fun showCategoryDetail(category : Topic)
    }

    interface Presenter : LifecycleAwarePresenter<DiscoverContract.View> {
        /**
         * Click callback handed to the category list; it receives the tapped topic and its
         * position in the list.
         */
        val categoryClicked: ((Topic, position: Int) -> Unit)

        /**
         * @function: Override this observation method from [LifecycleObserver] to remove view after
         * onDestroy
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        override fun dropView()
    }

}
