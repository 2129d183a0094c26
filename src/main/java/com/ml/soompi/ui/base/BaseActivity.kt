package com.ml.soompi.ui.base

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.dalvovex.domain.interactor.DisplayLanguageUseCase
import com.ml.soompi.extension.newLocaleContext
import org.koin.android.ext.android.get

/**
 * Every screen shows its resources in the user's display language, so an activity started after a
 * language change comes up in the new language.
 */
open class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        // get resolves from the global Koin container, so it works here, before the activity has a
        // base context. Resources then come from the wrapped locale context.
        super.attachBaseContext(newBase.newLocaleContext(get<DisplayLanguageUseCase>().getUserDisplayLanguage()))
    }

    // The toolbar's up (or close) arrow leaves the screen as back does: no screen names a parent.
    override fun onSupportNavigateUp() = true.also { finish() }
}
