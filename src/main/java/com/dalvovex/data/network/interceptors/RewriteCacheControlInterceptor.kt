/*
 * Passes responses through unchanged unless Cache-Control marks them private, in which case that
 * header becomes no-cache.
 */
package com.dalvovex.data.network.interceptors

import okhttp3.Interceptor
import okhttp3.Response

class RewriteCacheControlInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var response = chain.proceed(chain.request())
        val cacheControl = response.cacheControl()
        if (cacheControl.isPrivate) {
            val responseBuilder = response.newBuilder()
            // header() replaces every existing Cache-Control value rather than appending another.
            responseBuilder.header("Cache-Control", "no-cache")
            response = responseBuilder.build()
        }
        return response
    }
}
