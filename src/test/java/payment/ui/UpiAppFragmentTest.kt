package payment.ui

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import app.upi.PaymentInfoFragment2
import checkout.dialogs.MessageDialogFragment
import com.bralemex.fanline11.MainActivity
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.activity.GatewayActivity
import com.sabpaisa.gateway.android.sdk.activity.SabPaisaActivity
import com.sabpaisa.gateway.android.sdk.models.TransactionResponsesModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import testsupport.Host
import testsupport.StandIns
import testsupport.await
import testsupport.openOptions
import testsupport.row
import testsupport.screen
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UpiAppFragmentTest {
    private val servers = StandIns()
    private val launched = mutableListOf<Intent>()
    private var answer: Pair<Int, Intent?>? = null
    private val host = Host(outside = { launched += it; answer }, requests = servers.requests)
    private val main = host.launch(MainActivity::class.java)

    init {
        GatewayActivity.clearPaymentSession()
    }

    @After
    fun close() = servers.close()

    /** A UPI app on the device that takes `upi://` links. */
    private fun installUpiApp() {
        val app = ComponentName("net.one97.paytm", "net.one97.paytm.Pay")
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.addActivityIfNotPresent(app)
        pm.addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("upi") })
    }

    private fun reply(status: String) =
        Activity.RESULT_OK to Intent().putExtra("response", "txnId=UPI77&responseCode=00&Status=$status&txnRef=R1&ApprovalRefNo=AP9")

    /** Opens the UPI option and taps app [i] of the grid once the gateway's links are in. */
    private fun tapApp(i: Int): Activity {
        host.openOptions(main, Ids.y1)
        host.until { UpiAppFragment.lastUpiResponse != null && host.screen<UpiAppFragment>() != null }
        val page = host.top()!!
        host.screen<UpiAppFragment>()!!.requireView().findViewById<RecyclerView>(Ids.rv_upi_apps).row(i).performClick()
        host.pump()
        return page
    }

    /** Lets the answer's short delay pass until the payment screen has closed with [code]. */
    private fun closesWith(page: Activity, code: Int): TransactionResponsesModel? {
        host.until { ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); "closed FinalCheckOutPageActivity result $code" in host.events }
        return shadowOf(page).resultIntent?.getSerializableExtra(SabPaisaActivity.EXTRA_TRANSACTION) as TransactionResponsesModel?
    }

    @Test
    fun chosenAppGetsTheGatewaysLinkAndItsAnswerBecomesTheTransaction() {
        installUpiApp()
        answer = reply("SUCCESS")
        val page = tapApp(2)
        val grid = host.screen<UpiAppFragment>()?.view?.findViewById<RecyclerView>(Ids.rv_upi_apps)
        assertEquals(listOf("Google\nPay", "PhonePe", "Paytm", "BHIM"), (0..3).map { grid!!.row(it).findViewById<TextView>(Ids.wallet_name).text.toString() })
        assertEquals(UpiAppFragment.lastUpiResponse!!.paytm, launched.single().data.toString())
        assertEquals("net.one97.paytm", launched.single().`package`)
        val txn = closesWith(page, 902)!!
        assertEquals(listOf("SUCCESS", "UPI77", "150.00", "AP9"), listOf(txn.status, txn.sabpaisaTxnId, txn.amount, txn.bankTxnId))
    }

    @Test
    fun noAppOrAFailedAnswerEndsInFailure() {
        tapApp(0)
        host.until { host.screen<MessageDialogFragment>() != null }
        assertEquals(listOf<Intent>(), launched)
        installUpiApp()
        answer = reply("FAILURE")
        val page = host.top()!!
        host.screen<UpiAppFragment>()!!.requireView().findViewById<RecyclerView>(Ids.rv_upi_apps).row(3).performClick()
        assertEquals("FAILED", closesWith(page, 903)!!.status)
    }

    @Test
    fun withoutAnAnswerTheTimerEndsWith905AndTheCheckoutEnquires() {
        installUpiApp()
        tapApp(1)
        assertEquals("0m:30s", host.screen<UpiAppFragment>()!!.requireView().findViewById<TextView>(Ids.tv_timer).text.toString())
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        host.until { "closed FinalCheckOutPageActivity result 905" in host.events }
        host.until { "request GET /SabPaisa/REST/transaction/enquiry" in host.events }
    }

    @Test
    fun linksArrivingAfterTheScreenIsLeftAreKept() {
        host.openOptions(main).openPaymentOption(6)
        val first = host.await<UpiAppFragment>()
        host.until { UpiAppFragment.lastUpiResponse != null }
        GatewayActivity.clearPaymentSession()
        val screen = UpiAppFragment().apply { arguments = first.arguments }
        first.parentFragmentManager.beginTransaction().add(screen, null).commitNow()
        first.parentFragmentManager.beginTransaction().remove(screen).commitNow()
        host.until { UpiAppFragment.lastUpiResponse != null }
        host.pump()
    }

    @Test
    fun comingBackFromTheAppAsksTheGateway() {
        installUpiApp()
        tapApp(0)
        servers.gateway.markPaid(servers.gateway.transactions().single()["clientTxnId"])
        val screen = host.screen<UpiAppFragment>()!!
        for (state in listOf(Lifecycle.State.STARTED, Lifecycle.State.RESUMED))
            screen.parentFragmentManager.beginTransaction().setMaxLifecycle(screen, state).commitNow()
        host.until { "closed FinalCheckOutPageActivity result 902" in host.events }
    }

    @Test
    fun optionsPanelLaunchesTheRequestBuiltFromTheLink() {
        host.openOptions(main)
        val v = host.screen<PaymentInfoFragment2>()!!.requireView()
        v.findViewById<View>(Ids.Q1).performClick()
        host.until { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); v.findViewById<View>(Ids.d1).visibility == View.VISIBLE }
        v.findViewById<View>(Ids.d1).performClick()
        host.until { launched.isNotEmpty() }
        val link = Uri.parse(UpiAppFragment.lastUpiResponse!!.paytm)
        val sent = launched.single()
        assertEquals("net.one97.paytm", sent.`package`)
        for (key in listOf("pa", "pn", "mc", "tr", "am", "cu")) assertEquals(key, link.getQueryParameter(key), sent.data!!.getQueryParameter(key))
    }
}
