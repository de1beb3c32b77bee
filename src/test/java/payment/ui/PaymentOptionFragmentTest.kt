/*
 * Covers the bank list screen reached through option 0, and what its callback does when the screen
 * is gone. The first test waits for all 24 rows to load, picks row 7 and checks the submitted
 * transaction. The second test passes success and then an error straight to a CreditCardCallback
 * built for a fragment that was never attached, and passes only if neither call throws.
 */
package payment.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import checkout.dialogs.WebViewDialog
import com.bralemex.fanline11.MainActivity
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.models.CreditCardRequest
import com.sabpaisa.gateway.android.sdk.models.CreditCardResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Host
import testsupport.StandIns
import testsupport.closeBankPage
import testsupport.openOptions
import testsupport.row
import testsupport.screen

@RunWith(RobolectricTestRunner::class)
class PaymentOptionFragmentTest {
    private val servers = StandIns()
    private val host = Host(requests = servers.requests)
    private val main = host.launch(MainActivity::class.java)

    @After
    fun close() = servers.close()

    @Test
    fun rowsComeFromMerchantInitAndThePickedRowIsPaid() {
        host.openOptions(main).openPaymentOption(0)
        // Waits for exactly 24 rows, because row 7 is read right after.
        host.until { host.screen<PaymentOptionFragment>()?.view?.findViewById<RecyclerView>(Ids.payment_option_list)?.adapter?.itemCount == 24 }
        val screen = host.screen<PaymentOptionFragment>()!!.requireView()
        val list = screen.findViewById<RecyclerView>(Ids.payment_option_list)
        assertEquals("Axis Bank", list.row(7).findViewById<TextView>(Ids.bank_name).text)
        list.row(7).performClick()
        screen.findViewById<View>(Ids.proceed_button).performClick()
        host.until { host.screen<WebViewDialog>() != null }
        val txn = servers.gateway.transactions().single()
        // Row 7 is sent as paymode 3, bankId 24 and 155.00. Closing the bank page without payment
        // then ends in 903.
        assertEquals(listOf("3", "24", "155.00"), listOf(txn["paymodeId"], txn["bankId"], txn["amount"]))
        host.closeBankPage()
        host.until { "closed FinalCheckOutPageActivity result 903" in host.events }
    }

    @Test
    fun aReplyAfterTheScreenIsGoneIsDropped() {
        val gone = PaymentOptionFragment()
        // Both callbacks are given a fragment with no view or activity. Nothing is asserted
        // afterwards.
        CreditCardCallback(gone, CreditCardRequest()).onSuccess(CreditCardResponse("https://securepay.sabpaisa.in/bank"))
        CreditCardCallback(gone, CreditCardRequest()).onError("Declined", null)
    }
}
