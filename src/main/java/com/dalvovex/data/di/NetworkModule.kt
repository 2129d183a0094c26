/*
 * Registers Koin singletons that are each built on first injection: the shared Moshi, the HTTP
 * disk cache, device info, the client and the two services, which retrofit() builds from one base
 * URL each. The client's request interceptor needs definitions named "AppID" and "ExclusionHost"
 * in the graph, or the client's first get() fails.
 */
package com.dalvovex.data.di

import com.dalvovex.data.device.DeviceInfo
import com.dalvovex.data.device.LocalDeviceInfo
import com.dalvovex.data.network.DisqusAPIService
import com.dalvovex.data.network.MHAPIService
import com.dalvovex.data.network.interceptors.MHRequestInterceptor
import com.dalvovex.data.network.interceptors.MHResponseInterceptor
import com.dalvovex.data.network.interceptors.RewriteCacheControlInterceptor
import com.ml.soompi.R
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import java.io.File

/**
 * One OkHttp client (shared cache, app headers and token, 401 handling) serves both services; their
 * base URLs are app settings (R.string.api_base_url, R.string.disqus_base_url).
 */
val networkModule = module {
	// The reflective factory goes last, so the hand-written *JsonAdapter classes are found first.
	single(named("AppSerializer")) { Moshi.Builder().add(KotlinJsonAdapterFactory()).build() }

	// Caps the disk cache at 10 MiB (10 * 1024 * 1024 = 10,485,760 bytes) in the "http" folder of
	// the cache dir.
	single { Cache(File(androidContext().cacheDir, "http"), 10L * 1024 * 1024) }

	single<DeviceInfo> { LocalDeviceInfo(androidContext()) }

	single {
		// OkHttp runs application interceptors in the order they are added, so the request
		// interceptor sees each request first; the network interceptor runs only for calls that
		// reach the network, not for cache hits.
		OkHttpClient.Builder()
			.cache(get())
			.addInterceptor(MHRequestInterceptor(get(), get(named("AppID")), get(named("ExclusionHost")), get()))
			.addInterceptor(MHResponseInterceptor(get()))
			.addNetworkInterceptor(RewriteCacheControlInterceptor())
			.build()
	}

	single<MHAPIService> { retrofit(androidContext().getString(R.string.api_base_url)).create(MHAPIService::class.java) }

	single<DisqusAPIService> {
		retrofit(androidContext().getString(R.string.disqus_base_url)).create(DisqusAPIService::class.java)
	}
}

private fun Scope.retrofit(baseUrl: String): Retrofit = Retrofit.Builder()
	.baseUrl(baseUrl)
	.client(get())
	.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
	.addConverterFactory(MoshiConverterFactory.create(get(named("AppSerializer"))))
	.build()
