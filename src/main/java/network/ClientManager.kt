package network

import android.os.Handler
import android.os.Looper
import com.sabpaisa.gateway.android.sdk.SabPaisaGateway
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One Retrofit per base URL, taken from the gateway's endpoints when asked for, so endpoints set
 * before init are used. A getter returns null while its endpoint is unset.
 */
object ClientManager {

    private val retrofits = HashMap<String, Retrofit>()

    /**
     * Written on the caller's thread and read on OkHttp threads, so every request sees the latest
     * token.
     */
    @Volatile
    private var authToken: String? = null

    /** Sent as "Authorization: Bearer <token>" on requests that carry no Authorization value. */
    @JvmStatic
    fun setAuthToken(token: String) {
        authToken = token
    }

    /**
     * Built on first use and shared by every Retrofit, so all of them go through the token
     * interceptor.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(Interceptor { chain ->
                val request = chain.request()
                // A non-blank Authorization set by the caller wins over the stored token.
                if (!request.header(AUTHORIZATION).isNullOrBlank()) return@Interceptor chain.proceed(request)
                // A blank header is removed first, so an empty Authorization is never sent.
                // Without a token the request carries none.
                val builder = request.newBuilder().removeHeader(AUTHORIZATION)
                authToken?.let { builder.header(AUTHORIZATION, "Bearer $it") }
                chain.proceed(builder.build())
            })
            .build()
    }

    /** Card and pay-mode submissions, encrypt. */
    @JvmStatic
    fun getRetrofit(): Retrofit? = retrofitFor(SabPaisaGateway.endPointBaseUrlSabpaisa)

    /** Merchant init: the folder of the init URL (its last segment is the service path). */
    @JvmStatic
    fun getMerchantRetrofit(): Retrofit? =
        retrofitFor(SabPaisaGateway.initUrlSabpaisa?.let { it.toHttpUrl().resolve("./").toString() })

    @JvmStatic
    fun getVpaRetrofit(): Retrofit? = retrofitFor(SabPaisaGateway.endPointBaseUrlSabpaisa)

    @JvmStatic
    fun getIntentRetrofit(): Retrofit? = retrofitFor(SabPaisaGateway.endPointBaseUrlSabpaisa)

    @JvmStatic
    fun getBrandsRetrofit(): Retrofit? = retrofitFor(SabPaisaGateway.endPointBaseUrlSabpaisa)

    /** Transaction status enquiry. */
    @JvmStatic
    fun getEnquiryRetrofit(): Retrofit? = retrofitFor(SabPaisaGateway.txnEnquiryEndpointSabpaisa)

    private fun retrofitFor(baseUrl: String?): Retrofit? {
        if (baseUrl.isNullOrEmpty()) return null
        val base = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        synchronized(retrofits) {
            return retrofits.getOrPut(base) {
                // Callbacks are posted to the main looper, so enqueued call answers arrive on the
                // UI thread.
                Retrofit.Builder()
                    .baseUrl(base)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                    .build()
            }
        }
    }

    private const val AUTHORIZATION = "Authorization"
}
