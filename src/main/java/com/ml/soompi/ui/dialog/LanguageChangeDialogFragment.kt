/*
 * Asks whether to switch the app's display language to match a link's language, offering to
 * switch, to cancel, or to open the link in a browser. getInstance stores the link's language code
 * and original URL, and onCreateDialog turns the code into a readable language name for the
 * message. Switching saves the choice through DisplayLanguageUseCase, reloads Koin and then starts
 * MainActivity with the original URL as an extra.
 */
package com.ml.soompi.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.browser.customtabs.CustomTabsIntent

import com.dalvovex.domain.interactor.DisplayLanguageUseCase
import com.ml.soompi.R
import com.ml.soompi.extension.clearTask
import com.ml.soompi.extension.languageChangedKoinReload
import com.ml.soompi.extension.newLocaleContext
import com.ml.soompi.ui.main.MainActivity
import com.weldenor.customtabs.extensions.launchWithFallback

import java.util.Locale

import org.koin.android.ext.android.inject

class LanguageChangeDialogFragment:AppCompatDialogFragment(){

    companion object{
        fun getInstance(urlLanguage:String,originalURL:String):LanguageChangeDialogFragment{
            return LanguageChangeDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("args_url_language",urlLanguage)
                    putString("args_original_url",originalURL)
                }
            }
        }
    }

    /**
     * Injected lazily through Koin; it supplies both the positive button's label locale and the
     * language saved on click.
     */
    private val displayLanguageUseCase:DisplayLanguageUseCase by inject()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Both arguments are required; the non-null assertions throw if the fragment was created
        // without getInstance.
        var language=arguments!!.getString("args_url_language")!!
        try {
            // For example, "ko" becomes "Korean" when the default locale is English; setLanguage
            // throws for a malformed code, and the catch keeps the raw code.
            language=Locale.Builder().setLanguage(language).build().displayLanguage
        }catch (e:Exception){
            // keep the raw language code if it is not a valid locale
        }
        val originalURL=arguments!!.getString("args_original_url")!!
        isCancelable = true
        // The message uses the current locale, while the positive button label is resolved in the
        // target language through newLocaleContext so the user can read it either way.
        return AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.you_have_selected_different_language,language))
            .setPositiveButton(requireContext().newLocaleContext(displayLanguageUseCase.getLanguageChangeOption()).getString(R.string.switch_language)){d: DialogInterface, i: Int ->
                val languageChange=displayLanguageUseCase.getLanguageChangeOption()
                displayLanguageUseCase.updateUserDisplayLanguage(languageChange)

                // Runs after the new language is saved and before MainActivity is started, so the
                // restarted activity is created after the reload.
                languageChangedKoinReload()

                startActivity(Intent(requireActivity(),MainActivity::class.java).apply {
                    // MainActivity receives the link under the "url" extra so it can be opened
                    // after the restart.
                    putExtra("url",originalURL)
                    clearTask()
                })
            }
            .setNeutralButton(R.string.dialog_cancel){d: DialogInterface, i: Int ->
                d.dismiss()
            }
            .setNegativeButton(getString(R.string.open_in_browser)){d: DialogInterface, i: Int ->
                CustomTabsIntent.Builder()
                    .build()
                    .launchWithFallback(requireActivity(), Uri.parse(originalURL))
            }
            .create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
