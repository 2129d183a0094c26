/*
 * Packs the 18 common values into one Bundle under fixed snake_case keys: text values go in as
 * strings, the counters, timestamp and NTP offset as longs, and the two device flags as booleans.
 */
package com.selraro.vikilitics.ktgen.group

import android.os.Bundle

/**
 * The fields every event carries: who, which app and device, and when.
 */
class BaseGroup(
  uuid: String,
  userId: String,
  appId: String,
  appVer: String,
  asCounter: Long,
  sessionCounter: Long,
  conn: String,
  deviceModel: String,
  deviceOsVer: String,
  manufacturer: String,
  advertisingId: String,
  timestampMs: Long,
  ntpOffset: Long,
  carrier: String,
  userLanguage: String,
  systemLanguage: String,
  isChromeOs: Boolean,
  isLowRamDevice: Boolean
) : Group {

  /**
   * Filled once in the constructor and never changed, so an event using this group carries the
   * timestamp_ms and counters the group was made with, not the time the event is sent.
   */
  override val bundle = Bundle().apply {
    putString("uuid", uuid)
    putString("user_id", userId)
    putString("app_id", appId)
    putString("app_ver", appVer)
    putLong("as_counter", asCounter)
    putLong("session_counter", sessionCounter)
    putString("conn", conn)
    putString("device_model", deviceModel)
    putString("device_os_ver", deviceOsVer)
    putString("manufacturer", manufacturer)
    putString("advertising_id", advertisingId)
    putLong("timestamp_ms", timestampMs)
    putLong("ntp_offset", ntpOffset)
    putString("carrier", carrier)
    putString("user_language", userLanguage)
    putString("system_language", systemLanguage)
    putBoolean("is_chrome_os", isChromeOs)
    putBoolean("is_low_ram_device", isLowRamDevice)
  }
}
