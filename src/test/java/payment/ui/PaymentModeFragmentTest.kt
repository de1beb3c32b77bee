/*
 * Drives the cash-mode screen, which has a list of paymode tiles, a bank list that opens from the
 * bank-name field, and a Pay button. The Pay button's label, enabled state and alpha follow the
 * chosen mode and bank. Tests pick tiles and banks by row position. They then check the gateway's
 * recorded transaction, the alert for a refused amount, an empty screen when modes are removed,
 * and an answer that arrives after the screen is left. Closing the bank page without the
 * transaction being paid ends the checkout in 903.
 */
package payment.ui

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.upi.PaymentInfoFragment2
import checkout.dialogs.WebViewDialog
import com.bralemex.fanline11.MainActivity
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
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
import testsupport.leaveBeforeTheAnswer
import testsupport.alertText
import testsupport.closeBankPage
import testsupport.openOptions
import testsupport.row
import testsupport.screen

@RunWith(RobolectricTestRunner::class)
class PaymentModeFragmentTest {
    private val servers = StandIns()
    private val host = Host(requests = servers.requests)
    private val main = host.launch(MainActivity::class.java)

    @After
    fun close() = servers.close()

    private fun open(): View {
        host.openOptions(main, Ids.Q0)
        return host.await<PaymentModeFragment>().requireView()
    }

    /**
     * Reads every row's label up to the adapter's item count, so an empty adapter gives an empty
     * list.
     */
    private fun View.rows(list: Int, label: Int) = findViewById<RecyclerView>(list).let { l ->
        (0 until l.adapter!!.itemCount).map { l.row(it).findViewById<TextView>(label).text.toString() }
    }
    private fun View.tile(i: Int) = findViewById<RecyclerView>(Ids.paymode_list).row(i).performClick()
    private fun View.bank(i: Int) = findViewById<RecyclerView>(Ids.bank_list).row(i).performClick()
    private fun View.pay() = findViewById<Button>(Ids.proceed_button)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun chosenModeAndBankArePaidAndTheClosedPageEndsInTheEnquiredStatus() {
        val screen = open()
        assertEquals(listOf("CASH", "E-NEFT", "E-RTGS", "E-IMPS"), screen.rows(Ids.paymode_list, Ids.cash_mode_name))
        // Before any tile is tapped, the title shows the first mode.
        assertEquals("Cash Payment", screen.text(Ids.paymode_title))
        screen.tile(1)
        assertEquals("E-NEFT Payment", screen.text(Ids.paymode_title))
        assertEquals(listOf("State Bank of India", "HDFC Bank"), screen.rows(Ids.bank_list, Ids.bank_name))
        // Tapping the bank-name field opens the bank list.
        screen.findViewById<View>(Ids.bank_name).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(Ids.bank_list).visibility)
        screen.bank(1)
        assertEquals("HDFC Bank", screen.text(Ids.bank_name))
        // 155.00 is 150 plus this mode's 5.00 charge. The gateway receives that amount with
        // paymode 5 and bankId 52.
        assertEquals("Pay (INR 155.00)", screen.pay().text)
        screen.pay().performClick()
        host.until { host.screen<WebViewDialog>() != null }
        val txn = servers.gateway.transactions().single()
        assertEquals(listOf("5", "52", "155.00"), listOf(txn["paymodeId"], txn["bankId"], txn["amount"]))
        // Nothing was marked paid, so closing the bank page ends in 903.
        host.closeBankPage()
        host.until { "closed FinalCheckOutPageActivity result 903" in host.events }
    }

    @Test
    fun performanceFlagEligibilityAndTheGatewaysRefusal() {
        val screen = open()
        val unavailable = screen.findViewById<View>(Ids.performance_container)
        // Tile 3 with bank 1 hits the performance flag: the unavailable container shows and Pay is
        // off. Picking bank 0 clears both.
        screen.tile(3)
        screen.bank(1)
        assertEquals(View.VISIBLE, unavailable.visibility)
        assertFalse(screen.pay().isEnabled)
        screen.bank(0)
        assertEquals(View.GONE, unavailable.visibility)
        assertTrue(screen.pay().isEnabled && screen.pay().alpha == 1f)

        // Switching to another tile resets the bank field to its Select bank prompt.
        screen.tile(2)
        assertEquals("Select bank", screen.text(Ids.bank_name))
        assertFalse(screen.pay().isEnabled)
        screen.bank(0)
        // For this mode Pay stays off, at half alpha, even with a bank picked.
        assertEquals(0.5f, screen.pay().alpha)
        assertFalse(screen.pay().isEnabled)
        // performClick runs the listener even though the button is disabled, which lets the test
        // reach the gateway's refusal of 150 for this mode.
        screen.pay().performClick()
        assertEquals("Amount 150.0 is not allowed for E-RTGS", host.alertText())
    }

    @Test
    fun withoutCashModesTheScreenOpensEmpty() {
        val checkout = host.openOptions(main)
        // Paymodes 4, 5, 10 and 13 are removed from the options screen's arguments before option 4
        // is opened, which leaves the screen with no tiles.
        host.screen<PaymentInfoFragment2>()!!.requireArguments().getParcelable<PaymentDetailsModel>("client_details")!!
            .activeMapping!!.removeAll { it.paymode?.paymodeId in listOf(4, 5, 10, 13) }
        checkout.openPaymentOption(4)
        val screen = host.await<PaymentModeFragment>().requireView()
        assertEquals(listOf<String>(), screen.rows(Ids.paymode_list, Ids.cash_mode_name))
        assertFalse(screen.pay().isEnabled)
    }

    @Test
    fun anAnswerArrivingAfterTheScreenIsLeftIsDropped() {
        // The view returned by open is discarded, and the fragment is kept so that
        // leaveBeforeTheAnswer can use it.
        val fragment = open().let { host.await<PaymentModeFragment>() }
        fragment.requireView().tile(1)
        fragment.requireView().bank(1)
        fragment.requireView().pay().performClick()
        host.leaveBeforeTheAnswer(fragment, servers)
        // The late answer opens no bank page.
        assertEquals(null, host.screen<WebViewDialog>())
    }
}
