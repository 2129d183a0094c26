/*
 * Connects the social sign-in providers to LoginViewModel and the login view. On construction it
 * subscribes to every provider's result stream: a success carrying information goes to the view
 * model as an AuthTokenReceived action, and a failure is reported to analytics and shown on the
 * view. takeView attaches the view model's LiveData to an observer that turns each LoginUiModel
 * into a view call and decides whether onboarding runs. Sign-in requests and activity results pass
 * straight through to the providers, and the provider subscriptions are collected in
 * compositeDisposable.
 */
package com.ml.soompi.ui.login

import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStoreOwner
import com.facebook.FacebookException
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.common.api.ApiException
import com.google.firebase.FirebaseException
import com.dalvovex.domain.bean.SocialIdentityProviders
import com.dalvovex.domain.result.State
import com.ml.soompi.auth.AuthProvider
import com.ml.soompi.auth.FacebookAuthProvider
import com.ml.soompi.extension.exhaustive
import com.ml.soompi.model.PresenterViewData
import com.ml.soompi.model.action.LoginActions
import com.ml.soompi.model.ui.LoginUiModel
import com.ml.soompi.ui.base.BasePresenter
import com.selraro.vikilitics.ktgen.Analytics
import com.selraro.vikilitics.ktgen.enum_.SvWhatEnum
import org.koin.androidx.viewmodel.ext.android.getViewModel
import timber.log.Timber
import java.util.Locale

class LoginPresenter(
    val analytics: Analytics,
    private val authProviders: Map<SocialIdentityProviders, AuthProvider>
) : BasePresenter<LoginContract.View>(), LoginContract.Presenter {

    /**
     * Read from the view extras in takeView; when true, new users get neither the registration
     * event nor onboarding.
     */
    private var skipOnboarding: Boolean = false
    /**
     * Runs on each LiveData delivery and dereferences view!!, so a view must be attached whenever
     * a model arrives.
     */
    private val observer = Observer<LoginUiModel> {
        it?.let {
            with(view!!) {
                when (it) {
                    LoginUiModel.Loading -> showLoggingInDialog()
                    is LoginUiModel.LoginSuccess -> {
                        // Only a new user without skipOnboarding is onboarded; isNewUser true with
                        // skip_onboarding true goes straight to loginSuccessAndClose.
                        if (it.isNewUser && !skipOnboarding) {
                            analytics.sendRegistrationEvent(
                                it.socialAuthenticationInfo.provider.name.toLowerCase(
                                    Locale.US
                                )
                            )
                            onBoardNewUser()
                        } else loginSuccessAndClose()
                    }
                    is LoginUiModel.LoginFailure -> {
                        // Lowercasing with Locale.US keeps the provider name stable across device
                        // locales, so FACEBOOK always becomes "facebook".
                        analytics.sendErrorEvent(
                            null,
                            it.socialAuthenticationInfo.provider.name.toLowerCase(
                                Locale.US
                            ), errorMessageValue = it.throwable.message,
                            page = SvWhatEnum.SIGN_UP_LOGIN_PAGE
                        )
                        loginFailed()
                    }
                }.exhaustive
            }
        }
    }
    /**
     * Assigned only in takeView, yet the provider subscriptions in init use it on success, so
     * takeView must run before any provider reports success.
     */
    private lateinit var loginViewModel: LoginViewModel

    /**
     * Subscribe to the sign-in results of every auth provider
     */
    init {
        // One subscription per provider, each added to compositeDisposable so it is released with
        // the presenter's other subscriptions.
        authProviders.values.forEach {
            val disposable = it.getResult()
                .doOnNext {
                    Timber.d("Social sign in result : $it")
                }
                .doOnSubscribe {
                    // The view may not be attached yet when this runs, so the call is null-safe.
                    view?.showLoggingInDialog()
                }
                .subscribe { (information, state) ->
                    when (state) {
                        // A success whose information is null is dropped without any view update.
                        State.Success -> information?.let {
                            loginViewModel.handleAction(
                                LoginActions.AuthTokenReceived(
                                    it
                                )
                            )
                        }
                        is State.Failure -> {
                            // Maps the error type to a provider label for analytics: Facebook
                            // errors give "facebook", Firebase, GoogleAuth and Api exceptions give
                            // "google", and anything else sends a null cause.
                            val provider = when (state.error) {
                                is FacebookException -> SocialIdentityProviders.FACEBOOK.name.toLowerCase(
                                    Locale.US
                                )
                                is FirebaseException, is GoogleAuthException, is ApiException -> SocialIdentityProviders.GOOGLE.name.toLowerCase(
                                    Locale.US
                                )
                                else -> null
                            }
                            analytics.sendErrorEvent(
                                null,
                                cause = provider,
                                page = SvWhatEnum.SIGN_UP_LOGIN_PAGE,
                                errorMessageValue = state.error.message
                            )
                            // A denied permission from the Facebook provider gets its own message;
                            // every other failure shows the generic one.
                            if (state.error is FacebookAuthProvider.SocialPermissionDeniedException) view?.loginFailedEmailPermission()
                            else view?.loginFailed()
                        }
                    }
                }
            compositeDisposable.add(disposable)
        }
    }

    override fun takeView(viewData: PresenterViewData<out LoginContract.View>) {
        super.takeView(viewData)
        // The extras must hold a Boolean under this key, because the unchecked cast throws if it
        // is missing or of another type.
        skipOnboarding = viewData.extras["skip_onboarding"] as Boolean
        // The lifecycle owner must also be a ViewModelStoreOwner, or this cast throws.
        loginViewModel = (viewData.lifecycleOwner as ViewModelStoreOwner).getViewModel()
        loginViewModel.loginData.observe(viewData.lifecycleOwner, observer)
    }

    override fun signInRequested(socialIdentityProvider: SocialIdentityProviders) {
        // A provider with no entry in the map is silently ignored.
        authProviders[socialIdentityProvider]?.signIn()
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result goes to all providers, not only the one that started sign-in.
        authProviders.values.forEach { it.handleActivityResult(requestCode, resultCode, data) }
    }
}
