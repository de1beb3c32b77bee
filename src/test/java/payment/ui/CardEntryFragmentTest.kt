package payment.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.upi.PaymentInfoFragment
import app.upi.PaymentInfoFragment2
import com.bralemex.fanline11.MainActivity
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.activity.FinalCheckOutPageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.Host
import testsupport.Payer
import testsupport.StandIns
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CardEntryFragmentTest {
    private val servers = StandIns()
    private val host = Host(requests = servers.requests)
    private val main = host.launch(MainActivity::class.java)

    @After
    fun close() = servers.close()

    private inline fun <reified T> shown(): T? =
        (host.top() as? FragmentActivity)?.supportFragmentManager?.fragments?.firstOrNull { it is T && it.view != null } as T?

    /** Dart → checkout → payer details → options screen → card tile. */
    private fun openCardScreen(): CardEntryFragment {
        Payer.trigger(main)
        host.until { shown<PaymentInfoFragment>() != null }
        shown<PaymentInfoFragment>()!!.requireView().findViewById<View>(Ids.pay_button).performClick()
        host.until { shown<PaymentInfoFragment2>() != null }
        shown<PaymentInfoFragment2>()!!.requireView().findViewById<View>(Ids.m0).performClick()
        host.until { shown<CardEntryFragment>() != null && FinalCheckOutPageActivity.cardTypes.isNotEmpty() }
        return shown()!!
    }

    private fun CardEntryFragment.type(id: Int, text: String) = requireView().findViewById<TextView>(id).setText(text)

    /** Lets the debounced lookup fire. */
    private fun settle() {
        val t0 = System.currentTimeMillis()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        println("CLOCK " + (System.currentTimeMillis() - t0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        host.pump()
    }

    @Test
    fun cardPaymentReachesTheBankPage() {
        val card = openCardScreen()
        card.type(Ids.cardNumber, "4111111111111111")
        settle()
        card.type(Ids.cardHolderName, "Asha Rao")
        card.type(Ids.expiryDate, "1299")
        card.type(Ids.cvv, "123")
        host.pump()
        card.requireView().findViewById<View>(Ids.payButton).performClick()
        host.until { host.events.any { it.startsWith("dialog WebViewDialog") } }
        println(host.events)
    }
}
