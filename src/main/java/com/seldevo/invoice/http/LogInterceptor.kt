/*
 * Logs one line before and one line after each call in the OkHttp chain, through L.d with a single
 * tag.
 */
package com.seldevo.invoice.http

import com.seldevo.invoice.utils.L
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each request line and the response code with its time.
 */
class LogInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        L.d(TAG, "--> ${request.method()} ${request.url()}")
        val start = System.currentTimeMillis()
        // The time covers later interceptors and the network; if proceed throws, the exception
        // propagates and no response line is logged.
        val response = chain.proceed(request)
        L.d(TAG, "<-- ${response.code()} ${request.url()} (${System.currentTimeMillis() - start} ms)")
        return response
    }

    companion object {
        private const val TAG = "LogInterceptor"
    }
}
