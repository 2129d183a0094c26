/*
 * Shows a login screen that starts social sign-in through Facebook or Google, but only while the
 * terms-and-conditions checkbox is checked. Button taps go to a presenter resolved from Koin with
 * this activity as its parameter. The presenter reports progress, failure, success or a new user
 * back through the View callbacks. Activity results are forwarded to the presenter so it can
 * finish the provider flow. Each screen view, consent toggle, button and legal link sends an
 * analytics event.
 */
package com.ml.soompi.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.dalvovex.domain.bean.SocialIdentityProviders
import com.ml.soompi.R
import com.ml.soompi.extension.getSafeFont
import com.ml.soompi.extension.openPrivacyPolicyPage
import com.ml.soompi.extension.openTermsPage
import com.ml.soompi.model.PresenterViewData
import com.ml.soompi.ui.base.BaseActivity
import com.ml.soompi.ui.profile.EditProfileActivity
import com.selraro.vikilitics.ktgen.Analytics
import com.selraro.vikilitics.ktgen.enum_.ClickWhatEnum
import com.selraro.vikilitics.ktgen.enum_.SvWhatEnum
import kotlinx.android.synthetic.main.activity_login_native.*
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.parametersOf

class LoginActivity : BaseActivity(), LoginContract.View {

    private val analytics: Analytics by lazy { getKoin().get<Analytics>() }

    /**
     * Lazy, so Koin builds the presenter on first use, which is the takeView call in onCreate.
     */
    private val presenter: LoginContract.Presenter by lazy { getKoin().get<LoginContract.Presenter>() { parametersOf(this) } }

    private fun showErrorToast() {
        // Shown when a sign-in button is tapped without consent; the Lato font is applied only if
        // the toast exposes a view with a TextView message.
        Toast.makeText(this, R.string.error_account_t_and_c, Toast.LENGTH_LONG).apply {
            view?.findViewById<View>(android.R.id.message)?.let { it as? TextView }?.let {
                it.typeface = getSafeFont(R.font.lato)
            }
        }.show()
    }

    override fun onStart() {
        super.onStart()
        // Runs every time the screen becomes visible, so returning from another screen logs the
        // page view again.
        analytics.sendSvEvent(SvWhatEnum.SIGN_UP_LOGIN_PAGE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_native)
        cbTermsAndConditions.setOnCheckedChangeListener { _, isChecked ->
            val clickWhat =
                    if (isChecked) ClickWhatEnum.CHECK_SIGN_UP_CONSENT_CLICK
                    else ClickWhatEnum.UNCHECK_SIGN_UP_CONSENT_CLICK
            analytics.sendClickEvent(null, SvWhatEnum.SIGN_UP_LOGIN_PAGE, clickWhat)
        }
        btnFB.setOnClickListener {
            if (cbTermsAndConditions.isChecked) {
                // The Facebook click is logged only after consent passes, while the Google click
                // below is logged before the check.
                analytics.sendClickEvent(null, SvWhatEnum.SIGN_UP_LOGIN_PAGE, ClickWhatEnum.FACEBOOK_CONNECT_BUTTON)
                presenter.signInRequested(SocialIdentityProviders.FACEBOOK)
            }
            else {
                showErrorToast()
            }
        }
        btnGoogle.setOnClickListener {
            analytics.sendClickEvent(null, SvWhatEnum.SIGN_UP_LOGIN_PAGE, ClickWhatEnum.GOOGLE_CONNECT_BUTTON)
            if (cbTermsAndConditions.isChecked) {
                presenter.signInRequested(SocialIdentityProviders.GOOGLE)
            }
            else {
                showErrorToast()
            }
        }
        ivClose.setOnClickListener {
            analytics.sendClickEvent(null, SvWhatEnum.SIGN_UP_LOGIN_PAGE, ClickWhatEnum.CLOSE_BUTTON_CLICK)
            finish()
        }
        // A missing extra defaults to 0, giving false; only a request code of exactly 22019 sets
        // skipOnboarding to true.
        val skipOnboarding = intent.getIntExtra("request_code", 0) == 22019
        // This activity is passed twice, and the flag travels in the map under the
        // "skip_onboarding" key.
        presenter.takeView(PresenterViewData(this, this, mapOf("skip_onboarding" to skipOnboarding)))
        textView5.text = getSpannableLegalLabel()
        // Without LinkMovementMethod, taps on the ClickableSpans in the label would not reach
        // their onClick handlers.
        textView5.movementMethod = LinkMovementMethod()
    }

    /**
     * Formats both labels into the consent sentence, then finds each label with indexOf and makes
     * that range clickable. For example, a terms label of length 12 found at index 10 gets the
     * span [10, 22). Only the first match of each label is linked, and a label missing from the
     * sentence gives a start of -1.
     */
    private fun getSpannableLegalLabel() : SpannableString {
        val termLabel = getString(R.string.terms_of_use_label)
        val policyLabel = getString(R.string.privacy_policy_label)
        val mainLabel = getString(R.string.account_t_and_c, termLabel, policyLabel)
        return SpannableString(mainLabel).apply {
            val termStart = indexOf(termLabel)
            val termEnd = termStart + termLabel.length
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    analytics.sendClickEvent(null, SvWhatEnum.SIGN_UP_LOGIN_PAGE, ClickWhatEnum.TERMS_CONDITION_CLICK)
                    openTermsPage()
                }
            }, termStart, termEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val policyStart = indexOf(policyLabel)
            val policyEnd = policyStart + policyLabel.length
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    analytics.sendClickEvent(null, SvWhatEnum.SIGN_UP_LOGIN_PAGE, ClickWhatEnum.PRIVACY_POLICY_CLICK)
                    openPrivacyPolicyPage()
                }
            }, policyStart, policyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    override fun showLoggingInDialog() {
        // Stays visible until a failure callback hides it, or until the success paths finish the
        // activity.
        progressGroup.visibility = View.VISIBLE
    }

    override fun loginFailed() {
        progressGroup.visibility = View.GONE
        Toast.makeText(this, R.string.login_failure, Toast.LENGTH_SHORT).apply {
            view?.findViewById<View>(android.R.id.message)?.let { it as? TextView }?.let {
                it.typeface = getSafeFont(R.font.lato)
            }
        }.show()
    }

    override fun loginFailedEmailPermission() {
        progressGroup.visibility = View.GONE
        Toast.makeText(this, R.string.email_permission_needed, Toast.LENGTH_SHORT).apply {
            view?.findViewById<View>(android.R.id.message)?.let { it as? TextView }?.let {
                it.typeface = getSafeFont(R.font.lato)
            }
        }.show()
    }

    override fun loginSuccessAndClose() {
        // Tells the caller that sign-in succeeded before the screen closes.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onBoardNewUser() {
        // New users go to profile editing, and this screen closes without setting a result.
        startActivity(EditProfileActivity.getIntent(this))
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Provider sign-in screens return here, and the presenter decides what the result means.
        presenter.handleActivityResult(requestCode, resultCode, data)
    }

}
