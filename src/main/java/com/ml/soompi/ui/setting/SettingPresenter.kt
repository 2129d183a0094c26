/*
 * Backs the settings sheet with session, logout and display-language use cases. Its handlers are
 * getters that build a fresh lambda on each read. Each handler reports back through the nullable
 * view, so a dropped view simply gets no callback. Logout runs asynchronously and only then signs
 * out of every social provider, while the language change runs synchronously.
 */
package com.ml.soompi.ui.setting

import com.dalvovex.domain.bean.SocialIdentityProviders
import com.dalvovex.domain.interactor.DisplayLanguageUseCase
import com.dalvovex.domain.interactor.LogoutUserUseCase
import com.dalvovex.domain.interactor.SessionUseCase
import com.dalvovex.domain.utils.SchedulerProvider
import com.ml.soompi.auth.AuthProvider
import com.ml.soompi.ui.base.BasePresenter
import com.selraro.vikilitics.ktgen.Analytics
import com.selraro.vikilitics.ktgen.enum_.ClickWhatEnum
import com.selraro.vikilitics.ktgen.enum_.SvWhatEnum
import timber.log.Timber

class SettingPresenter(
    private val authProviders: Map<SocialIdentityProviders, AuthProvider>,
    private val logoutUserUseCase: LogoutUserUseCase,
    private val sessionUseCase: SessionUseCase,
    private val displayLanguageUseCase: DisplayLanguageUseCase,
    private val schedulerProvider: SchedulerProvider,
    private val analytics: Analytics
) : BasePresenter<SettingContract.View>(), SettingContract.Presenter {
    override fun isUserLoggedIn(): Boolean = sessionUseCase.isUserLoggedIn()

    override val logOutClickHandler: () -> Unit
        get() = {
            analytics.sendClickEvent(null, SvWhatEnum.ME_TAB_PAGE, ClickWhatEnum.LOG_OUT_CLICK)
            logoutUserUseCase.logoutUser().doOnComplete { authProviders.values.forEach { it.logOut() } }
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    view?.logoutSuccessAndGoToMain()
                }, {
                    // A failed logout keeps the session and the screen as they are.
                    Timber.e(it)
                })
        }
    override val changeLanguageClickHandler: () -> Unit
        get() = {
            val languageOption = languageChangeOption
            displayLanguageUseCase.updateUserDisplayLanguage(languageOption)
            view?.languageChanged(languageOption)
        }

    /**
     * Not cached: each read asks the use case again.
     */
    override val languageChangeOption: String
        get() = displayLanguageUseCase.getLanguageChangeOption()
}
