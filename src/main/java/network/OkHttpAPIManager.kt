/*
 * Sends HTTP GET and POST requests through OkHttp for callers of NetworkApi, building a new client
 * on every call. post and get2 both pass to sendRequest, which sets 15-second connect and read
 * timeouts, an optional logging interceptor, an event listener taken from the injected container
 * and certificate pins, then queues the request without blocking. init must run first, because
 * sendRequest reads the container. Results reach the caller's ApiListener through
 * ResponseCallback.
 */
package network

import android.util.Base64
import com.phonepe.intent.sdk.core.ObjectFactoryInitializationStrategy
import di.DependencyContainer
import interceptor.LogInterceptor
import okhttp3.CacheControl
import okhttp3.CertificatePinner
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class OkHttpAPIManager : ObjectFactoryInitializationStrategy, NetworkApi {
    /**
     * Set by init and read on each sendRequest, both for the logging check and for the event
     * listener.
     */
    var container: DependencyContainer? = null


    override fun post(
        endPoint: String,
        headers: Map<String, String>,
        body: String,
        listener: ApiListener
    ) {
        sendRequest(listener, endPoint, body, headers, true)
    }

    override fun get2(endPoint: String, headers: Map<String, String>, listener: ApiListener) {
        sendRequest(listener, endPoint, null, headers, false)
    }

    fun sendRequest(
        listener: ApiListener,
        endPoint: String,
        body: String?,
        headers: Map<String, String>,
        isPost: Boolean
    ) {

        val builder = OkHttpClient.Builder()
        builder.connectTimeout(15000L, TimeUnit.MILLISECONDS)
            .readTimeout(15000L, TimeUnit.MILLISECONDS)

        var logInterceptor: LogInterceptor? = null
        val context = DependencyContainer.context
        // Logging is added only when both the injected container and the static context are
        // present; otherwise the request goes out without the interceptor.
        if (this.container != null && context != null) {
            logInterceptor = LogInterceptor.Builder(context)
                .enabled(true)
                .build()
        }

        if (logInterceptor != null) {
            builder.addInterceptor(logInterceptor)
        }
        builder.eventListener(this.container!!.get(ApiService::class.java))

        val certificatePinner = CertificatePinner.Builder().apply {
            add("gateway.example", "sha256/47DEQpj8HBSa+/TImW+5JCeuQeRkm5NMpJWZG3hSuFU=")
            add("gateway.example", "sha256/9Bwm9kIBsrAcvjMPTDjBzKtSD8OnnsGZPwlTJDMKteA=")
            add("gateway.example", "sha256/8Rw90Ej3Ttt8RRkrg+WYDS9n7IS03bk5bjP/UXPtaY8=")
            add("gateway.example", "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA=")
        }.build()
        builder.certificatePinner(certificatePinner)

        val okHttpClient = builder.build()
        val headersBuilder = Headers.Builder()

        for (key in headers.keys) {
            val value = headers[key]
            // A null map value becomes an empty header value instead of being skipped.
            headersBuilder.add(key, value ?: "")
        }

        val okHeaders = headersBuilder.build()

        // A body is built for GET too but never attached; a null body becomes an empty string.
        val requestBody = RequestBody.create(
            "application/json; charset=utf-8".toMediaType(),
            body?.let {
                // JSONObject throws if the body is not valid JSON, so a bad POST body fails here,
                // on the caller's thread, before any call is queued.
                val requestJson = JSONObject(it)
                // Attach the Base64-decoded "request" payload next to the original one
                if (requestJson.has("request")) {
                    val requestData = String(
                        Base64.decode(requestJson.getString("request"), Base64.DEFAULT),
                        Charsets.UTF_8
                    )
                    // The decoded text must itself parse as a JSON object, or this throws too.
                    requestJson.put("xSPNVdecodedRequest", JSONObject(requestData))
                }
                requestJson.toString()
            } ?: ""
        )

        val requestBuilder = Request.Builder()
        requestBuilder.url(endPoint)
        requestBuilder.headers(okHeaders)
        requestBuilder.cacheControl(CacheControl.Builder().noCache().build())
        if (isPost) {
            requestBuilder.post(requestBody)
        } else {
            requestBuilder.get()
        }

        val request: Request = requestBuilder.build()
        // enqueue returns at once; the outcome arrives later on an OkHttp background thread.
        okHttpClient.newCall(request).enqueue(ResponseCallback(listener))
    }

    override fun init(container: DependencyContainer, config: DependencyContainer.ContainerBuilder) {
        this.container = container
    }

    override fun isCachingAllowed(): Boolean {
        return false
    }
}
