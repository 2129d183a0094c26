/*
 * A WebView for HTML content: it adds a remote script and stylesheet in front of the given markup,
 * loads the result against a fixed base URL, and reports loading progress and full-screen video
 * through optional callbacks. loadData makes the view transparent, and the chrome client makes it
 * visible again and fires textLoadingFinished once progress passes 50; loadingFinished fires at 95
 * and above. Main-frame link navigations are handed to another app through ACTION_VIEW instead of
 * opening inside the view. The SchedulerProvider used to prepare the content comes from Koin.
 */
package com.ml.soompi.ui.widget

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.dalvovex.domain.utils.SchedulerProvider
import com.ml.soompi.utils.CrashlyticsWrapper

import io.reactivex.Single
import io.reactivex.disposables.Disposable

import org.koin.core.KoinComponent

import timber.log.Timber

class SoompiWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs), KoinComponent {

    /**
     * Built in init with a SchedulerProvider taken from Koin, so one must be registered before
     * this view is inflated.
     */
    private val contentLoader: SoompiContentLoader

    /**
     * Every progress update above a threshold invokes these again, so they can run more than once
     * per load.
     */
    var loadingFinished: (() -> Unit)? = null
    var textLoadingFinished: (() -> Unit)? = null
    var fullScreenRequested: ((View) -> Unit)? = null
    var fullScreenDismissed: (() -> Unit)? = null

    init {
        contentLoader = SoompiContentLoader(getKoin().get())
        setBackgroundColor(Color.TRANSPARENT)
        with(settings) {
            javaScriptEnabled = true
            loadsImagesAutomatically = true
            loadWithOverviewMode = true
            displayZoomControls = false
            setSupportZoom(false)
        }

        CookieManager.getInstance().acceptThirdPartyCookies(this)

        webViewClient = SoompiWebClient()
        webChromeClient = SoompiWebChromeClient()

        // Static call: it turns off web contents debugging for every WebView in the process, not
        // only this one.
        WebView.setWebContentsDebuggingEnabled(false)
    }

    /**
     * The returned Disposable lets the caller cancel a pending load; the view stays at alpha 0
     * until progress passes 50.
     */
    fun loadData(content: String): Disposable {
        alpha = 0f
        return contentLoader.preProcess(content) {
            // Relative links and resources in the content resolve against this base URL; the
            // history URL is null.
            loadDataWithBaseURL(
                "https://www.portal.example",
                it, "text/html; charset=UTF-8", null, null
            )
        }
    }

    fun removeLoadListener() {
        // Only the loading callbacks are cleared; the full-screen callbacks stay set.
        loadingFinished = null
        textLoadingFinished = null
    }

    private class SoompiContentLoader(
        private val schedulerProvider: SchedulerProvider
    ) {

        fun preProcess(content: String, completionCallback: (String) -> Unit): Disposable {
            // onErrorReturn turns an error into the plain wrapped content, so the callback always
            // receives a string; results arrive on the UI scheduler because WebView calls must run
            // on the main thread.
            return Single.just(wrapContent(content))
                .onErrorReturn { wrapContent(content) }
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.ui())
                .subscribe { result, _ ->
                    completionCallback(result)
                }
        }

        private fun wrapContent(content: String): String {
            // The script (async, defer) and the stylesheet link go before the content, which is
            // appended unchanged.
            return "<script async defer src=\"https://0.cdn.example/fandom-app-assets/js/webview.js\"></script>" +
                    "<link rel=\"stylesheet\" href=\"https://0.cdn.example/fandom-app-assets/css/webview.css\" />" +
                    content
        }
    }

    private inner class SoompiWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, progress: Int) {
            Timber.d("onProgressChanged $progress")
            // E.g. progress 60 fires only textLoadingFinished and restores alpha; progress 97
            // fires both callbacks.
            if (progress > 50) {
                textLoadingFinished?.invoke()
                alpha = 1f
            }
            if (progress >= 95) {
                loadingFinished?.invoke()
            }
        }

        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            // Super runs first; the host then receives the full-screen view to place, and
            // onHideCustomView tells it when to remove it.
            super.onShowCustomView(view, callback)
            fullScreenRequested?.invoke(view)
        }

        override fun onHideCustomView() {
            super.onHideCustomView()
            fullScreenDismissed?.invoke()
        }

    }

    private inner class SoompiWebClient : WebViewClient() {

        /**
         * Used on older platforms; this overload has no main-frame flag, so every navigation goes
         * to handleUrl.
         */
        @Suppress("DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            return handleUrl(Uri.parse(url), view)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // Only top-level navigations go to other apps; subframe loads keep the default
            // behavior.
            return if (request.isForMainFrame) {
                handleUrl(request.url, view)
            } else {
                super.shouldOverrideUrlLoading(view, request)
            }
        }

        /**
         * Returns true, so the WebView skips the load, when an activity resolves the intent;
         * otherwise it logs an ActivityNotFoundException and returns false so the WebView loads
         * the URL itself.
         */
        private fun handleUrl(uri: Uri, view: WebView): Boolean {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (intent.resolveActivity(view.context.packageManager) != null) {
                view.context.startActivity(intent)
                return true
            } else {
                CrashlyticsWrapper.logException(ActivityNotFoundException(uri.toString()))
            }
            return false
        }
    }
}
