/*
 * Tests of BankSearchFragment, the bank search and pick screen. open() taps the given tile on the
 * options screen and waits for the fragment. The View extensions type a filter, read the rows,
 * pick a row and find the proceed button. The tests cover filtering, list height, picking, the
 * submit that opens the bank page, a failed submit, and an answer that arrives after the screen
 * has been left.
 */
package payment.ui

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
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
import testsupport.leaveBeforeTheAnswer
import testsupport.alertText
import testsupport.closeBankPage
import testsupport.openOptions
import testsupport.row
import testsupport.screen

@RunWith(RobolectricTestRunner::class)
class BankSearchFragmentTest {
    private val servers = StandIns()
    private val host = Host(requests = servers.requests)
    private val main = host.launch(MainActivity::class.java)

    @After
    fun close() = servers.close()

    private fun open(): View {
        host.openOptions(main, Ids.O0)
        return host.await<BankSearchFragment>().requireView()
    }

    private fun View.search(text: String) = findViewById<EditText>(Ids.search_input).setText(text)
    private fun View.list() = findViewById<RecyclerView>(Ids.bank_list)
    /**
     * Reads the name shown in every row the adapter currently holds.
     */
    private fun View.banks() = (0 until list().adapter!!.itemCount).map { list().row(it).findViewById<TextView>(Ids.bank_name).text.toString() }
    /**
     * Indexes of the rows whose radio button is checked.
     */
    private fun View.checked() = (0 until list().adapter!!.itemCount).filter { list().row(it).findViewById<RadioButton>(Ids.radio_selection).isChecked }
    private fun View.pick(i: Int) = list().row(i).performClick()
    private fun View.proceed() = findViewById<Button>(Ids.proceed_button)

    @Test
    fun pickedBankIsPaidAndTheClosedPageEndsInTheEnquiredStatus() {
        val screen = open()
        screen.search("hdfc")
        screen.pick(0)
        assertTrue(screen.proceed().isEnabled)
        screen.proceed().performClick()
        host.until { host.screen<WebViewDialog>() != null }
        val txn = servers.gateway.transactions().single()
        // The submitted transaction carries paymode "3", bank "22" and amount "155.00", while the
        // options screen showed 150.
        assertEquals(listOf("3", "22", "155.00"), listOf(txn["paymodeId"], txn["bankId"], txn["amount"]))
        servers.gateway.markPaid(txn["clientTxnId"])
        // After the transaction is marked paid, closing the bank page ends with result 902.
        host.closeBankPage()
        host.until { "closed FinalCheckOutPageActivity result 902" in host.events }
    }

    @Test
    fun filterPickAndClear() {
        val screen = open()
        val row = screen.resources.getDimension(com.sabpaisa.gateway.android.sdk.Dimens.itemHeight).toInt()
        // Typing and clearing a filter brings back the full list of 5 banks.
        screen.search("x")
        screen.search("")
        assertEquals(5, screen.banks().size)
        // With 5 banks the list is only 4 rows high.
        assertEquals(4 * row, screen.list().layoutParams.height)
        screen.search("HdFc")
        // Matching ignores case: "HdFc" finds only HDFC Bank, and the list shrinks to one row.
        assertEquals(listOf("HDFC Bank"), screen.banks())
        assertEquals(row, screen.list().layoutParams.height)
        screen.search("zzz")
        // With no match the list is hidden.
        assertEquals(View.GONE, screen.list().visibility)

        screen.search("")
        // Picking a row puts the bank's name into the search field, hides the list and puts the
        // amount on the button.
        screen.pick(1)
        assertEquals("HDFC Bank", screen.findViewById<EditText>(Ids.search_input).text.toString())
        assertEquals(View.GONE, screen.list().visibility)
        assertEquals("Pay (INR 155.00)", screen.proceed().text)
        // Clear empties the field, shows the list again and disables proceed.
        screen.findViewById<View>(Ids.clear_button).performClick()
        assertEquals("", screen.findViewById<EditText>(Ids.search_input).text.toString())
        assertEquals(View.VISIBLE, screen.list().visibility)
        assertFalse(screen.proceed().isEnabled)
        screen.pick(3)
        screen.search("")
        // After the filter is cleared only the picked row is checked.
        assertEquals(listOf(3), screen.checked())
    }

    @Test
    fun aFailedSubmitShowsTheMessageInAnAlert() {
        val screen = open()
        screen.search("")
        screen.pick(0)
        // With the gateway stopped the submit fails, and the alert's message names the gateway
        // host.
        servers.gateway.stop()
        screen.proceed().performClick()
        val text = host.alertText()
        assertTrue(text, text.contains("securepay.sabpaisa.in"))
    }

    @Test
    fun anAnswerArrivingAfterTheScreenIsLeftIsDropped() {
        // Keeps the fragment itself, so its view can still be reached while the screen is being
        // left.
        val fragment = open().let { host.await<BankSearchFragment>() }
        fragment.requireView().search("")
        fragment.requireView().pick(0)
        fragment.requireView().proceed().performClick()
        // The screen is left before the submit's answer comes, so no bank page may open.
        host.leaveBeforeTheAnswer(fragment, servers)
        assertEquals(null, host.screen<WebViewDialog>())
    }
}
