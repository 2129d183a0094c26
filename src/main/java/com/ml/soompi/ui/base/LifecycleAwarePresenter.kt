/*
 * Contract for presenters that attach to a view and detach on the lifecycle owner's ON_DESTROY
 * event.
 */
package com.ml.soompi.ui.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.ml.soompi.model.PresenterViewData

interface LifecycleAwarePresenter<T : MVPView> : LifecycleObserver {
  fun takeView(viewData: PresenterViewData<out T>)
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun dropView()
}
