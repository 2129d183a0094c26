package com.dalvovex.data.network.interceptors

import com.dalvovex.domain.interactor.SessionUseCase
import okhttp3.Interceptor
import okhttp3.Response

class MHResponseInterceptor(
    private val sessionUseCase: SessionUseCase
) : Interceptor {
    /**
     * On a 401 the session is invalidated and the request is sent again once, without its token.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        var response = chain.proceed(chain.request())
        if (!response.isSuccessful) {
            when (response.code()) {
                401 -> {
                    sessionUseCase.invalidateSession()
                    // The first response is closed and the retry drops the stale Authorization header.
                    response.close()
                    response = chain.proceed(chain.request().newBuilder().removeHeader("Authorization").build())
                }
            }
        }

        return response
    }
}
