package app.payment

import callback.ResponseCallback
import com.sabpaisa.gateway.android.sdk.SabPaisaGateway
import com.sabpaisa.gateway.android.sdk.models.CreditCardRequest
import com.sabpaisa.gateway.android.sdk.models.CreditCardResponse
import com.sabpaisa.gateway.android.sdk.models.DebitCreditCardInfoRequest
import com.sabpaisa.gateway.android.sdk.models.Endpoint
import com.sabpaisa.gateway.android.sdk.models.IntentUpiRequestModel
import com.sabpaisa.gateway.android.sdk.models.MerchantInitResponse
import com.sabpaisa.gateway.android.sdk.models.PayMode
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import com.sabpaisa.gateway.android.sdk.models.VpaValidationUPiIdRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.MerchantAccount
import testsupport.Host
import testsupport.StandIns

@RunWith(RobolectricTestRunner::class)
class PaymentApiClientTest {
    /**
     * JUnit builds a fresh instance per test, so each test gets its own servers, which are closed
     * afterwards.
     */
    private val servers = StandIns()
    private val api = PaymentApiClient()
    private val results = mutableListOf<String>()

    /** Records "ok <what the answer shows>", or "error <message>" with " (thrown)" when a throwable came too. */
    private fun <T> cb(show: (T) -> Any?) = object : ResponseCallback<T> {
        override fun onSuccess(response: T) { results += "ok ${show(response)}" }
        override fun onError(message: String?, throwable: Throwable?) {
            // A null message shows as "error null", which tells it apart from an empty message
            // shown as "error ".
            results += "error $message" + if (throwable != null) " (thrown)" else ""
        }
    }

    private fun awaitAll(calls: List<() -> Unit>): List<String> {
        // Cleared so answers from an earlier batch cannot count toward this one.
        results.clear()
        calls.forEach { it() }
        // This relies on each call answering exactly once; the wait ends as soon as the count
        // equals the number of calls.
        Host().until { results.size == calls.size }
        return results.sorted()
    }

    /**
     * PayMode(3) and Endpoint(21) set only their first fields, paymodeId and bankId.
     */
    private fun netBanking(clientCode: String) = CreditCardRequest(clientId = 1042, clientTxnId = "T1", clientCode = clientCode,
        amountOrig = 100.0, payMode = PayMode(3), endPoint = Endpoint(21))

    /** Every card-path call with the request, each answer shown by [show]. */
    private fun cardCalls(request: CreditCardRequest, show: (CreditCardResponse) -> Any?) =
        listOf(api::submitCreditCardPayment, api::submitCreditCardTransaction, api::processCreditCardRequest,
            api::submitCreditCardOrder, api::submitCreditCardCharge, api::submitCreditCardWithAuth)
            .map { call -> { call(request, cb(show)) } }

    /**
     * The default gateway is restored before each test because the error test moves it.
     */
    @Before
    fun endpoints() = gatewayAt("https://securepay.sabpaisa.in")

    private fun gatewayAt(base: String) {
        // The merchant Retrofit uses the folder of this URL as its base, so sabPaisaInit?v=1
        // resolves under /SabPaisa/.
        SabPaisaGateway.initUrlSabpaisa = "$base/SabPaisa/sabPaisaInit?v=1"
        SabPaisaGateway.endPointBaseUrlSabpaisa = base
    }

    @After
    fun close() = servers.close()

    @Test
    fun everyCallReachesTheGatewayAndHandsTheAnswerOn() {
        // Filled by the success callback; the later init!! fails the test if init answered with an
        // error.
        var init: MerchantInitResponse? = null
        awaitAll(listOf({ api.initMerchant(cb { init = it }, MerchantAccount.CLIENT_CODE, MerchantAccount.TRANS_USER_PASSWORD) }))
        // The intent call needs the mapping whose paymodeId is 15 from the real init answer; first
        // throws when there is none.
        val intentMapping = init!!.activeMapping!!.first { it.paymode?.paymodeId == 15 }
        // Ten calls run together: four non-card calls plus six card calls. Each show lambda
        // reduces an answer to true, or to the brand list.
        val answers = awaitAll(listOf(
            { api.validateVpaUpiId("tok", VpaValidationUPiIdRequestBody("asha@okaxis", "UPICOLLECT01"), cb { it.valid }) },
            { api.requestIntentUpi(IntentUpiRequestModel("T2", "10"), cb { it.gpay!!.startsWith("upi://pay?") },
                PaymentDetailsModel(clientCode = MerchantAccount.CLIENT_CODE), intentMapping) },
            { api.fetchDebitCreditCardInfo(DebitCreditCardInfoRequest("4111111111"), cb { it.paymentType == "CC" }) },
            { api.fetchCardBrands(cb { it.cardBrands.map { b -> b.card_brand_code } }) }) +
            cardCalls(netBanking(MerchantAccount.CLIENT_CODE)) { it.bankUrl!!.startsWith("https://securepay.sabpaisa.in/SabPaisa/bank/SP") })
        // sortedBy is stable and puts the longer brand line after the nine "ok true" entries.
        assertEquals(List(9) { "ok true" } + "ok [VISA, MASTERCARD, RuPay, AMEX]", answers.sortedBy { it.length })
        // Compared as a set, so order and repeats are ignored; the eleven paths are init plus the
        // ten calls above.
        assertEquals(setOf("POST /SabPaisa/sabPaisaInit", "POST /SabPaisa/REST/upi/validateVpa", "POST /SabPaisa/REST/upi/intent",
            "POST /SabPaisa/REST/card/binInfo", "GET /SabPaisa/REST/card/brands", "POST /SabPaisa/REST/card/pay",
            "POST /SabPaisa/REST/card/sale", "POST /SabPaisa/REST/transaction/process", "POST /SabPaisa/REST/card/order",
            "POST /SabPaisa/REST/card/charge", "POST /SabPaisa/REST/card/auth"), servers.gateway.requests().toSet())
    }

    @Test
    fun emptyBodiesAndTransportFailuresGiveTheErrorPath() {
        val otherMerchant = netBanking("OTHER")
        // Card calls read the error body's message; the others have their own.
        assertEquals(List(3) { "error " } + "error The given card details are not valid." + List(6) { "error Unknown merchant OTHER" },
            awaitAll(cardCalls(otherMerchant) { it } + listOf(
                { api.initMerchant(cb { it }, MerchantAccount.CLIENT_CODE, "wrong") },
                { api.validateVpaUpiId(null, VpaValidationUPiIdRequestBody("asha@okaxis", "NONE"), cb { it }) },
                { api.submitIntentUpiPayment(IntentUpiRequestModel("T3", "10", clientCode = "OTHER"), cb { it }) },
                { api.fetchDebitCreditCardInfo(DebitCreditCardInfoRequest("41"), cb { it }) })))
        // An error status from the brands endpoint ends that call too.
        gatewayAt("https://securepay.sabpaisa.in/none")
        // With the base moved under /none, the brands call ends with an empty message, shown as
        // "error ".
        assertEquals(listOf("error "), awaitAll(listOf({ api.fetchCardBrands(cb { it }) })))
        // Nothing answers on port 1 here, so each call fails to connect and its callback receives
        // the throwable.
        gatewayAt("https://securepay.sabpaisa.in:1")
        val failed = awaitAll(listOf({ api.processCreditCardRequest(otherMerchant, cb { it }) }, { api.initMerchant(cb { it }, "a", "b") },
            { api.fetchCardBrands(cb { it }) }))
        // Passing failed.toString() as the message shows all three strings if the count is off.
        assertEquals(failed.toString(), 3, failed.count { it.startsWith("error Failed to connect to securepay.sabpaisa.in") && it.endsWith("(thrown)") })
    }
}
