/*
 * Fills DeviceInfo from this app's package info and the Build constants. The two app version
 * values are read once, at construction, while the device values are read from Build on each
 * access.
 */
package com.dalvovex.data.device

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

class LocalDeviceInfo(context: Context) : DeviceInfo {

    /**
     * Falls back to "unrecognized" both when the package lookup fails and when versionName is
     * null.
     */
    override val appVersion: String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "unrecognized"
    } catch (ex: PackageManager.NameNotFoundException) {
        "unrecognized"
    }

    /**
     * Returns "-1" when the app's own package cannot be found.
     */
    override val appVersionCode: String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
    } catch (ex: PackageManager.NameNotFoundException) {
        "-1"
    }

    override val manufacturer: String
        get() = Build.MANUFACTURER

    override val model: String
        get() = Build.MODEL

    override val osVersion: String
        get() = Build.VERSION.RELEASE

    override val sdkVersion: String
        get() = Build.VERSION.SDK_INT.toString()
}
