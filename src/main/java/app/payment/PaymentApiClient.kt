/*
 * Sends the payment gateway's merchant, UPI and card requests through Retrofit services obtained
 * from ClientManager, and turns each reply into a ResponseCallback success or error. Each public
 * method builds a fresh PaymentService, usually logs the serialized request with AnalyticsLogger,
 * and enqueues the call with a private Callback class, most of which keep the request for error
 * logging. The callbacks deliver a non-null body to onSuccess and route a missing body or a
 * transport failure to onError. The card callbacks first try to read errorMessage from the error
 * body. requestIntentUpi and buildCreditCardRequest fill requests from PaymentDetailsModel,
 * ActiveMapping and the PaymentTracker session id before anything is submitted.
 */
package app.payment

import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.sabpaisa.gateway.android.sdk.activity.FinalCheckOutPageActivity
import com.sabpaisa.gateway.android.sdk.activity.GatewayActivity
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping
import com.sabpaisa.gateway.android.sdk.models.CardBrands
import com.sabpaisa.gateway.android.sdk.models.CreditCardRequest
import com.sabpaisa.gateway.android.sdk.models.CreditCardResponse
import com.sabpaisa.gateway.android.sdk.models.DebitCreditCardInfoRequest
import com.sabpaisa.gateway.android.sdk.models.DebitCreditCardInfoResponse
import com.sabpaisa.gateway.android.sdk.models.IntentUPIResponseModel
import com.sabpaisa.gateway.android.sdk.models.IntentUpiRequestModel
import com.sabpaisa.gateway.android.sdk.models.MerchantInitResponse
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import com.sabpaisa.gateway.android.sdk.models.VpaValidationUPiIdRequestBody
import com.sabpaisa.gateway.android.sdk.models.VpaValidationUPiIdResponseBody

import callback.ResponseCallback

import network.ClientManager
import network.PaymentService

import app.util.AnalyticsLogger
import app.util.PaymentTracker

import kotlin.math.roundToInt

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds no fields of its own, so every method works only on its arguments and on ClientManager's
 * Retrofit instances. Public methods can be called in any order and repeatedly, each building a
 * new service and call.
 */
class PaymentApiClient : ViewModel() {

    /* ================= MERCHANT / UPI ================= */

    fun initMerchant(
        callback: ResponseCallback<MerchantInitResponse>,
        merchantId: String,
        secretKey: String
    ) {
        // If ClientManager has no merchant Retrofit, service and call stay null and the enqueue
        // below is skipped, so the callback is never invoked. Every request method in this class
        // follows the same pattern with its own Retrofit getter.
        val service = ClientManager.getMerchantRetrofit()
            ?.create(PaymentService::class.java)
        // Both credentials are sent as separate text/plain request bodies rather than inside a
        // JSON object.
        val merchantIdBody = merchantId.toRequestBody("text/plain".toMediaType())
        val secretKeyBody = secretKey.toRequestBody("text/plain".toMediaType())
        val call = service?.merchantInit(merchantIdBody, secretKeyBody)
        // The merchant request is not passed to logRequest, unlike the VPA, intent and card
        // requests.
        call?.enqueue(MerchantInitCallback(callback))
    }

    fun validateVpaUpiId(
        authToken: String?,
        vpaRequest: VpaValidationUPiIdRequestBody,
        callback: ResponseCallback<VpaValidationUPiIdResponseBody>
    ) {
        // A null token skips the call and leaves ClientManager's token as it is. A non-null token
        // is set before the VPA service is created.
        authToken?.let { ClientManager.setAuthToken(it) }

        val service = ClientManager.getVpaRetrofit()
            ?.create(PaymentService::class.java)
        val call = service?.validateVpa(vpaRequest)

        // The request is logged before enqueueing, and logRequest receives the call even when it
        // is null.
        AnalyticsLogger.logRequest(call, Gson().toJson(vpaRequest))
        call?.enqueue(VpaValidationCallback(vpaRequest, callback))
    }

    fun submitIntentUpiPayment(
        intentUpiRequestModel: IntentUpiRequestModel,
        callback: ResponseCallback<IntentUPIResponseModel>
    ) {
        val service = ClientManager.getIntentRetrofit()
            ?.create(PaymentService::class.java)
        val call = service?.intentUpi(intentUpiRequestModel, "")

        AnalyticsLogger.logRequest(call, Gson().toJson(intentUpiRequestModel))
        call?.enqueue(IntentUpiCallback(intentUpiRequestModel, callback))
    }

    /** Fills the merchant and mapping fields of the intent request, then submits it. */
    fun requestIntentUpi(
        intentUpiRequestModel: IntentUpiRequestModel,
        callback: ResponseCallback<IntentUPIResponseModel>,
        paymentDetailsModel: PaymentDetailsModel,
        mapping: ActiveMapping?
    ) {
        // Mutates the caller's model in place, so the object passed in is the one that gets
        // submitted and later kept by IntentUpiCallback for error logging.
        intentUpiRequestModel.clientCode = paymentDetailsModel.clientCode
        intentUpiRequestModel.clientName = paymentDetailsModel.clientName
        intentUpiRequestModel.amountType = paymentDetailsModel.amountType
        // With a null mapping, both payMode and endPoint become null, overwriting any value the
        // caller had set.
        intentUpiRequestModel.payMode = mapping?.paymode
        intentUpiRequestModel.endPoint = mapping?.endpoint
        // Stores the current PaymentTracker session id in pgMetaData, as buildCreditCardRequest
        // does for card requests.
        intentUpiRequestModel.pgMetaData = PaymentTracker.getSessionId()
        submitIntentUpiPayment(intentUpiRequestModel, callback)
    }

    /* ================= CREDIT CARD REQUESTS ================= */

    fun submitCreditCardPayment(
        creditCardRequest: CreditCardRequest,
        callback: ResponseCallback<CreditCardResponse>
    ) {
        // The six card submit methods use ClientManager.getRetrofit(). They differ only in the
        // PaymentService endpoint they call and the callback class they enqueue.
        val service = ClientManager.getRetrofit()
            ?.create(PaymentService::class.java)

        val call = service?.payCreditCard(creditCardRequest)

        AnalyticsLogger.logRequest(call, Gson().toJson(creditCardRequest))
        call?.enqueue(CreditCardPaymentCallback(creditCardRequest, callback))
    }

    /**
     * Calls saleCreditCard and enqueues CreditCardSaleCallback, which logs the response body for
     * both outcomes.
     */
    fun submitCreditCardTransaction(
        creditCardRequest: CreditCardRequest,
        callback: ResponseCallback<CreditCardResponse>
    ) {
        val service = ClientManager.getRetrofit()
            ?.create(PaymentService::class.java)

        val call = service?.saleCreditCard(creditCardRequest)

        AnalyticsLogger.logRequest(call, Gson().toJson(creditCardRequest))
        call?.enqueue(CreditCardSaleCallback(creditCardRequest, callback))
    }

    /**
     * Calls processCreditCard and enqueues CreditCardTransactionCallback, which has the same
     * logging as the sale callback.
     */
    fun processCreditCardRequest(
        creditCardRequest: CreditCardRequest,
        callback: ResponseCallback<CreditCardResponse>
    ) {
        val service = ClientManager.getRetrofit()
            ?.create(PaymentService::class.java)

        val call = service?.processCreditCard(creditCardRequest)

        AnalyticsLogger.logRequest(call, Gson().toJson(creditCardRequest))
        call?.enqueue(CreditCardTransactionCallback(creditCardRequest, callback))
    }

    /**
     * Reads the payable amount from FinalCheckOutPageActivity and the consent handler from
     * GatewayActivity at call time, so it reflects whatever checkout state exists when invoked.
     */
    fun buildCreditCardRequest(
        paymentDetailsModel: PaymentDetailsModel,
        mapping: ActiveMapping?
    ): CreditCardRequest {

        // donationAmount must be non-null, because the !! throws NullPointerException before any
        // request is built. Example: a payable amount of 100 plus a donation of 0.456 gives
        // 100.456. Times 100 that is about 10045.6, which rounds to 10046, and dividing by 100.0
        // gives 100.46.
        val amount =
            FinalCheckOutPageActivity.getPayableAmount().toDouble() + paymentDetailsModel.donationAmount!!

        // Rounded to two decimal places
        val roundedAmount = (amount * 100).roundToInt() / 100.0

        // amount carries the rounded total including the donation, while amountOrig keeps the
        // model's requestAmount. cardHolderName and deviceInformation are left null, and
        // platformName and isIframeUsed are fixed values.
        return CreditCardRequest(
            clientId = paymentDetailsModel.clientId?.toLong(),
            amount = roundedAmount,
            cardHolderName = null,
            clientTxnId = paymentDetailsModel.clientTxnid,
            clientName = paymentDetailsModel.clientName,
            clientCode = paymentDetailsModel.clientCode,
            amountOrig = paymentDetailsModel.requestAmount,
            emailId = paymentDetailsModel.payerEmail,
            mobileNo = paymentDetailsModel.payerMobNumber,
            amountType = paymentDetailsModel.amountType,
            payMode = mapping?.paymode,
            endPoint = mapping?.endpoint,
            consentHandler = GatewayActivity.getConsentHandler(),
            platformName = "Android",
            deviceInformation = null,
            isIframeUsed = false,
            volunteerAmount = paymentDetailsModel.donationAmount,
            pgMetaData = PaymentTracker.getSessionId()
        )
    }

    /* ================= CALLBACK HELPERS ================= */

    private class MerchantInitCallback(
        val callback: ResponseCallback<MerchantInitResponse>
    ) : Callback<MerchantInitResponse> {

        /**
         * Retrofit calls onResponse for any HTTP status, so a non-2xx reply arrives here with a
         * null body and is treated as an error.
         */
        override fun onResponse(
            call: Call<MerchantInitResponse>,
            response: Response<MerchantInitResponse>
        ) {
            // Exactly one of onSuccess or onError runs per response, because the let fires only
            // for a non-null body and the check below only for a null one.
            response.body()?.let(callback::onSuccess)
            if (response.body() == null) {
                callback.onError("", null)
            } else {
                // Only successful bodies are logged here. A null body is reported to the caller
                // without any logging.
                AnalyticsLogger.logResponse(call, Gson().toJson(response.body()))
            }
        }

        override fun onFailure(call: Call<MerchantInitResponse>, t: Throwable) {
            AnalyticsLogger.logFailure(call, t)
            // A throwable with no message produces the text null, since toString is called on the
            // nullable message.
            callback.onError(t.message.toString(), t)
        }
    }

    /**
     * Keeps the request body so that a reply without a body can be logged together with what was
     * sent.
     */
    private class VpaValidationCallback(
        private val requestBody: VpaValidationUPiIdRequestBody,
        private val callback: ResponseCallback<VpaValidationUPiIdResponseBody>
    ) : Callback<VpaValidationUPiIdResponseBody> {

        override fun onResponse(
            call: Call<VpaValidationUPiIdResponseBody>,
            response: Response<VpaValidationUPiIdResponseBody>
        ) {
            response.body()?.let(callback::onSuccess)
            // On a null body, the raw response and the serialized request go to logIntentResponse.
            // A successful validation is not logged here, unlike in IntentUpiCallback.
            if (response.body() == null) {
                AnalyticsLogger.logIntentResponse(response, Gson().toJson(requestBody))
                callback.onError("", null)
            }
        }

        override fun onFailure(
            call: Call<VpaValidationUPiIdResponseBody>,
            t: Throwable?
        ) {
            AnalyticsLogger.logFailure(call, t)
            callback.onError(t?.message.toString(), t)
        }
    }

    private class IntentUpiCallback(
        private val requestModel: IntentUpiRequestModel,
        private val callback: ResponseCallback<IntentUPIResponseModel>
    ) : Callback<IntentUPIResponseModel> {

        override fun onResponse(
            call: Call<IntentUPIResponseModel>,
            response: Response<IntentUPIResponseModel>
        ) {
            response.body()?.let(callback::onSuccess)
            // Failed replies log the raw response together with the request, while successful ones
            // log only the serialized body through logResponse.
            if (response.body() == null) {
                AnalyticsLogger.logIntentResponse(response, Gson().toJson(requestModel))
                callback.onError("", null)
            } else {
                AnalyticsLogger.logResponse(call, Gson().toJson(response.body()))
            }
        }

        override fun onFailure(call: Call<IntentUPIResponseModel>, t: Throwable?) {
            AnalyticsLogger.logFailure(call, t)
            callback.onError(t?.message.toString(), t)
        }
    }

    /**
     * Enqueued by submitCreditCardPayment. It logs only on failure, and its null-body handling is
     * repeated by the other credit card callbacks.
     */
    private class CreditCardPaymentCallback(
        private val requestBody: CreditCardRequest,
        private val callback: ResponseCallback<CreditCardResponse>
    ) : Callback<CreditCardResponse> {

        override fun onResponse(
            call: Call<CreditCardResponse>,
            response: Response<CreditCardResponse>
        ) {
            response.body()?.let(callback::onSuccess)

            if (response.body() == null) {
                AnalyticsLogger.logErrorResponse(response, Gson().toJson(requestBody))
                // Any failure while reading the error body falls into the catch, so the caller
                // gets the generic message. This happens when errorBody is missing, which makes
                // the !! throw, or when the JSON cannot be parsed, which makes Gson throw.
                try {
                    val errorJson: CreditCardResponse =
                        Gson().fromJson(response.errorBody()?.string()!!,
                            CreditCardResponse::class.java)
                    // The server's errorMessage field is passed on as the error text, with no
                    // throwable.
                    callback.onError(errorJson.errorMessage, null)
                } catch (e: Exception) {
                    callback.onError("Something Went Wrong. Please Try Again.", null)
                }
            }
        }

        override fun onFailure(call: Call<CreditCardResponse>, t: Throwable?) {
            AnalyticsLogger.logFailure(call, t)
            callback.onError(t?.message.toString(), t)
        }
    }

    private class CreditCardSaleCallback(
        private val requestBody: CreditCardRequest,
        private val callback: ResponseCallback<CreditCardResponse>
    ) : Callback<CreditCardResponse> {

        override fun onResponse(
            call: Call<CreditCardResponse>,
            response: Response<CreditCardResponse>
        ) {
            response.body()?.let(callback::onSuccess)
            // Runs before the null check, so it logs both outcomes. Gson serializes a missing body
            // as the text null.
            AnalyticsLogger.logResponse(call, Gson().toJson(response.body()))

            if (response.body() == null) {
                AnalyticsLogger.logErrorResponse(response, Gson().toJson(requestBody))
                try {
                    val errorJson: CreditCardResponse =
                        Gson().fromJson(response.errorBody()?.string()!!,
                            CreditCardResponse::class.java)
                    callback.onError(errorJson.errorMessage, null)
                } catch (e: Exception) {
                    callback.onError("Something Went Wrong. Please Try Again.", null)
                }
            }
        }

        override fun onFailure(call: Call<CreditCardResponse>, t: Throwable?) {
            AnalyticsLogger.logFailure(call, t)
            callback.onError(t?.message.toString(), t)
        }
    }

    /**
     * Enqueued by processCreditCardRequest. Its handling matches CreditCardSaleCallback, including
     * logging the response before the null check.
     */
    private class CreditCardTransactionCallback(
        private val requestBody: CreditCardRequest,
        private val callback: ResponseCallback<CreditCardResponse>
    ) : Callback<CreditCardResponse> {

        override fun onResponse(
            call: Call<CreditCardResponse>,
            response: Response<CreditCardResponse>
        ) {
            response.body()?.let(callback::onSuccess)
            AnalyticsLogger.logResponse(call, Gson().toJson(response.body()))

            if (response.body() == null) {
                AnalyticsLogger.logErrorResponse(response, Gson().toJson(requestBody))
                try {
                    val errorJson: CreditCardResponse =
                        Gson().fromJson(response.errorBody()?.string()!!,
                            CreditCardResponse::class.java)
                    callback.onError(errorJson.errorMessage, null)
                } catch (e: Exception) {
                    callback.onError("Something Went Wrong. Please Try Again.", null)
                }
            }
        }

        override fun onFailure(call: Call<CreditCardResponse>, t: Throwable?) {
            AnalyticsLogger.logFailure(call, t)
            callback.onError(t?.message.toString(), t)
        }
    }

    /**
     * Reports a missing body with no throwable. Neither the request nor a successful response is
     * logged.
     */
    private class CardBrandsCallback(
        private val callback: ResponseCallback<CardBrands>
    ) : Callback<CardBrands> {

        override fun onResponse(
            call: Call<CardBrands>,
            response: Response<CardBrands>
        ) {
            response.body()?.let(callback::onSuccess)
            if (response.body() == null) {
                callback.onError("", null)
            }
        }

        override fun onFailure(call: Call<CardBrands>, t: Throwable?) {
            AnalyticsLogger.logFailure(call, t)
            callback.onError(t?.message.toString(), t)
        }
    }

    /**
     * Shares getBrandsRetrofit with fetchDebitCreditCardInfo. Nothing is logged before enqueueing,
     * so only transport failures reach AnalyticsLogger.
     */
    fun fetchCardBrands(callback: ResponseCallback<CardBrands>) {
        val service = ClientManager.getBrandsRetrofit()
            ?.create(PaymentService::class.java)
        val call = service?.cardBrands()
        call?.enqueue(CardBrandsCallback(callback))
    }

    fun fetchDebitCreditCardInfo(
        cardInfoRequest: DebitCreditCardInfoRequest,
        callback: ResponseCallback<DebitCreditCardInfoResponse>
    ) {
        val service = ClientManager.getBrandsRetrofit()
            ?.create(PaymentService::class.java)
        val call = service?.debitCreditCardInfo(cardInfoRequest)

        // Unlike fetchCardBrands, this logs the serialized card info request before the call is
        // enqueued.
        AnalyticsLogger.logRequest(call, Gson().toJson(cardInfoRequest))
        call?.enqueue(DebitCreditCardInfoCallback(callback))
    }

    private class DebitCreditCardInfoCallback(
        private val callback: ResponseCallback<DebitCreditCardInfoResponse>
    ) : Callback<DebitCreditCardInfoResponse> {

        override fun onResponse(
            call: Call<DebitCreditCardInfoResponse>,
            response: Response<DebitCreditCardInfoResponse>
        ) {
            response.body()?.let(callback::onSuccess)
            if (response.body() == null) {
                // Any reply without a body, including a non-2xx status, is reported as invalid
                // card details, and the error body is never read.
                callback.onError("The given card details are not valid.", null)
            }
        }

        override fun onFailure(
            call: Call<DebitCreditCardInfoResponse>,
            t: Throwable?
        ) {
            AnalyticsLogger.logFailure(call, t)
            callback.onError(t?.message.toString(), t)
        }
    }

    /**
     * Enqueued by submitCreditCardOrder. It logs only when the body is missing and falls back to
     * the generic message when the error body cannot be parsed.
     */
    private class CreditCardOrderCallback(
        private val requestBody: CreditCardRequest,
        private val callback: ResponseCallback<CreditCardResponse>
    ) : Callback<CreditCardResponse> {

        override fun onResponse(
            call: Call<CreditCardResponse>,
            response: Response<CreditCardResponse>
        ) {
            response.body()?.let(callback::onSuccess)
            if (response.body() == null) {
                AnalyticsLogger.logErrorResponse(response, Gson().toJson(requestBody))
                try {
                    val errorJson: CreditCardResponse =
                        Gson().fromJson(response.errorBody()?.string()!!,
                            CreditCardResponse::class.java)
                    callback.onError(errorJson.errorMessage, null)
                } catch (e: Exception) {
                    callback.onError("Something Went Wrong. Please Try Again.", null)
                }
            }
        }

        override fun onFailure(call: Call<CreditCardResponse>, t: Throwable?) {
            AnalyticsLogger.logFailure(call, t)
            callback.onError(t?.message.toString(), t)
        }
    }

    /**
     * Enqueued by submitCreditCardCharge, with the same success, logging and error-body handling
     * as CreditCardOrderCallback.
     */
    private class CreditCardChargeCallback(
        private val requestBody: CreditCardRequest,
        private val callback: ResponseCallback<CreditCardResponse>
    ) : Callback<CreditCardResponse> {

        override fun onResponse(
            call: Call<CreditCardResponse>,
            response: Response<CreditCardResponse>
        ) {
            response.body()?.let(callback::onSuccess)
            if (response.body() == null) {
                AnalyticsLogger.logErrorResponse(response, Gson().toJson(requestBody))
                try {
                    val errorJson: CreditCardResponse =
                        Gson().fromJson(response.errorBody()?.string()!!,
                            CreditCardResponse::class.java)
                    callback.onError(errorJson.errorMessage, null)
                } catch (e: Exception) {
                    callback.onError("Something Went Wrong. Please Try Again.", null)
                }
            }
        }

        override fun onFailure(call: Call<CreditCardResponse>, t: Throwable?) {
            AnalyticsLogger.logFailure(call, t)
            callback.onError(t?.message.toString(), t)
        }
    }

    /**
     * Sends the request to orderCreditCard after logging it. The result reaches the caller only
     * through CreditCardOrderCallback.
     */
    fun submitCreditCardOrder(
        creditCardRequest: CreditCardRequest,
        callback: ResponseCallback<CreditCardResponse>
    ) {
        val service =
            ClientManager.getRetrofit()?.create(PaymentService::class.java)
        val call = service?.orderCreditCard(creditCardRequest)

        AnalyticsLogger.logRequest(call, Gson().toJson(creditCardRequest))
        call?.enqueue(CreditCardOrderCallback(creditCardRequest, callback))
    }

    /**
     * Sends the request to chargeCreditCard after logging it. A missing Retrofit instance leaves
     * the callback uncalled.
     */
    fun submitCreditCardCharge(
        creditCardRequest: CreditCardRequest,
        callback: ResponseCallback<CreditCardResponse>
    ) {
        val service =
            ClientManager.getRetrofit()?.create(PaymentService::class.java)
        val call = service?.chargeCreditCard(creditCardRequest)

        AnalyticsLogger.logRequest(call, Gson().toJson(creditCardRequest))
        call?.enqueue(CreditCardChargeCallback(creditCardRequest, callback))
    }

    /**
     * Enqueued by submitCreditCardWithAuth, with the same null-body, error-parsing and failure
     * handling as the order and charge callbacks.
     */
    private class CreditCardAuthCallback(
        private val requestBody: CreditCardRequest,
        private val callback: ResponseCallback<CreditCardResponse>
    ) : Callback<CreditCardResponse> {

        override fun onResponse(
            call: Call<CreditCardResponse>,
            response: Response<CreditCardResponse>
        ) {
            response.body()?.let(callback::onSuccess)
            if (response.body() == null) {
                AnalyticsLogger.logErrorResponse(response, Gson().toJson(requestBody))
                try {
                    val errorJson: CreditCardResponse =
                        Gson().fromJson(response.errorBody()?.string()!!,
                            CreditCardResponse::class.java)
                    callback.onError(errorJson.errorMessage, null)
                } catch (e: Exception) {
                    callback.onError("Something Went Wrong. Please Try Again.", null)
                }
            }
        }

        override fun onFailure(call: Call<CreditCardResponse>, t: Throwable?) {
            AnalyticsLogger.logFailure(call, t)
            callback.onError(t?.message.toString(), t)
        }
    }

    /**
     * Sends the request to authCreditCard after logging it. The outcome is delivered through
     * CreditCardAuthCallback.
     */
    fun submitCreditCardWithAuth(
        creditCardRequest: CreditCardRequest,
        callback: ResponseCallback<CreditCardResponse>
    ) {
        val service =
            ClientManager.getRetrofit()?.create(PaymentService::class.java)
        val call = service?.authCreditCard(creditCardRequest)
        AnalyticsLogger.logRequest(call, Gson().toJson(creditCardRequest))
        call?.enqueue(CreditCardAuthCallback(creditCardRequest, callback))
    }
}
