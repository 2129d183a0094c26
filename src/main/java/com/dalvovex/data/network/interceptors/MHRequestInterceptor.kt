/*
 * Adds fixed app and device identification headers, plus a bearer token when the user is logged
 * in, to each outgoing request whose host differs from exclusionHost. Requests to that one host go
 * on with no change. The header map is built once and reused for every later request.
 */
package com.dalvovex.data.network.interceptors

import com.dalvovex.data.device.DeviceInfo
import com.dalvovex.domain.interactor.SessionUseCase
import okhttp3.Interceptor
import okhttp3.Response

class MHRequestInterceptor(
    private val deviceInfo: DeviceInfo,
    private val appId: String,
    private val exclusionHost: String,
    private val sessionUseCase: SessionUseCase
) : Interceptor {
    /**
     * Built lazily on first intercept, so the DeviceInfo values are read once and then kept for
     * the interceptor's lifetime.
     */
    private val identificationHeaders by lazy {
        mapOf(
            "X-Soompi-app-id" to appId,
            "X-Soompi-app-ver" to deviceInfo.appVersion,
            "X-Soompi-app-ver-code" to deviceInfo.appVersionCode,
            "X-Soompi-manufacturer" to deviceInfo.manufacturer,
            "X-Soompi-device-model" to deviceInfo.model,
            "X-Soompi-device-os-ver" to deviceInfo.osVersion,
            "X-Soompi-device-os-ver-code" to deviceInfo.sdkVersion,
            "X-Soompi-platform" to "android"
        )
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // The comparison is exact string equality on the host, so only a request to precisely that
        // host skips every added header.
        if (chain.request().url().host() != exclusionHost) {
            val headers = request.headers().newBuilder()
            identificationHeaders.forEach { entry ->
                headers.add(entry.key, entry.value)
            }

            // The token is read on each request, so a login or logout takes effect on the next
            // call.
            if (sessionUseCase.isUserLoggedIn()) {
                headers.add("Authorization", "Bearer ${sessionUseCase.token}")
            }

            request =
                request.newBuilder().headers(headers.build()).build()
        }

        return chain.proceed(request)
    }
}
