/*
 * Robolectric tests of the second checkout options screen (PaymentInfoFragment2): its tiles, the
 * donation toggles and the UPI intent panel. StandIns runs the fake servers, and Host is built on
 * their request log and launches MainActivity. Each test opens the options with openOptions, taps
 * views, and then reads the top activity, the fragments it holds, host.events and the gateway's
 * request log. close() shuts the servers after every test.
 */
package app.upi

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import checkout.dialogs.ConfirmSelectionDialog
import checkout.dialogs.DismissDialog
import com.bralemex.fanline11.MainActivity
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.activity.CheckoutPaymentInformationActivity
import com.sabpaisa.gateway.android.sdk.activity.FinalCheckOutPageActivity
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import payment.ui.UpiAppFragment
import testsupport.Host
import testsupport.await
import testsupport.Payer
import testsupport.StandIns
import testsupport.openOptions
import testsupport.row
import testsupport.screen
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PaymentInfoFragment2Test {
    /**
     * These are instance fields, so every test gets its own servers, host and freshly launched
     * MainActivity.
     */
    private val servers = StandIns()
    private val host = Host(requests = servers.requests)
    private val main = host.launch(MainActivity::class.java)

    @After
    fun close() = servers.close()

    /**
     * Fails with a NullPointerException when PaymentInfoFragment2 is not the current screen. The
     * helpers below look the view up again on each call, so they never hold a view from an earlier
     * screen.
     */
    private fun options(): View = host.screen<PaymentInfoFragment2>()!!.requireView()

    /**
     * Tapping the same row twice takes the donation off again: row 1 moves the header from INR
     * 150.00 to INR 175.00, and back to INR 150.00 on the second tap.
     */
    private fun donate(row: Int) = options().findViewById<RecyclerView>(Ids.c0).row(row).findViewById<View>(Ids.donation_toggle_image).performClick()

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
     */
    private fun shown(id: Int) = options().findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun eachTileOpensItsPaymentScreen() {
        val checkout = host.openOptions(main)
        val opened = mutableListOf<String>()
        // Each pair is a tile and the payment_option code its page must receive. The null pair has
        // no tile, so it calls openPaymentOption(0) directly.
        for ((tile, code) in listOf(Ids.m0 to 2, Ids.y1 to 6, Ids.U0 to 8, Ids.O0 to 3, Ids.S0 to 7, Ids.Q0 to 4, null to 0)) {
            if (tile != null) options().findViewById<View>(tile).performClick() else checkout.openPaymentOption(code)
            // The page's intent is read only after it has come to the top.
            host.until { host.top() is FinalCheckOutPageActivity }
            val page = host.top() as FinalCheckOutPageActivity
            assertEquals(code, page.intent.getIntExtra("payment_option", -1))
            assertTrue(page.intent.hasExtra("client_details"))
            val fm = page.supportFragmentManager
            // Fragment class names from the content frame and, when present, the extra frame,
            // joined with "+"; for example "PaymentFragment+UpiAppFragment".
            opened += listOfNotNull(fm.findFragmentById(Ids.final_content_frame), fm.findFragmentById(Ids.final_extra_frame)).joinToString("+") { it.javaClass.simpleName }
            @Suppress("DEPRECATION") page.onBackPressed()
            // Backing out raises a ConfirmSelectionDialog, and confirming it is what returns to
            // the checkout. The loop waits for that, so every tile is tapped on the same checkout.
            host.await<ConfirmSelectionDialog>().requireView().findViewById<View>(Ids.confirm_button).performClick()
            host.until { host.top() === checkout }
        }
        // The entries follow the loop's order, one per pair.
        assertEquals(listOf("CardEntryFragment", "PaymentFragment+UpiAppFragment", "QrPaymentFragment", "BankSearchFragment",
            "PayModeGridFragment", "PaymentModeFragment", "PaymentOptionFragment"), opened)
    }

    /** Donations change the total; uncovered fee slabs and performance flags keep a tile (or the UPI panel) from opening. */
    @Test
    fun donationsSlabsAndPerformanceFlag() {
        val checkout = host.openOptions(main)
        val header = checkout.findViewById<TextView>(Ids.checkout_amount)
        donate(1)
        // The header and the donation line both change after one tap.
        assertEquals(listOf("INR 175.00", "Donation: INR 25.00"), listOf(header.text.toString(), options().findViewById<TextView>(Ids.i).text.toString()))
        donate(1)
        assertEquals(listOf("INR 150.00", false), listOf(header.text.toString(), shown(Ids.i)))

        // Closes the current screen and starts a new payment with the amount overridden, so the
        // second half runs on a fresh PaymentInfoFragment.
        host.top()!!.finish()
        Payer.trigger(main, mapOf("amount" to "150000"))
        host.until { host.screen<PaymentInfoFragment>() != null }
        // The merchant's wallets are under maintenance.
        host.screen<PaymentInfoFragment>()!!.requireArguments().getParcelable<PaymentDetailsModel>("client_details")!!.activeMapping!!
            .replaceAll { if (it.paymode?.paymodeId == 7) it.copy(paymode = it.paymode!!.copy(performanceFlag = true)) else it }
        // Pay leads on to PaymentInfoFragment2, which is awaited before its tiles are checked.
        host.screen<PaymentInfoFragment>()!!.requireView().findViewById<View>(Ids.pay_button).performClick()
        host.until { host.screen<PaymentInfoFragment2>() != null }
        // After paymode 7 has been flagged, a child view inside this tile must be visible.
        assertEquals(View.VISIBLE, options().findViewById<View>(Ids.S0).findViewById<View>(Ids.f1).visibility)
        // Of these four tiles, each of the first three must raise exactly one DismissDialog, which
        // is dismissed before the next tap; the last must raise none.
        for (tile in listOf(Ids.y1, Ids.U0, Ids.Q1, Ids.S0)) {
            options().findViewById<View>(tile).performClick()
            host.pump()
            val alert = (host.top() as CheckoutPaymentInformationActivity).supportFragmentManager.fragments.filterIsInstance<DismissDialog>().singleOrNull()
            assertEquals(tile != Ids.S0, alert != null)
            alert?.requireView()?.findViewById<View>(Ids.dismiss_button)?.performClick()
        }
        host.pump()
        // No alert may be left open and no "screen Final" event may have been logged, so none of
        // the taps reached a payment page.
        assertTrue((host.top() as CheckoutPaymentInformationActivity).supportFragmentManager.fragments.none { it is DismissDialog } && host.events.none { it.startsWith("screen Final") })
        // No UPI intent request went out either.
        assertTrue(servers.gateway.requests().none { it.endsWith("/upi/intent") })
    }

    /** Paymode 15: the panel asks for an intent once per total and shows the apps it offers. */
    @Test
    fun upiIntentPanelCachesByTotal() {
        host.openOptions(main)
        // Counts only this exact POST in the gateway log; the caching checks rest on it.
        val intents = { servers.gateway.requests().count { it == "POST /SabPaisa/REST/upi/intent" } }
        // Every tap is followed by a pump, one second of main-looper time and another pump, so
        // delayed work started by the panel has run before anything is asserted.
        val tapPanel = {
            options().findViewById<View>(Ids.Q1).performClick()
            host.pump()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            host.pump()
        }
        tapPanel()
        assertEquals(1, intents())
        // On the first opening all six views are visible.
        assertEquals(listOf(true, true, true, true, true, true), listOf(Ids.b, Ids.s0, Ids.k1, Ids.d1, Ids.m, Ids.Z).map(::shown))
        // The second tap closes the panel; the third reopens it without a new intent, because the
        // total is still 150.
        tapPanel()
        assertEquals(false, shown(Ids.b))
        tapPanel()
        assertEquals(listOf(1, true), listOf(intents(), shown(Ids.b)))
        // Row 0 adds 10, so the total becomes 160, and changing the total closes the panel.
        donate(0)
        assertEquals(false, shown(Ids.b))
        // There is no answer cached for 160 yet, so the intent count rises to 2.
        tapPanel()
        assertEquals(listOf(2, true), listOf(intents(), shown(Ids.b)))
        // The map is static state on UpiAppFragment, keyed by total, and it keeps both answers.
        assertEquals(setOf(150.0, 160.0), UpiAppFragment.upiResponseMap.keys)
        // Only one gateway transaction exists, and it was made at the new total.
        assertEquals("160.00", servers.gateway.transactions().single()["amount"])
        // Leaving the screen before the next answer is handled drops that answer.
        donate(1)
        // With row 1 also donated the total changes again, so this tap sends a third intent. The
        // activity is finished before the answer is handled, and the test then checks only the
        // count.
        options().findViewById<View>(Ids.Q1).performClick()
        host.top()!!.finish()
        host.pump(1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(3, intents())
    }
}
