package com.dalvovex.data.network.interceptors

import com.dalvovex.domain.interactor.SessionUseCase
import okhttp3.Interceptor
import okhttp3.Response

class MHResponseInterceptor(
    private val sessionUseCase: SessionUseCase
) : Interceptor {
    /**
     * On a 401 the session is invalidated and the same request is sent again once.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        var response = chain.proceed(chain.request())
        if (!response.isSuccessful) {
            when (response.code()) {
                401 -> {
                    sessionUseCase.invalidateSession()
                    // The retry reuses the original request, which still carries whatever
                    // Authorization header it was built with.
                    response = chain.proceed(chain.request())
                }
            }
        }

        return response
    }
}
