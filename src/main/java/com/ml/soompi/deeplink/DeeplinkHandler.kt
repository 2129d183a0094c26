package com.ml.soompi.deeplink

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dalvovex.domain.interactor.DisplayLanguageUseCase
import com.ml.soompi.R
import com.ml.soompi.extension.clearTask
import com.ml.soompi.ui.main.MainActivity
import org.koin.core.KoinComponent
import org.koin.core.inject

object DeeplinkHandler : KoinComponent {

    /**
     * Read only as the default for currentLanguage, so it is consulted on every call that omits
     * that argument.
     */
    private val displayLanguageUseCase: DisplayLanguageUseCase by inject()

    fun process(
        context: Context,
        uri: Uri,
        currentLanguage: String = displayLanguageUseCase.getUserDisplayLanguage()
    ): DeeplinkResponse {
        return when (uri.host) {
            "www.soompi.com" -> {

                // Every later step indexes pathSegments[0], so an empty path must fail here.
                if (uri.pathSegments.isEmpty()) {
                    return DeeplinkResponse.Error(InvalidDeeplinkException())
                }

                // An empty string means no switch is needed, and null means switch to en. For
                // example, currentLanguage "en" with /es/article/5 gives "es", while
                // currentLanguage "es" with /article/5 gives null.
                val language: String? = when {
                    //try to switch to es app
                    currentLanguage == "en" && uri.pathSegments[0] == "es" -> {
                        uri.pathSegments[0]

                    }
                    //try to switch to en app
                    currentLanguage == "es" && uri.pathSegments[0] != "es" -> {
                        //null language implies en
                        null
                    }
                    else -> ""
                }

                // Both null and "es" lead to a prompt, and null is reported as "en".
                if (language != "") {
                    return DeeplinkResponse.PromptLanguageChange(
                        language ?: "en",
                        uri.toString()
                    )
                }

                //get next path segment (index 1 if two letter language code) or (index 0 if not
                val paramName =
                    uri.pathSegments.getOrElse(if (uri.pathSegments[0] == "es") 1 else 0) { null }
                        ?: return DeeplinkResponse.Error(InvalidDeeplinkException())

                val appUriBuilder = Uri.parse("soompi://app")
                    .buildUpon()

                // Only "article" and "fanclub" map in-app; any other first segment ends in Error
                // below.
                val deeplinkUriBuilder: Uri.Builder? = when (paramName) {
                    "article" -> appUriBuilder.appendPath("article")
                    "fanclub" -> {
                        // Fanclub links with an /es prefix are rejected.
                        if (uri.pathSegments[0] == "es") {
                            return DeeplinkResponse.Error(InvalidDeeplinkException())
                        }

                        appUriBuilder.appendPath("fanclub")
                    }
                    else -> null
                }

                if (deeplinkUriBuilder == null) {
                    return DeeplinkResponse.Error(InvalidDeeplinkException())
                }

                deeplinkUriBuilder.appendPaths(
                    uri.pathSegments,
                    startingFrom = if (uri.pathSegments[0] == "es") 2 else 1
                )

                // appendPath returns the same builder, so appUriBuilder already holds every
                // appended segment.
                val deeplinkUri = appUriBuilder.build()

                return DeeplinkResponse.Launch(
                    Intent(Intent.ACTION_VIEW, deeplinkUri)
                        .apply {
                            // Restricts resolution of the intent to this app's own package.
                            setPackage(context.packageName)
                        })
            }
            else -> DeeplinkResponse.Error(InvalidDeeplinkException())
        }
    }

    /**
     * Appends nothing when startingFrom is at or past the list size.
     */
    private fun Uri.Builder.appendPaths(paths: List<String>, startingFrom: Int) {
        for (index in startingFrom until paths.size) {
            appendPath(paths[index])
        }
    }

    fun process(context: Context, intent: Intent): DeeplinkResponse {

        val intentUrl = intent.getStringExtra("url") ?: ""

        // The data URI is used only when the "url" extra is missing or empty. If both are absent,
        // "" parses with no host and ends as Error.
        if (intentUrl.isEmpty()) {
            val uri = intent.data
            if (uri != null) {
                return process(context, uri)
            }
        }

        return process(context, Uri.parse(intentUrl))
    }

    fun getTabToShow(intent: Intent): Int {
        // A missing or non-MainPageTab extra falls back to the feed.
        return when (intent.extras?.getSerializable("extra_main_tab") as? MainPageTab) {
            MainPageTab.HOME -> R.id.navigation_feed
            MainPageTab.IDOL -> R.id.navigation_idol
            MainPageTab.AWARDS -> R.id.navigation_awards
            MainPageTab.DISCOVER -> R.id.navigation_discover
            MainPageTab.PROFILE -> R.id.navigation_profile
            else -> R.id.navigation_feed
        }
    }

    /**
     * Uses the same "extra_main_tab" key that getTabToShow reads.
     */
    fun createDeeplinkForMain(context: Context, tab: MainPageTab): Intent {
        return Intent(context, MainActivity::class.java)
            .apply {
                putExtra("extra_main_tab", tab)
                clearTask()
            }
    }
}
