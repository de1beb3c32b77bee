/*
 * When enabled, this OkHttp interceptor logs the method and URL before each call, then the status
 * code, message and elapsed time. On a failure it logs the exception message and rethrows. When
 * disabled, requests pass straight through. Instances come only from Builder, which starts
 * disabled.
 */
package interceptor

import android.content.Context
import logging.Logger
import okhttp3.Interceptor
import okhttp3.Response

/** Logs each request and its answer (or failure) through Logger when enabled. */
class LogInterceptor private constructor(
    val context: Context,
    val enabled: Boolean
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!enabled) return chain.proceed(request)
        Logger.log(TAG, "--> ${request.method} ${request.url}")
        val start = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            Logger.log(TAG, "<-- FAILED ${request.url}: ${e.message}")
            // The exception is rethrown so the caller and OkHttp still see the failure after it is
            // logged.
            throw e
        }
        // The nanosecond difference is cut to whole milliseconds, e.g. 250_400_000 ns gives 250ms.
        val tookMs = (System.nanoTime() - start) / 1_000_000
        Logger.log(TAG, "<-- ${response.code} ${response.message} ${request.url} (${tookMs}ms)")
        return response
    }

    class Builder(private val context: Context) {
        private var enabled = false

        fun enabled(enabled: Boolean): Builder {
            this.enabled = enabled
            return this
        }

        fun build(): LogInterceptor = LogInterceptor(context, enabled)
    }

    companion object {
        private const val TAG = "LogInterceptor"
    }
}
