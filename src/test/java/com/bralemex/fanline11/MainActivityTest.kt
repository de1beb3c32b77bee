/*
 * Tests of MainActivity's payment trigger and of how the outcome is reported. Payer.trigger checks
 * the input, asks the backend for a checksum and opens CheckoutPaymentInformationActivity. pay()
 * then drives a payment page to a given result code and presses the outcome dialog's button. The
 * tests check which records reach the backend's notify log and which toasts appear.
 */
package com.bralemex.fanline11

import android.content.Intent
import androidx.fragment.app.DialogFragment
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.activity.CheckoutPaymentInformationActivity
import com.sabpaisa.gateway.android.sdk.activity.FinalCheckOutPageActivity
import com.sabpaisa.gateway.android.sdk.activity.SabPaisaActivity
import com.sabpaisa.gateway.android.sdk.models.TransactionResponsesModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testsupport.Host
import testsupport.Payer
import testsupport.StandIns
import testsupport.openOptions

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val servers = StandIns()
    private val host = Host(requests = servers.requests)
    private val main = host.launch(MainActivity::class.java)

    @After
    fun close() = servers.close()

    @Test
    fun triggerPaymentAsksTheBackendAndOpensTheCheckout() {
        // trigger returns "success" even when the input is rejected locally. The rejection shows
        // only as a toast, and no checksum request is sent.
        assertEquals("success", Payer.trigger(main, mapOf("firstName" to "")))
        host.pump()
        assertEquals("First name cannot be empty", ShadowToast.getTextOfLatestToast())
        assertTrue(servers.backend.checksumRequests().isEmpty())

        assertEquals("success", Payer.trigger(main))
        host.until { host.top() is CheckoutPaymentInformationActivity }
        // Exactly one checksum request is sent, carrying user, amount and order id.
        assertEquals(listOf(mapOf("user_id" to "u1", "amount" to "150", "order_id" to "ORD1")), servers.backend.checksumRequests())
        // The app's Flutter channel received the string "usertoken" twice, decoded with
        // StringCodec.
        assertEquals(listOf("usertoken", "usertoken"), main.flutterEngine.dartExecutor.receivedMessages("test.astera.com/flutter_channel", io.flutter.plugin.common.StringCodec.INSTANCE))
    }

    @Test
    fun anotherChecksumStatusIsToasted() {
        // An empty amount makes the backend answer with another status, which is toasted, and no
        // screen opens.
        Payer.trigger(main, mapOf("amount" to ""))
        host.until { ShadowToast.getTextOfLatestToast() == "Server or JSON type issue" }
        assertTrue(host.events.none { it.startsWith("screen") })
    }

    /** Runs a payment up to a payment screen, which ends with [code]; then presses the outcome screen's button. */
    private fun pay(code: Int, status: String, button: Int) {
        val checkout = host.openOptions(main)
        // Goes straight to option 3's page instead of tapping a tile.
        checkout.openPaymentOption(3)
        host.until { host.top() is FinalCheckOutPageActivity }
        val page = host.top() as FinalCheckOutPageActivity
        val outcome = TransactionResponsesModel(clientTxnId = "ORD1", clientCode = "STDIN01", amount = "150.00",
            paidAmount = "150.00", status = status, statusCode = "0000", sabpaisaMessage = "Gateway says $status", transDate = "2026-12-13")
        // The page finishes with the given code and the prepared outcome.
        page.sendResult(page, code, Intent(), outcome)
        // The outcome dialog is found by its "outcome" tag on the checkout.
        host.until { checkout.supportFragmentManager.findFragmentByTag("outcome") != null }
        (checkout.supportFragmentManager.findFragmentByTag("outcome") as DialogFragment).requireView().findViewById<android.view.View>(button).performClick()
        host.pump()
    }

    @Test
    fun outcomeIsReportedToTheBackend() {
        pay(SabPaisaActivity.RESULT_SUCCESS, "SUCCESS", Ids.successButton)
        host.until { servers.backend.notifyRecords().isNotEmpty() }
        val sent = servers.backend.notifyRecords().single()
        assertEquals("SUCCESS", sent["status"])
        assertEquals("150.00", sent["amount"])
        // The record id differs from the clientTxnId "ORD1" by the "_1" suffix.
        assertEquals("ORD1_1", sent["transaction_id"])
        // The record must have exactly these keys, no more and no fewer.
        assertEquals(setOf("user_id", "amount", "transaction_id", "amountType", "bankErrorCode", "bankName", "bankTxnId", "challanNumber",
            "clientCode", "clientTxnId", "paidAmount", "payerEmail", "payerMobile", "payerName", "paymentMode", "sabpaisaErrorCode",
            "sabpaisaTxnId", "status", "statusCode", "transDate"), sent.keys)
        host.until { ShadowToast.getTextOfLatestToast() == "Payment SUCCESS recorded for ORD1_1" }
    }

    @Test
    fun failureIsReportedButOtherSuccessStatusIsOnlyShown() {
        pay(SabPaisaActivity.RESULT_FAILURE, "FAILED", Ids.failureButton)
        host.until { ShadowToast.getTextOfLatestToast() == "Payment FAILED recorded for ORD1_1" }

        // A SUCCESS code whose status is PENDING only shows the gateway's message; the single
        // record is still the earlier FAILED one.
        pay(SabPaisaActivity.RESULT_SUCCESS, "PENDING", Ids.successButton)
        assertEquals("Gateway says PENDING", ShadowToast.getTextOfLatestToast())
        assertEquals(1, servers.backend.notifyRecords().size)
    }
}
