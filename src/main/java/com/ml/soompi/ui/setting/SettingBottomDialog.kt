/*
 * Shows the settings bottom sheet and routes its taps. It hands itself to the presenter before
 * wiring any row, so the presenter's callbacks can reach it. The terms and privacy rows send an
 * analytics click, open their page in the activity and close the sheet. The logout and language
 * rows call presenter handlers, which later call back logoutSuccessAndGoToMain or languageChanged
 * to restart the main screen on a chosen tab.
 */
package com.ml.soompi.ui.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ml.soompi.R
import com.ml.soompi.deeplink.DeeplinkHandler
import com.ml.soompi.deeplink.MainPageTab
import com.ml.soompi.extension.languageChangedKoinReload
import com.ml.soompi.extension.newLocaleContext
import com.ml.soompi.extension.openPrivacyPolicyPage
import com.ml.soompi.extension.openTermsPage
import com.ml.soompi.extension.toStrongVisibility
import com.ml.soompi.model.PresenterViewData
import com.selraro.vikilitics.ktgen.Analytics
import com.selraro.vikilitics.ktgen.enum_.ClickWhatEnum
import com.selraro.vikilitics.ktgen.enum_.SvWhatEnum
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class SettingBottomDialog : BottomSheetDialogFragment(), SettingContract.View {

    private val analytics: Analytics by inject()
    /**
     * Resolved lazily with the host activity as a Koin parameter, so its first read must happen
     * while the fragment is attached; the takeView call in onViewCreated is that first read.
     */
    private val settingPresenter: SettingContract.Presenter by inject { parametersOf(requireActivity()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
            View = inflater.inflate(R.layout.dialog_setting, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        settingPresenter.takeView(PresenterViewData(this, this))

        requireView().findViewById<TextView>(R.id.tvTermsOfUse).setOnClickListener {
            analytics.sendClickEvent(null, SvWhatEnum.ME_TAB_PAGE, ClickWhatEnum.TERMS_CONDITION_CLICK)
            requireActivity().openTermsPage()
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.tvPrivacyPolicy).setOnClickListener {
            analytics.sendClickEvent(null, SvWhatEnum.ME_TAB_PAGE, ClickWhatEnum.PRIVACY_POLICY_CLICK)
            requireActivity().openPrivacyPolicyPage()
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.tvLogout).apply {
            // The logout row is hidden unless the session reports a logged-in user.
            visibility = settingPresenter.isUserLoggedIn().toStrongVisibility()
        }.setOnClickListener { settingPresenter.logOutClickHandler.invoke() }

        requireView().findViewById<TextView>(R.id.tvChangeLanguage).apply {
            setOnClickListener {
                settingPresenter.changeLanguageClickHandler.invoke()
            }
            // The label is read from a context built for languageChangeOption, the language a tap
            // would switch to, rather than from the current context.
            text = requireContext().newLocaleContext(settingPresenter.languageChangeOption).getString(R.string.switch_language)
        }
    }

    override fun logoutSuccessAndGoToMain() {
        // Once logout completes, the main screen is reopened on the profile tab.
        startActivity(DeeplinkHandler.createDeeplinkForMain(requireContext(), MainPageTab.PROFILE))
    }

    override fun languageChanged(newLanguage: String) {
        // The Koin reload comes before the home-tab restart; newLanguage itself is not used here.
        languageChangedKoinReload()
        startActivity(DeeplinkHandler.createDeeplinkForMain(requireContext(), MainPageTab.HOME))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
