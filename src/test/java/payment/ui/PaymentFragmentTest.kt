/*
 * Drives the VPA payment form. Typing triggers a delayed validation request, Pay opens only after
 * the gateway accepts the VPA, and paying opens a wait dialog whose button ends the checkout. type
 * rests the input past the check's delay, and validations counts validateVpa requests. Each test
 * compares that count with what the form shows. Tests also cover a refusal from the gateway and
 * leaving the screen before the check runs.
 */
package payment.ui

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import checkout.dialogs.LottieLoadingDialog
import checkout.dialogs.MessageDialogFragment
import checkout.dialogs.PaymentProgressDialogFragment
import com.bralemex.fanline11.MainActivity
import com.sabpaisa.gateway.android.sdk.Ids
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import testsupport.Host
import testsupport.await
import testsupport.StandIns
import testsupport.confirmLeaving
import testsupport.openOptions
import testsupport.screen
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PaymentFragmentTest {
    private val servers = StandIns()
    private val host = Host(requests = servers.requests)
    private val main = host.launch(MainActivity::class.java)

    @After
    fun close() = servers.close()

    private fun open(): View {
        host.openOptions(main, Ids.y1)
        return host.await<PaymentFragment>().requireView()
    }

    /** Types [vpa] and leaves it resting past the check's delay (wall clock, then looper clock). */
    private fun View.type(vpa: String) {
        findViewById<EditText>(Ids.vpaInput).setText(vpa)
        host.pump(600)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    private val View.pay get() = findViewById<Button>(Ids.payButton)
    /**
     * Counted by path suffix, so validation requests from typing and from paying are both
     * included.
     */
    private fun validations() = servers.gateway.requests().count { it.endsWith("/upi/validateVpa") }

    @Test
    fun verifiedVpaIsSentAndTheCollectWaitEndsInTheEnquiredStatus() {
        val form = open()
        form.type("asha@okaxis")
        // Pay is enabled only once the validation reply has arrived, hence the wait.
        host.until { form.pay.isEnabled }
        assertEquals("Pay (INR 150.00)", form.pay.text)
        form.pay.performClick()
        host.until { host.screen<PaymentProgressDialogFragment>() != null }
        // Two validation requests have been made by the time the wait dialog shows, one more than
        // typing alone produces in the next test.
        assertEquals(2, validations())
        val txn = servers.gateway.transactions().single()
        // The VPA is sent in udf1, and the amount is the plain 150.00 with no fee.
        assertEquals(listOf("6", "asha@okaxis", "150.00"), listOf(txn["paymodeId"], txn["udf1"], txn["amount"]))
        val wait = host.screen<PaymentProgressDialogFragment>()!!.requireView()
        assertEquals("150.00", wait.findViewById<TextView>(Ids.amountText).text.toString())
        servers.gateway.markPaid(txn["clientTxnId"])
        // With the transaction marked paid, the wait dialog's primary button ends the activity
        // with result 902.
        wait.findViewById<View>(Ids.primaryButton).performClick()
        host.until { "closed FinalCheckOutPageActivity result 902" in host.events }
    }

    @Test
    fun payOpensOnlyForAWellFormedVpaTheGatewayKnows() {
        val form = open()
        // None of these three strings is name@handle with a name longer than one letter: one has
        // no @, one has a one-letter name, one has two @. So none of them sends a validation
        // request.
        for (vpa in listOf("asha", "a@okaxis", "asha@okaxis@x")) {
            form.type(vpa)
            assertFalse(vpa, form.pay.isEnabled)
        }
        assertEquals(0, validations())
        // This VPA is well formed but unknown to the gateway: one request is made, and Pay stays
        // off.
        form.type("asha@nobank")
        host.until { validations() == 1 }
        host.pump()
        assertFalse(form.pay.isEnabled)
        // Collects the texts of whichever indicators are visible, so each assertion also checks
        // that exactly one message is shown.
        val shown = { listOf(Ids.validIndicator, Ids.invalidIndicator).map { form.findViewById<TextView>(it) }.filter { it.visibility == View.VISIBLE }.map { it.text.toString() } }
        assertEquals(listOf("Enter your UPI ID"), shown())
        form.type("asha@okaxis")
        host.until { form.pay.isEnabled }
        assertEquals(listOf("UPI ID verified"), shown())
        assertEquals(View.VISIBLE, form.findViewById<View>(Ids.validIcon).visibility)
    }

    @Test
    fun theGatewaysRefusalShowsInAnAlert() {
        val form = open()
        // Opening the form already creates the transaction, which lets the test mark it paid
        // before Pay is pressed.
        host.until { servers.gateway.transactions().isNotEmpty() }
        val txnId = servers.gateway.transactions().single()["clientTxnId"]
        servers.gateway.markPaid(txnId)
        form.type("asha@okaxis")
        host.until { form.pay.isEnabled }
        form.pay.performClick()
        host.until { host.screen<MessageDialogFragment>() != null }
        // The refusal text from the gateway names the transaction and appears in the message
        // dialog. After the next pump, no loading dialog remains.
        assertEquals("Transaction $txnId is already paid",
            host.screen<MessageDialogFragment>()!!.requireView().findViewById<TextView>(Ids.messageText).text.toString())
        host.pump()
        assertNull(host.screen<LottieLoadingDialog>())
    }

    @Test
    fun leavingBeforeTheCheckIsDueCancelsIt() {
        val form = open()
        // The VPA is set without resting, so the check is still pending when Cancel is pressed and
        // leaving is confirmed.
        form.findViewById<EditText>(Ids.vpaInput).setText("asha@okaxis")
        form.findViewById<View>(Ids.cancelButton).performClick()
        host.confirmLeaving()
        host.pump(600)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(0, validations())
    }
}
