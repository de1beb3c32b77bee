package app.util

import android.util.Log
import retrofit2.Call
import retrofit2.Response

/**
 * Writes the SDK's events, messages and API traffic to the Android log.
 */
object AnalyticsLogger {

    /**
     * All SDK output shares one tag, so filtering on it shows events, traffic and failures
     * together.
     */
    private const val TAG = "PaymentSdk"

    fun log(message: String, debug: Boolean = false) {
        if (debug) Log.d(TAG, message) else Log.i(TAG, message)
    }

    fun logMessage(message: String, debug: Boolean) = log(message, debug)

    fun logDebug(message: String) = log(message, true)

    fun logEvent(event: String) = log("Event: $event")

    /**
     * Request and response bodies go out at debug level; info level is left to events and plain
     * messages.
     */
    fun logRequest(call: Call<*>?, body: String) = log("Request ${urlOf(call)}: $body", true)

    fun logResponse(call: Call<*>?, body: String) = log("Response ${urlOf(call)}: $body", true)

    fun logFailure(call: Call<*>?, t: Throwable?) {
        // Error level with the throwable, so its stack trace is logged too; a null throwable
        // prints "null" as the message.
        Log.e(TAG, "Failure ${urlOf(call)}: ${t?.message}", t)
    }

    /** A call whose request can't be built is logged without its URL; enqueue reports it. */
    private fun urlOf(call: Call<*>?): String =
        runCatching { call?.request()?.let { "${it.method} ${it.url}" } }.getOrNull() ?: "-"

    fun logIntentResponse(response: Response<*>, requestBody: String) =
        log("Empty response ${response.code()} ${response.message()} for request $requestBody")

    /** Logs status only: the error body is left unread for the caller. */
    fun logErrorResponse(response: Response<*>, requestBody: String) {
        Log.w(TAG, "Error response ${response.code()} ${response.message()} for request $requestBody")
    }
}
