/*
 * Drives the card entry screen from the options screen, through the card number lookup, to the
 * bank page, and checks what the gateway receives. Each test opens the screen with openCardScreen
 * and types a number through lookup so that the debounced request runs. It then completes the form
 * with fill and taps Pay. The gateway's recorded requests and transactions are read back to check
 * the paymode, the masked number and the amount. The gateway, host and activity are per-test
 * fields, and the gateway is closed after every test.
 */
package payment.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import checkout.dialogs.CardSelectionDialog
import com.bralemex.fanline11.MainActivity
import com.sabpaisa.gateway.android.sdk.Colors
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.activity.FinalCheckOutPageActivity
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.Host
import testsupport.await
import testsupport.alertText
import testsupport.StandIns
import testsupport.confirmLeaving
import testsupport.openOptions
import testsupport.row
import testsupport.screen
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CardEntryFragmentTest {
    /**
     * Built before host, because host is given this object's request source.
     */
    private val servers = StandIns()
    private val host = Host(requests = servers.requests)
    /**
     * JUnit builds a new test object for each test, so each test gets its own launched activity
     * and its own gateway.
     */
    private val main = host.launch(MainActivity::class.java)

    @After
    fun close() = servers.close()

    /** Options screen → card tile → card screen with the brands loaded. */
    private fun openCardScreen(): CardEntryFragment {
        // Ids.m0 is passed to openOptions to reach the card tile. The wait also requires
        // FinalCheckOutPageActivity.cardTypes to be non-empty before the fragment is returned.
        host.openOptions(main, Ids.m0)
        host.until { host.screen<CardEntryFragment>() != null && FinalCheckOutPageActivity.cardTypes.isNotEmpty() }
        // The lookup's debounce compares wall-clock time; under the test clock a short delay keeps it passable.
        return host.screen<CardEntryFragment>()!!.also { it.retryDelayMillis = 600 }
    }

    /**
     * Both helpers search the fragment's current view, so they throw once that view is gone.
     */
    private fun CardEntryFragment.field(id: Int): TextView = requireView().findViewById(id)
    private fun CardEntryFragment.viewOf(id: Int): View = requireView().findViewById(id)

    /** Types the form (the CVV last, as its watcher revalidates) and tells whether Pay is enabled. */
    private fun CardEntryFragment.fill(number: String?, holder: String = "Asha Rao", expiry: String = "1299", cvv: String = "123"): Boolean {
        // A null number leaves the digits already typed in place, which lets a test keep the
        // number chosen by an earlier lookup.
        number?.let { field(Ids.cardNumber).text = it }
        field(Ids.cardHolderName).text = holder
        field(Ids.expiryDate).text = expiry
        field(Ids.cvv).text = cvv
        // Read right after the last write with no pump, so it shows only what the text watchers
        // settled synchronously.
        return field(Ids.payButton).isEnabled
    }

    private fun CardEntryFragment.pay() {
        // performClick would run the listener even on a disabled button, so the assertion stops a
        // test from paying through a form the screen has refused.
        assertTrue(field(Ids.payButton).isEnabled)
        field(Ids.payButton).performClick()
    }

    /** Types [number] and lets the debounced lookup run. */
    private fun lookup(card: CardEntryFragment, number: String) {
        // The count is taken before typing so that the wait below can tell this lookup's request
        // apart from earlier ones to the same gateway.
        val asked = lookups()
        card.field(Ids.cardNumber).text = number
        // The 150 ms pump and then 600 ms on the looper cover the 600 ms delay set in
        // openCardScreen, after which the request is expected.
        host.pump(150)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        host.until { lookups() > asked }
        // This last pump lets the reply reach the views before the caller asserts on them.
        host.pump()
    }

    /**
     * Lookups are counted as recorded gateway requests whose path ends in binInfo.
     */
    private fun lookups() = servers.gateway.requests().count { it.endsWith("binInfo") }

    /**
     * Waits for the host's event log to name the bank page dialog.
     */
    private fun bankPageShown() = host.until { host.events.any { it == "dialog WebViewDialog" } }

    /** In the card-type dialog: credit, the first brand, Pay Now. */
    private fun chooseCreditByHand() {
        // await returns the dialog once it is shown. Its view is read once and reused for all
        // three taps.
        val dialog = host.await<CardSelectionDialog>().requireView()
        dialog.findViewById<View>(Ids.credit_card_option).performClick()
        dialog.findViewById<RecyclerView>(Ids.recycler_view).row(0).performClick()
        dialog.findViewById<View>(Ids.pay_now).performClick()
        // Waiting for the dialog to close makes sure the next step acts on the card screen.
        host.until { host.screen<CardSelectionDialog>() == null }
    }

    /**
     * Resolves a colour resource in the fragment's context so that it can be compared with a
     * TextView's currentTextColor.
     */
    private fun CardEntryFragment.color(id: Int) = ContextCompat.getColor(requireContext(), id)

    @Test
    fun cardPaymentFromTheOptionsScreenOpensTheBankPage() {
        val card = openCardScreen()
        lookup(card, "4111111111111111")
        assertTrue(card.fill(null))
        card.pay()
        bankPageShown()
        // single() also fails the test unless exactly one transaction was created.
        val txn = servers.gateway.transactions().single()
        // Sixteen digits are sent as twelve stars and the last four. The amount is 150.00 plus the
        // 2.70 credit fee, 152.70, the same figure the lookup test reads on screen.
        assertEquals(listOf("2", "************1111", "Asha Rao", "152.70"),
            listOf(txn["paymodeId"], txn["cardNumber"], txn["payerName"], txn["amount"]))
    }

    @Test
    fun formRulesAndHelp() {
        val card = openCardScreen()
        // Twenty digits are typed, but only the first sixteen stay, shown in groups of four. The
        // expiry 1299 is shown as 12/99.
        assertTrue(card.fill("41111111111111119999"))
        assertEquals("4111 1111 1111 1111", card.field(Ids.cardNumber).text.toString())
        assertEquals("12/99", card.field(Ids.expiryDate).text.toString())
        // Each call below changes one field of an otherwise valid form and expects Pay off:
        // fifteen digits for this number, expiry 01/20, a three-digit expiry, a two-digit CVV, and
        // a holder name that trims to one letter. Two letters pass.
        assertFalse(card.fill("411111111111111"))
        assertFalse(card.fill("4111111111111111", expiry = "0120"))
        assertFalse(card.fill(null, expiry = "129"))
        assertFalse(card.fill(null, cvv = "12"))
        assertFalse(card.fill(null, holder = " A "))
        assertTrue(card.fill(null, holder = "Al"))

        val holder = card.field(Ids.cardHolderName) as android.widget.EditText
        holder.setText("")
        "  Asha   Rao".forEach { holder.text.insert(holder.selectionEnd, it.toString()) }
        assertEquals("Asha Rao", holder.text.toString())
        // Setting the whole text at once is normalised the same way.
        holder.setText("  Asha  Rao")
        assertEquals("Asha Rao", holder.text.toString())

        // The help icon opens the centred dismiss dialog, which is recognised by its entry in the
        // host's event log.
        card.viewOf(Ids.helpIcon).performClick()
        host.until { "dialog CenteredDismissDialog" in host.events }
    }

    @Test
    fun lookupPicksTabPaymodeAndLogoOrRefusesTheCard() {
        val card = openCardScreen()
        // The mapping list comes from the fragment's own arguments and is edited in place. Paymode
        // 12 is removed, 14 is made inactive and 1 gets its performance flag. The debit and
        // refusal steps below depend on these edits.
        val mappings = card.requireArguments().getParcelable<PaymentDetailsModel>("client_details")!!.activeMapping!!
        mappings.removeAll { it.paymode?.paymodeId == 12 }
        mappings.replaceAll {
            when (it.paymode?.paymodeId) {
                14 -> it.copy(paymode = it.paymode!!.copy(active = false))
                1 -> it.copy(paymode = it.paymode!!.copy(performanceFlag = true))
                else -> it
            }
        }
        // The amount, fee included, is read from the activity's view, not from the fragment.
        val amount = (card.requireActivity() as FinalCheckOutPageActivity).amountTextView!!
        val error = card.field(Ids.errorText)

        // Five digits are too few for a lookup: even after the full delay has passed, no binInfo
        // request is made.
        card.field(Ids.cardNumber).text = "41111"
        host.pump(150)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        host.pump()
        assertEquals(0, lookups())

        // Credit (paymode 2, fee forwarded): credit tab, logo, fee in the amount.
        lookup(card, "4111111111111112")
        assertEquals(View.VISIBLE, card.viewOf(Ids.cardBrandLogo).visibility)
        assertEquals(card.color(Colors.tabTextSelected), card.field(Ids.creditTabLabel).currentTextColor)
        assertEquals(card.color(Colors.tabTextUnselected), card.field(Ids.debitTabLabel).currentTextColor)
        // 152.70 here against 150.00 for the debit number below shows that the fee follows the
        // credit paymode.
        assertEquals("152.70", amount.text.toString())
        assertTrue(card.fill(null))

        // Debit (paymode 1) with its performance flag up: debit tab, and the form can't be paid.
        lookup(card, "4000180000000002")
        assertEquals(card.color(Colors.tabTextSelected), card.field(Ids.debitTabLabel).currentTextColor)
        assertEquals(card.color(Colors.tabTextUnselected), card.field(Ids.creditTabLabel).currentTextColor)
        assertEquals("150.00", amount.text.toString())
        // An otherwise valid form stays unpayable because of the flag set on paymode 1 above.
        assertFalse(card.fill(null))
        assertEquals(View.VISIBLE, card.viewOf(Ids.performanceLayout).visibility)

        // These two numbers produce refusal messages in place of a tab. The second message
        // replaces the first in the same error view, and Pay stays off.
        lookup(card, "6073840000000000")
        assertEquals("We cannot process Rupay Debit Card.", error.text.toString())
        lookup(card, "6521500000000000")
        assertEquals("We cannot process Rupay Credit Card.", error.text.toString())
        assertEquals(View.VISIBLE, error.visibility)
        assertFalse(card.fill(null))

        // Back to the credit card, which fails the gateway's number check: its message is shown.
        lookup(card, "4111111111111112")
        // A successful lookup hides the error view again.
        assertEquals(View.GONE, error.visibility)
        // The result of fill is not asserted, because pay() checks that Pay is enabled.
        card.fill(null)
        card.pay()
        assertEquals("Invalid card number", host.alertText())
        // A refusal from the gateway creates no transaction.
        assertTrue(servers.gateway.transactions().isEmpty())
    }

    @Test
    fun unknownCardIsTypedByHandThenPaid() {
        val card = openCardScreen()
        // This number comes back with no brand, so no logo is shown and no tab is selected.
        lookup(card, "4000056655665556")
        assertEquals(View.GONE, card.viewOf(Ids.cardBrandLogo).visibility)
        assertTrue(card.fill(null))
        // With no card type known, this first Pay leads to the card-type dialog.
        card.pay()
        chooseCreditByHand()
        assertEquals(View.VISIBLE, card.viewOf(Ids.cardBrandLogo).visibility)
        assertEquals(card.color(Colors.tabTextSelected), card.field(Ids.creditTabLabel).currentTextColor)

        // The second Pay submits with the hand-picked credit type, so the transaction has paymode
        // 2 and the fee: 152.70.
        card.pay()
        bankPageShown()
        val txn = servers.gateway.transactions().single()
        assertEquals(listOf("2", "************5556", "152.70"), listOf(txn["paymodeId"], txn["cardNumber"], txn["amount"]))
    }

    @Test
    fun aNumberEditedAfterTheTypeWasChosenByHandIsLookedUpAgain() {
        val card = openCardScreen()
        lookup(card, "4000056655665556")
        assertTrue(card.fill(null))
        card.pay()
        chooseCreditByHand()
        // Retyping runs a fresh lookup, and its debit result replaces the credit choice made by
        // hand: paymode 1, no fee, 150.00.
        lookup(card, "4000180000000002")
        assertTrue(card.fill(null))
        card.pay()
        bankPageShown()
        val txn = servers.gateway.transactions().single()
        assertEquals(listOf("1", "************0002", "150.00"), listOf(txn["paymodeId"], txn["cardNumber"], txn["amount"]))
    }

    @Test
    fun fifteenDigitAmexWithAFourDigitCodeIsPaid() {
        val card = openCardScreen()
        lookup(card, "378282246310005")
        // Fifteen digits are grouped 4-4-4-3.
        assertEquals("3782 8224 6310 005", card.field(Ids.cardNumber).text.toString())
        // A four-digit code is accepted for this number.
        assertTrue(card.fill(null, cvv = "1234"))
        card.pay()
        bankPageShown()
        // Fifteen digits are sent as eleven stars and the last four.
        assertEquals("***********0005", servers.gateway.transactions().single()["cardNumber"])
    }

    @Test
    fun leavingBeforeTheLookupIsDueCancelsIt() {
        val card = openCardScreen()
        // The number is typed, but the delay has not elapsed when the screen is left.
        card.field(Ids.cardNumber).text = "4111111111111111"
        card.viewOf(Ids.backButton).performClick()
        host.confirmLeaving()
        host.pump(150)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // Advancing past the delay after leaving produces no lookup request.
        assertEquals(0, lookups())
    }
}
