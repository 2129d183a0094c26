/*
 * Holds the attached view and a CompositeDisposable shared with subclasses. takeView registers the
 * presenter on the owner's lifecycle, so ON_DESTROY calls dropView, which nulls the view and
 * clears the subscriptions.
 */
package com.ml.soompi.ui.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import com.ml.soompi.model.PresenterViewData

import io.reactivex.disposables.CompositeDisposable

import timber.log.Timber

abstract class BasePresenter<T : MVPView> : LifecycleAwarePresenter<T> {
  protected val compositeDisposable = CompositeDisposable()

  var view: T? = null
    private set

  private fun takeView(view: T) {
    this.view = view
  }

  override fun takeView(viewData: PresenterViewData<out T>) {
    takeView(viewData.view)
    viewData.lifecycleOwner.lifecycle.addObserver(this)
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  override fun dropView() {
    Timber.d("dropView ${javaClass.name}")
    view = null
    // clear() disposes current subscriptions but keeps the container usable for a later takeView.
    compositeDisposable.clear()
  }
}
