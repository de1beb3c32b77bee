package checkout.dialogs

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bralemex.fanline11.MainActivity
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.SabPaisaGateway
import com.sabpaisa.gateway.android.sdk.activity.CheckoutPaymentInformationActivity
import com.sabpaisa.gateway.android.sdk.activity.FinalCheckOutPageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import payment.ui.PaymentOptionFragment
import standin.MerchantAccount
import testsupport.Host
import testsupport.StandIns
import testsupport.openOptions
import testsupport.row
import testsupport.screen

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val servers = StandIns()
    private val host = Host(requests = servers.requests)
    private val main = host.launch(MainActivity::class.java)

    @After
    fun close() = servers.close()

    /** Options → mapping list → row 7 (net banking) → the bank page. */
    private fun bankPage(): FinalCheckOutPageActivity {
        host.openOptions(main).openPaymentOption(0)
        host.until { host.screen<PaymentOptionFragment>()?.view?.findViewById<RecyclerView>(Ids.payment_option_list)?.adapter?.itemCount == 24 }
        view<PaymentOptionFragment>().findViewById<RecyclerView>(Ids.payment_option_list).row(7).performClick()
        view<PaymentOptionFragment>().findViewById<View>(Ids.proceed_button).performClick()
        host.until { host.screen<WebViewDialog>() != null }
        return host.top() as FinalCheckOutPageActivity
    }

    private inline fun <reified T : Fragment> view(): View = host.screen<T>()!!.requireView()

    private fun txn() = servers.gateway.transactions().maxBy { it["sabpaisaTxnId"]!! }["clientTxnId"]!!

    @Test
    fun paidBankReturnShowsSuccessThenReachesTheCallback() {
        bankPage()
        assertTrue(servers.gateway.markPaid(txn()))
        val web = view<WebViewDialog>().findViewById<WebView>(Ids.web_view)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, SabPaisaGateway.getCallbackUrl() + "?clientTxnId=" + txn())
        host.until { host.screen<SuccessDialogFragment>() != null }
        assertTrue(servers.backend.notifyRecords().isEmpty())
        assertEquals("155.00", view<SuccessDialogFragment>().findViewById<TextView>(Ids.transactionAmountText).text)
        view<SuccessDialogFragment>().findViewById<View>(Ids.successButton).performClick()
        host.until { host.events.any { it.startsWith("toast Payment SUCCESS recorded") } }
        assertEquals("SUCCESS", servers.backend.notifyRecords().single()["status"])
        assertTrue(host.events.containsAll(listOf("closed FinalCheckOutPageActivity result 902", "closed CheckoutPaymentInformationActivity result 0")))
    }

    /** Back on the bank page asks first; 903 shows the failure screen, later results are ignored, the callback runs once; 905 is decided by the gateway. */
    @Test
    fun resultCodesReachTheCallbackOnce() {
        bankPage()
        ShadowDialog.getLatestDialog().onBackPressed()
        host.until { host.screen<ConfirmSelectionDialog>() != null }
        assertTrue(host.screen<WebViewDialog>() != null)
        view<ConfirmSelectionDialog>().findViewById<View>(Ids.confirm_button).performClick()
        host.until { host.screen<FailureDialogFragment>() != null }
        val checkout = host.top() as CheckoutPaymentInformationActivity
        checkout.sendResult(checkout, 902, Intent(), checkout.createFailedResponse().copy(status = "SUCCESS"))
        host.pump()
        val ok = view<FailureDialogFragment>().findViewById<View>(Ids.failureButton)
        ok.performClick()
        ok.performClick()
        host.pump()
        assertEquals(listOf("FAILED"), servers.backend.notifyRecords().map { it["status"] })
        assertTrue(host.events.none { it == "dialog SuccessDialogFragment" })

        val page = bankPage()
        assertTrue(servers.gateway.markPaid(txn()))
        page.setResult(905, Intent())
        page.finish()
        host.until { host.screen<SuccessDialogFragment>() != null }
    }

    /** A failed merchant init is an alert whose OK closes the checkout; a base64 bank answer is shown as its image. */
    @Test
    fun initAlertAndBase64Image() {
        SabPaisaGateway.initUrlSabpaisa = "https://securepay.sabpaisa.in/SabPaisa/sabPaisaInit?v=1"
        SabPaisaGateway.builder().setAmount(150.0).setClientCode(MerchantAccount.CLIENT_CODE).setTransUserPassword("wrong").build().init(main, main)
        host.until { host.screen<MessageDialogFragment>() != null }
        assertEquals("Error", view<MessageDialogFragment>().findViewById<TextView>(Ids.titleText).text)
        view<MessageDialogFragment>().findViewById<View>(Ids.okButton).performClick()
        host.until { "closed CheckoutPaymentInformationActivity result 0" in host.events }

        host.openOptions(main).openPaymentOption(0)
        host.until { host.top() is FinalCheckOutPageActivity }
        val page = host.top() as FinalCheckOutPageActivity
        val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(4, 4, 1), "png", it) }
        page.openBankPage("data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(png.toByteArray()), 8, null)
        host.until { host.screen<Base64ImageDialogFragment>() != null }
        assertEquals(4, (view<Base64ImageDialogFragment>().findViewById<ImageView>(Ids.imageView).drawable as BitmapDrawable).bitmap.width)
        view<Base64ImageDialogFragment>().findViewById<View>(Ids.backButton).performClick()
        host.until { host.screen<ConfirmSelectionDialog>() != null }
    }
}
