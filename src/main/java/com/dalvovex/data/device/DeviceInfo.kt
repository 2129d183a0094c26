/*
 * Read-only description of the running app build and device, with every value as a string.
 */
package com.dalvovex.data.device

interface DeviceInfo {
    val appVersion: String
    val appVersionCode: String
    val manufacturer: String
    val model: String
    val osVersion: String
    val sdkVersion: String
}
