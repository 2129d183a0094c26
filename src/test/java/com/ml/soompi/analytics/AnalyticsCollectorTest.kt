package com.ml.soompi.analytics

import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ml.soompi.AppTest
import com.ml.soompi.MHApplication
import com.ml.soompi.R
import com.selraro.vikilitics.ktgen.Analytics
import com.selraro.vikilitics.ktgen.enum_.ClickWhatEnum
import com.selraro.vikilitics.ktgen.enum_.SvWhatEnum
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.koin.core.qualifier.named
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.URL
import java.util.UUID

/**
 * Job 31: an event sent through the Analytics that the app's Koin builds goes through the WorkManager dispatch worker
 * and reaches the stand-in collector with the base group's fields and its own.
 */
class AnalyticsCollectorTest : AppTest() {

    @Test
    fun clickEventReachesTheCollector() {
        val app = ApplicationProvider.getApplicationContext<MHApplication>()
        // The device's battery state, which the dispatch work's battery-not-low constraint reads.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL)
            .putExtra(BatteryManager.EXTRA_LEVEL, 100)
            .putExtra(BatteryManager.EXTRA_SCALE, 100))
        // A validated network, which the dispatch work's network constraint reads.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // The capabilities go on the active network, the one the constraint checks.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        val koin = KoinContextHandler.get()
        val analytics = koin.get<Analytics>()
        // Logged in after the Analytics was built: the event must carry the current user id.
        koin.get<SharedPreferences>().edit().putString("key_user_id", "user-42").commit()

        // A random resource id tells this event apart from any others at the collector.
        val resourceId = "post-" + UUID.randomUUID()
        analytics.sendClickEvent(resourceId, page = SvWhatEnum.ARTICLE_PAGE, what = ClickWhatEnum.LIKE_CLICK)

        var event: JSONObject? = null
        // Up to 300 polls of 100 ms, about 30 s, for the worker to run and POST.
        for (i in 0 until 300) {
            // Idling the main looper lets the app's posted work proceed between polls.
            shadowOf(Looper.getMainLooper()).idle()
            // optString gives "" when the key is missing, so events without resource_id never
            // match.
            event = collected(app).firstOrNull { it.optString("resource_id") == resourceId }
            if (event != null) break
            Thread.sleep(100)
        }
        assertNotNull("event not at the collector", event)
        // From here on, event is smart-cast to non-null.
        event!!
        assertEquals("click", event.getString("event"))
        assertEquals("like_click", event.getString("what"))
        assertEquals("article_page", event.getString("page"))
        assertEquals("user-42", event.getString("user_id"))
        // app_id must equal the Koin AppID binding, whatever that is set to.
        assertEquals(koin.get<String>(named("AppID")), event.getString("app_id"))
        // These fields are checked only for presence, since their values depend on device and
        // time.
        for (key in listOf("uuid", "app_ver", "device_model", "device_os_ver", "timestamp_ms", "session_counter", "user_language"))
            assertTrue("no $key in $event", event.has(key))
    }

    /** Every event the collector received (each POST body is an array of events). */
    private fun collected(app: MHApplication): List<JSONObject> {
        // The collector's record lives under the admin path: ".../api/" becomes
        // ".../admin/collector".
        val admin = app.getString(R.string.api_base_url).replace("/api/", "/admin/collector")
        val bodies = JSONArray(URL(admin).readText())
        // Each element is one POST body. A body that is not an array, or an item that is not an
        // object, is skipped.
        return (0 until bodies.length()).flatMap { i ->
            val body = bodies.optJSONArray(i) ?: JSONArray()
            (0 until body.length()).mapNotNull { body.optJSONObject(it) }
        }
    }
}
