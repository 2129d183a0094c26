/*
 * Turns received social auth info into login UI states for the presenter. handleAction runs
 * LoginUserUseCase and emits Loading first, then LoginSuccess or LoginFailure. These are delivered
 * on the UI scheduler into loginData. Running subscriptions are disposed when the view model is
 * cleared.
 */
package com.ml.soompi.ui.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalvovex.domain.interactor.LoginUserUseCase
import com.dalvovex.domain.utils.SchedulerProvider
import com.ml.soompi.model.action.LoginActions
import com.ml.soompi.model.ui.LoginUiModel
import io.reactivex.disposables.CompositeDisposable

class LoginViewModel(
    private val loginUserUseCase: LoginUserUseCase,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {
    private val compositeDisposable = CompositeDisposable()

    private val _loginMutableLiveData = MutableLiveData<LoginUiModel>()
    val loginData: LiveData<LoginUiModel>
        get() = _loginMutableLiveData


    fun handleAction(action: LoginActions) {
        when (action) {
            is LoginActions.AuthTokenReceived -> {
                // onErrorReturn turns errors into LoginFailure, so the stream never ends in an
                // error and subscribe needs no error handler.
                val disposable = loginUserUseCase.loginUser(action.socialInfo)
                    .map {
                        // The explicit LoginUiModel type widens the stream so onErrorReturn can
                        // emit a LoginFailure into it.
                        val loginUiModel: LoginUiModel = LoginUiModel.LoginSuccess(
                            it,
                            action.socialInfo
                        )
                        loginUiModel
                    }
                    .onErrorReturn {
                        LoginUiModel.LoginFailure(
                            it,
                            action.socialInfo
                        )
                    }
                    .toObservable()
                    .observeOn(schedulerProvider.ui())
                    .startWith(
                        LoginUiModel.Loading
                    )
                    .subscribe { _loginMutableLiveData.value = it }
                // Each token starts its own login, so two tokens in a row run side by side and
                // each emits its own Loading.
                compositeDisposable.add(disposable)
            }
        }
    }

    override fun onCleared() {
        // Disposing stops pending logins from writing to the LiveData after the view model is
        // cleared.
        compositeDisposable.dispose()
        super.onCleared()
    }
}
