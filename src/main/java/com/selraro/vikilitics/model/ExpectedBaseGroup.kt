package com.selraro.vikilitics.model

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.SystemClock
import android.telephony.TelephonyManager
import com.selraro.vikilitics.util.BlockingValue
import java.util.UUID

/**
 * The device, install and session values of the base group. The install id and the counters are
 * kept in the library's preferences; a new instance counts a new session.
 */
class ExpectedBaseGroup(private val context: Context) {

  private val preferences = context.getSharedPreferences("vikilitics", Context.MODE_PRIVATE)

  /**
   * The uuid is made once and then read back on every later instance until the preferences are
   * cleared.
   */
  val uuid: String = preferences.getString("uuid", null)
      ?: UUID.randomUUID().toString().also { preferences.edit().putString("uuid", it).apply() }

  /**
   * It is read and raised once per instance, so the third instance gets 3. apply() writes
   * asynchronously.
   */
  val sessionId: Long = (preferences.getLong("session_counter", 0) + 1)
      .also { preferences.edit().putLong("session_counter", it).apply() }

  /** Counts the events of this install, one more on every read. */
  val asCounter: Long
    get() = (preferences.getLong("as_counter", 0) + 1).also { preferences.edit().putLong("as_counter", it).apply() }

  val appVersion: String = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

  val timestampMs: Long
    get() = System.currentTimeMillis()

  /**
   * This gives the lower-cased type name, such as "wifi", or "none" when no network is connected.
   */
  @Suppress("DEPRECATION")
  val connectionType: String
    get() = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        .activeNetworkInfo?.takeIf { it.isConnected }?.typeName?.lowercase() ?: "none"

  val deviceModel: String = Build.MODEL

  val deviceOsVersion: String = Build.VERSION.RELEASE

  val manufacturer: String = Build.MANUFACTURER

  /** Milliseconds the system's network (NTP) time is ahead of the device clock; 0 when unknown. */
  val ntpOffset = BlockingValue(0L) {
    // currentNetworkTimeClock exists from API 33 and throws when network time is unknown.
    // runCatching turns that into null, which leaves the 0 default.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      runCatching { SystemClock.currentNetworkTimeClock().millis() - System.currentTimeMillis() }.getOrNull()
    } else null
  }

  /**
   * The elvis also covers a null name, so this never returns null.
   */
  val carrierName: String
    get() = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkOperatorName ?: ""
}
