/*
 * Drives the pay-mode grid screen, opened from the options screen with an amount. It checks the
 * Pay label, the transaction the gateway receives, and the alert shown when submitting fails. open
 * passes the amount to openOptions along with Ids.S0 and returns the grid fragment's view. grid
 * and pay find the list and the button inside that view.
 */
package payment.ui

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import checkout.dialogs.WebViewDialog
import com.bralemex.fanline11.MainActivity
import com.sabpaisa.gateway.android.sdk.Ids
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Host
import testsupport.await
import testsupport.StandIns
import testsupport.alertText
import testsupport.closeBankPage
import testsupport.openOptions
import testsupport.row
import testsupport.screen

@RunWith(RobolectricTestRunner::class)
class PayModeGridFragmentTest {
    private val servers = StandIns()
    private val host = Host(requests = servers.requests)
    private val main = host.launch(MainActivity::class.java)

    @After
    fun close() = servers.close()

    private fun open(amount: String = "150"): View {
        host.openOptions(main, Ids.S0, mapOf("amount" to amount))
        return host.await<PayModeGridFragment>().requireView()
    }

    private fun View.grid() = findViewById<RecyclerView>(Ids.pay_mode_grid)
    private fun View.pay() = findViewById<Button>(Ids.proceed_button)

    @Test
    fun pickedWalletIsPaidAndTheClosedPageEndsInTheEnquiredStatus() {
        val screen = open()
        // The names of the first four rows are read in order, and one label holds a line break.
        assertEquals(listOf("Paytm", "PhonePe", "Mobikwik", "Amazon\nPay"),
            (0..3).map { screen.grid().row(it).findViewById<TextView>(Ids.wallet_name).text.toString() })
        // Clicking row 1 after row 0 leaves row 1 picked. The label and the transaction follow it:
        // 150 plus 1.50, with bankId 72.
        screen.grid().row(0).performClick()
        screen.grid().row(1).performClick()
        assertEquals("Pay (INR 151.50)", screen.pay().text)
        screen.pay().performClick()
        host.until { host.screen<WebViewDialog>() != null }
        val txn = servers.gateway.transactions().single()
        assertEquals(listOf("7", "72", "151.50"), listOf(txn["paymodeId"], txn["bankId"], txn["amount"]))
        // With the transaction marked paid, closing the bank page ends the activity with result
        // 902.
        servers.gateway.markPaid(txn["clientTxnId"])
        host.closeBankPage()
        host.until { "closed FinalCheckOutPageActivity result 902" in host.events }
    }

    @Test
    fun aWalletOutsideItsFeeSlabsCannotBePaid() {
        // At 20000, row 0 has no matching fee slab, so Pay stays off and nothing follows the space
        // in its label.
        val screen = open("20000")
        screen.grid().row(0).performClick()
        assertFalse(screen.pay().isEnabled)
        assertEquals("Pay ", screen.pay().text)
    }

    @Test
    fun aFailedSubmitShowsTheMessageInAnAlert() {
        val screen = open()
        screen.grid().row(2).performClick()
        assertTrue(screen.pay().isEnabled)
        // With the gateway stopped, the submit fails, and the alert text names the gateway's host.
        servers.gateway.stop()
        screen.pay().performClick()
        assertTrue(host.alertText().contains("securepay.sabpaisa.in"))
    }
}
