/*
 * Loads the page given by the use case's url and headers into the web view and shows a loading
 * animation, offset by the bottom navigation, until loading ends. The first load and each
 * pull-to-refresh send the same url and headers. The loadingFinished callback both stops the
 * refresh indicator and hides the animation.
 */
package com.ml.soompi.ui.web

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.dalvovex.domain.interactor.SoompiWebViewUseCase
import com.ml.soompi.R
import com.ml.soompi.extension.offsetTopBy
import kotlinx.android.synthetic.main.fragment_soompi_webview.*
import org.koin.android.ext.android.inject

class SoompiWebViewFragment : Fragment() {

    companion object {
        fun newInstance() = SoompiWebViewFragment()
    }

    /**
     * Koin resolves the use case lazily on first access, which happens inside onViewCreated.
     */
    private val soompiWebViewUseCase: SoompiWebViewUseCase by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_soompi_webview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shifts the loading animation by the bottom navigation view; the lookup gives null when
        // the fragment has no activity or the activity has no bottomNav.
        lav.offsetTopBy(activity?.findViewById<BottomNavigationViewEx>(R.id.bottomNav))
        toggleLoading(true)
        webView.loadUrl(
            soompiWebViewUseCase.url,
            soompiWebViewUseCase.getHeaders()
        )
        // A refresh does not call toggleLoading(true), so only the swipe indicator shows. The
        // finishing callback then hides an animation that is already gone.
        srl.setOnRefreshListener {
            webView.loadUrl(
                soompiWebViewUseCase.url,
                soompiWebViewUseCase.getHeaders()
            )
        }
        webView.loadingFinished = {
            srl.isRefreshing = false
            toggleLoading(false)
        }
    }

    private fun toggleLoading(show: Boolean) {
        if (show) {
            lav.visibility = View.VISIBLE
            lav.playAnimation()
        } else {
            lav.visibility = View.GONE
            lav.cancelAnimation()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Safe call, because the synthetic view reference can be null once the view is being torn
        // down.
        webView?.removeLoadListener()
    }
}
