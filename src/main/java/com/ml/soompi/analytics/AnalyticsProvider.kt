/*
 * Builds the base analytics group sent alongside event bundles. The timestamp is read on the
 * calling thread. Device, app, session, connectivity, language and advertising details are then
 * gathered on the secondary executor. The finished group is handed back, with the same bundle
 * list, to the callback on the primary executor. The user ID comes from a lambda called at
 * collection time, and the languages come from the display-language use case.
 */
package com.ml.soompi.analytics

import android.annotation.TargetApi
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.dalvovex.domain.interactor.DisplayLanguageUseCase
import com.selraro.vikilitics.concurrent.AnalyticsExecutor
import com.selraro.vikilitics.ktgen.Analytics
import com.selraro.vikilitics.ktgen.group.BaseGroup
import com.selraro.vikilitics.ktgen.group.Group
import com.selraro.vikilitics.model.ExpectedBaseGroup
import com.selraro.vikilitics.util.BlockingValue

class AnalyticsProvider(private val context: Context,
                        private val userId: () -> String,
                        private val appId: String,
                        private val displayLanguageUseCase: DisplayLanguageUseCase): Analytics.Provider {

    /**
     * Supplies most base-group values, built from the context once per provider.
     */
    private val expectedBaseGroup = ExpectedBaseGroup(context)

    override fun getBaseGroup(bundles: MutableList<Bundle>, completionCallback: (Group, MutableList<Bundle>) -> Unit) {
        // Read before the work is queued, so any wait on the secondary executor does not shift the
        // event time.
        val timestampMs = expectedBaseGroup.timestampMs

        AnalyticsExecutor.executeOnSecondary {
            val id = expectedBaseGroup.uuid
            val appVersion = expectedBaseGroup.appVersion
            // The right-hand side still calls the constructor lambda, because the new local is not
            // in scope in its own initializer, so each group gets the user ID current at
            // collection.
            val userId = userId()
            val asCounter = expectedBaseGroup.asCounter
            val sessionCounter = expectedBaseGroup.sessionId
            val conn = expectedBaseGroup.connectionType
            val model = expectedBaseGroup.deviceModel
            val os = expectedBaseGroup.deviceOsVersion
            val manufacturer = expectedBaseGroup.manufacturer
            // This .get(), like the advertising-ID one, runs on the secondary executor rather than
            // on the caller's thread.
            val ntpOffset = expectedBaseGroup.ntpOffset.get()
            val carrier = expectedBaseGroup.carrierName
            // A new BlockingValue is built on each call, so the advertising ID is looked up again
            // for every group.
            val advertisingId = getAdvertisingID().get()
            val userLanguage = displayLanguageUseCase.getUserDisplayLanguage()
            val systemLanguage = displayLanguageUseCase.getSystemLanguage()
            val isChromeOS = checkIfChromebook()
            val isLowRamDevice = checkIfLowRAM()

            val baseGroup = BaseGroup(id,
                                    userId,
                                    appId,
                                    appVersion,
                                    asCounter,
                                    sessionCounter,
                                    conn,
                                    model,
                                    os,
                                    manufacturer,
                                    advertisingId,
                                    timestampMs,
                                    ntpOffset,
                                    carrier,
                                    userLanguage,
                                    systemLanguage,
                                    isChromeOS,
                                    isLowRamDevice)

            AnalyticsExecutor.executeOnPrimary {
                // The bundles list is passed back unchanged along with the finished group.
                completionCallback(baseGroup, bundles)
            }
        }
    }

    private fun checkIfLowRAM(): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return activityManager.isLowRamDevice
    }

    /**
     * FEATURE_PC exists only from API 27, so older devices report false without querying the
     * package manager.
     */
    @TargetApi(Build.VERSION_CODES.O_MR1)
    private fun checkIfChromebook() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) context.packageManager.hasSystemFeature(PackageManager.FEATURE_PC) else false

    /**
     * The block gives the advertising ID, or null when the lookup fails.
     */
    private fun getAdvertisingID(): BlockingValue<String> = BlockingValue("", {
        var advertisingIdResult: String? = null
        // Any exception from the lookup is swallowed, so collecting the group continues.
        try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            advertisingIdResult = adInfo.id
        } catch (e: Exception) {
            // advertising ID unavailable, leave it null
        }
        // As the block's last expression, this is the value it returns.
        advertisingIdResult
    })
}
