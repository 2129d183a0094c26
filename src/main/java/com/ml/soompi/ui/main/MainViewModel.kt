/*
 * Tells the UI whether an app upgrade is needed. The check subscribes once in init, delivers on
 * the UI scheduler and is disposed in onCleared.
 */
package com.ml.soompi.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dalvovex.domain.interactor.StartupUseCase
import com.dalvovex.domain.utils.SchedulerProvider

import io.reactivex.disposables.CompositeDisposable

class MainViewModel(startupUseCase: StartupUseCase, schedulerProvider: SchedulerProvider) : ViewModel() {
    private val _upgradeNeededMutableLiveData = MutableLiveData<Boolean>()
    val upgradeNeededLiveData: LiveData<Boolean> get() = _upgradeNeededMutableLiveData


    private val compositeDisposable = CompositeDisposable()

    init {
        // Success posts false and any error posts true, so a failed check counts as needing an
        // upgrade.
        compositeDisposable.add(startupUseCase.upgradeNeeded()
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        { _upgradeNeededMutableLiveData.value = false },
                        { _upgradeNeededMutableLiveData.value = true }
                )
        )
    }

    override fun onCleared() {
        // Disposing first stops any late result from reaching the LiveData.
        compositeDisposable.dispose()

        super.onCleared()
    }
}
