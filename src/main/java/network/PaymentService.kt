/*
 * Each method maps a relative path onto the base URL of the Retrofit that creates the service, and
 * returns a Call whose body Gson converts into the named model. Merchant init is the only
 * multipart form: it sends merchantId and secretKey as separate parts. The enquiry passes its
 * codes as query parameters, which Retrofit leaves out when they are null. All card submissions
 * share CreditCardRequest and CreditCardResponse, so callers choose a flow only by which method
 * they call.
 */
package network

import com.sabpaisa.gateway.android.sdk.models.CardBrands
import com.sabpaisa.gateway.android.sdk.models.CreditCardRequest
import com.sabpaisa.gateway.android.sdk.models.CreditCardResponse
import com.sabpaisa.gateway.android.sdk.models.DebitCreditCardInfoRequest
import com.sabpaisa.gateway.android.sdk.models.DebitCreditCardInfoResponse
import com.sabpaisa.gateway.android.sdk.models.EncryptModel
import com.sabpaisa.gateway.android.sdk.models.EncryptModelResponse
import com.sabpaisa.gateway.android.sdk.models.IntentUPIResponseModel
import com.sabpaisa.gateway.android.sdk.models.IntentUpiRequestModel
import com.sabpaisa.gateway.android.sdk.models.MerchantInitResponse
import com.sabpaisa.gateway.android.sdk.models.TransactionResponsesModel
import com.sabpaisa.gateway.android.sdk.models.VpaValidationUPiIdRequestBody
import com.sabpaisa.gateway.android.sdk.models.VpaValidationUPiIdResponseBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/** Gateway REST calls; the comment on each names the ClientManager Retrofit it is made from. */
interface PaymentService {

    /** getMerchantRetrofit (folder of the init URL). */
    @Multipart
    @POST("sabPaisaInit?v=1")
    fun merchantInit(
        @Part("merchantId") merchantId: RequestBody,
        @Part("secretKey") secretKey: RequestBody
    ): Call<MerchantInitResponse>

    /** getVpaRetrofit; carries the token from ClientManager.setAuthToken. */
    @POST("SabPaisa/REST/upi/validateVpa")
    fun validateVpa(@Body body: VpaValidationUPiIdRequestBody): Call<VpaValidationUPiIdResponseBody>

    /** getIntentRetrofit; a blank authorization is replaced by the ClientManager token, if any. */
    @POST("SabPaisa/REST/upi/intent")
    fun intentUpi(
        @Body body: IntentUpiRequestModel,
        @Header("Authorization") authorization: String
    ): Call<IntentUPIResponseModel>

    /** getRetrofit. */
    @POST("SabPaisa/REST/card/pay")
    fun payCreditCard(@Body body: CreditCardRequest): Call<CreditCardResponse>

    /**
     * Takes the same request and gives the same answer type as payCreditCard, so callers read
     * bankUrl or errorMessage the same way.
     */
    @POST("SabPaisa/REST/card/sale")
    fun saleCreditCard(@Body body: CreditCardRequest): Call<CreditCardResponse>

    /** The submit every pay mode uses. */
    @POST("SabPaisa/REST/transaction/process")
    fun processCreditCard(@Body body: CreditCardRequest): Call<CreditCardResponse>

    /**
     * This call and the charge and auth calls below differ from pay only in path.
     */
    @POST("SabPaisa/REST/card/order")
    fun orderCreditCard(@Body body: CreditCardRequest): Call<CreditCardResponse>

    @POST("SabPaisa/REST/card/charge")
    fun chargeCreditCard(@Body body: CreditCardRequest): Call<CreditCardResponse>

    /**
     * The Authorization value comes only from the client's interceptor, since no header parameter
     * is declared.
     */
    @POST("SabPaisa/REST/card/auth")
    fun authCreditCard(@Body body: CreditCardRequest): Call<CreditCardResponse>

    /** getBrandsRetrofit. */
    @GET("SabPaisa/REST/card/brands")
    fun cardBrands(): Call<CardBrands>

    /**
     * Takes the digits typed so far and answers with the card's brand and type codes, shaped like
     * DebitCreditCardInfoResponse.
     */
    @POST("SabPaisa/REST/card/binInfo")
    fun debitCreditCardInfo(@Body body: DebitCreditCardInfoRequest): Call<DebitCreditCardInfoResponse>

    /** getRetrofit. */
    @POST("SabPaisa/REST/encrypt")
    fun encrypt(@Body body: EncryptModel): Call<EncryptModelResponse>

    /** getEnquiryRetrofit. */
    @GET("SabPaisa/REST/transaction/enquiry")
    fun transactionEnquiry(
        @Query("clientCode") clientCode: String?,
        @Query("clientTxnId") clientTxnId: String?
    ): Call<TransactionResponsesModel>
}
