package testsupport

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.upi.PaymentInfoFragment
import app.upi.PaymentInfoFragment2
import checkout.dialogs.ConfirmSelectionDialog
import checkout.dialogs.MessageDialogFragment
import checkout.dialogs.WebViewDialog
import com.bralemex.fanline11.MainActivity
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.activity.CheckoutPaymentInformationActivity

/** The fragment of type [T] with a view on the top screen, or null. */
inline fun <reified T : Fragment> Host.screen(): T? =
    (top() as? FragmentActivity)?.supportFragmentManager?.fragments?.firstOrNull { it is T && it.view != null } as T?

/** Waits for the fragment of type [T] to show on the top screen, and gives it. */
inline fun <reified T : Fragment> Host.await(): T {
    until { screen<T>() != null }
    return screen<T>()!!
}

/** Dart → checkout → payer details → Pay → payment options; taps the option tile [tile] when given. */
fun Host.openOptions(main: MainActivity, tile: Int? = null, payer: Map<String, String> = emptyMap()): CheckoutPaymentInformationActivity {
    Payer.trigger(main, payer)
    await<PaymentInfoFragment>().requireView().findViewById<View>(Ids.pay_button).performClick()
    val options = await<PaymentInfoFragment2>()
    val checkout = top() as CheckoutPaymentInformationActivity
    if (tile != null) options.requireView().findViewById<View>(tile).performClick()
    pump()
    return checkout
}

/** Row [i] of the list, after laying out all its rows. */
fun RecyclerView.row(i: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    layout(0, 0, measuredWidth, measuredHeight)
    return findViewHolderForAdapterPosition(i)!!.itemView
}

/** Waits for the bank page of a submitted payment and closes it with its close button. */
fun Host.closeBankPage() {
    await<WebViewDialog>().requireView().findViewById<View>(Ids.web_view_close).performClick()
}

/** Waits for an alert and gives its message. */
fun Host.alertText(): String {
    return await<MessageDialogFragment>().requireView().findViewById<TextView>(Ids.messageText).text.toString()
}

/** Confirms leaving the payment that back asked about, and waits for its screen to close. */
fun Host.confirmLeaving() {
    await<ConfirmSelectionDialog>().requireView().findViewById<View>(Ids.confirm_button).performClick()
    until { events.any { it.startsWith("closed FinalCheckOutPageActivity") } }
}

/** Removes [screen] while the payment it submitted is on its way, and lets the gateway's answer arrive. */
fun Host.leaveBeforeTheAnswer(screen: Fragment, servers: StandIns) {
    screen.parentFragmentManager.beginTransaction().remove(screen).commitNow()
    until { servers.gateway.transactions().isNotEmpty() }
    pump(1000)
}
