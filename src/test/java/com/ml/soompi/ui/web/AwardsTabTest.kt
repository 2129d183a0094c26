/*
 * Robolectric test of the awards tab in MainActivity. While logged out, selecting the tab starts
 * an activity for result: a cancelled result leaves FeedFragment visible, while logging in and
 * returning RESULT_OK brings up SoompiWebViewFragment. The test then checks the WebView shadow's
 * last URL and extra headers against the server's admin state, and fetches the page with those
 * headers. Finally it triggers the pull-to-refresh listener to check that the page is loaded
 * again.
 */
package com.ml.soompi.ui.web

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ml.soompi.AppTest
import com.ml.soompi.R
import com.ml.soompi.ui.feed.FeedFragment
import com.ml.soompi.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** Job 28: the awards tab asks for a login, then loads the awards page with the app id and token headers. */
class AwardsTabTest : AppTest() {

    @Test
    fun awardsTabAfterLogin() {
        val main = launch(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.navigation_awards
        // The recorded request is kept so that its intent can be answered twice, first with a
        // cancel and then with success.
        val asked = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        assertTrue(main.supportFragmentManager.fragments.single { it.isVisible } is FeedFragment)
        // The user is logged in before the OK result is delivered, so the app finds a session when
        // it handles that result.
        login("ann")
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, Intent())
        waitUntil("the awards tab") { main.supportFragmentManager.fragments.singleOrNull { it.isVisible } is SoompiWebViewFragment }

        val tab = main.supportFragmentManager.fragments.single { it.isVisible }.requireView()
        val web = shadowOf(tab.findViewById<WebView>(R.id.webView))
        // The x-token header is expected to equal the token of the first user in the server's
        // admin state.
        val token = serverJson("admin/state").getJSONArray("users").getJSONObject(0).getString("token")
        val headers = web.lastAdditionalHttpHeaders
        assertEquals(main.getString(R.string.awards_url), web.lastLoadedUrl)
        assertEquals(token, headers["x-token"])
        // Fetching the URL with the same headers checks that the page greets ann and echoes the
        // x-app-id header.
        val page = (URL(web.lastLoadedUrl).openConnection().apply { headers.forEach { (k, v) -> setRequestProperty(k, v) } })
            .getInputStream().bufferedReader().readText()
        assertEquals(true, page.contains("Awards of ann") && page.contains("App id: " + headers["x-app-id"]))

        // Pull to refresh loads the page again.
        tab.findViewById<WebView>(R.id.webView).loadUrl("about:blank")
        // The WebView was pointed at about:blank just before, so the URL assert below passes only
        // if the refresh loads the awards URL again. The listener is read from
        // SwipeRefreshLayout's private field mListener by reflection and called directly, in place
        // of a swipe gesture.
        val srl = tab.findViewById<SwipeRefreshLayout>(R.id.srl)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(srl)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertEquals(main.getString(R.string.awards_url), web.lastLoadedUrl)
    }
}
