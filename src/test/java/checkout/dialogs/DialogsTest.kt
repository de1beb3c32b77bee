/*
 * Tests of the checkout dialogs around the bank page: the web page dialog, the success, failure
 * and message dialogs, the base64 image dialog, the payment wait dialog and the card type choice,
 * including how they come back after a rotation. bankPage() walks the mapping list to the bank
 * page. markPaid on the gateway fake, followed by a call to the web view client's
 * shouldOverrideUrlLoading with the callback URL, feeds the bank's return into the page. Outcomes
 * are read from the top screen, host.events and the backend's notify records.
 */
package checkout.dialogs

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import callback.PaymentCallback
import com.bralemex.fanline11.MainActivity
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.SabPaisaGateway
import com.sabpaisa.gateway.android.sdk.activity.CheckoutPaymentInformationActivity
import com.sabpaisa.gateway.android.sdk.activity.FinalCheckOutPageActivity
import com.sabpaisa.gateway.android.sdk.activity.Selection
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping
import com.sabpaisa.gateway.android.sdk.models.DebitCreditCardInfoResponse
import com.sabpaisa.gateway.android.sdk.models.FeeList
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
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
        // Waits until the list has been filled before tapping row 7.
        host.openOptions(main).openPaymentOption(0)
        host.until { host.screen<PaymentOptionFragment>()?.view?.findViewById<RecyclerView>(Ids.payment_option_list)?.adapter?.itemCount == 24 }
        view<PaymentOptionFragment>().findViewById<RecyclerView>(Ids.payment_option_list).row(7).performClick()
        view<PaymentOptionFragment>().findViewById<View>(Ids.proceed_button).performClick()
        host.until { host.screen<WebViewDialog>() != null }
        // Throws a ClassCastException when something other than the bank page is on top.
        return host.top() as FinalCheckOutPageActivity
    }

    private inline fun <reified T : Fragment> view(): View = host.screen<T>()!!.requireView()

    /** Rotates [a]: the system re-creates it with the fragments it held; gives the new screen. */
    private fun rotate(a: Activity): Activity {
        // Waits until a new activity instance is on top, then pumps so the fragments it restores
        // are attached before callers read them.
        a.recreate()
        host.until { host.top() !== a }
        host.pump()
        return host.top()!!
    }

    /** A bank answer carrying a 4×4 PNG as base64. */
    private fun pngAnswer(): String {
        // A 4×4 image written as PNG into memory; the image dialog checks rely on its width of 4.
        val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(4, 4, 1), "png", it) }
        return "data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(png.toByteArray())
    }

    /**
     * Takes the transaction whose sabpaisaTxnId sorts highest as a string and returns its
     * clientTxnId.
     */
    private fun txn() = servers.gateway.transactions().maxBy { it["sabpaisaTxnId"]!! }["clientTxnId"]!!

    @Test
    fun paidBankReturnShowsSuccessThenReachesTheCallback() {
        bankPage()
        assertTrue(servers.gateway.markPaid(txn()))
        val web = view<WebViewDialog>().findViewById<WebView>(Ids.web_view)
        // Hands the page's own WebViewClient the callback URL with the transaction id, in the same
        // way a bank redirect would arrive.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, SabPaisaGateway.getCallbackUrl() + "?clientTxnId=" + txn())
        host.until { host.screen<SuccessDialogFragment>() != null }
        // Nothing is reported to the backend until the success button is pressed.
        assertTrue(servers.backend.notifyRecords().isEmpty())
        // The success dialog shows the amount the transaction carries, 155.00, not the checkout's
        // 150.
        assertEquals("155.00", view<SuccessDialogFragment>().findViewById<TextView>(Ids.transactionAmountText).text)
        view<SuccessDialogFragment>().findViewById<View>(Ids.successButton).performClick()
        host.until { host.events.any { it.startsWith("toast Payment SUCCESS recorded") } }
        assertEquals("SUCCESS", servers.backend.notifyRecords().single()["status"])
        // Both screens close: the page with result 902 and the checkout with 0.
        assertTrue(host.events.containsAll(listOf("closed FinalCheckOutPageActivity result 902", "closed CheckoutPaymentInformationActivity result 0")))
    }

    /** Back on the bank page asks first; 903 shows the failure screen, later results are ignored, the callback runs once; 905 is decided by the gateway. */
    @Test
    fun resultCodesReachTheCallbackOnce() {
        bankPage()
        // Back on the web dialog first asks for confirmation; the bank page must still be open
        // while the question is shown.
        ShadowDialog.getLatestDialog().onBackPressed()
        host.until { host.screen<ConfirmSelectionDialog>() != null }
        assertTrue(host.screen<WebViewDialog>() != null)
        view<ConfirmSelectionDialog>().findViewById<View>(Ids.confirm_button).performClick()
        host.until { host.screen<FailureDialogFragment>() != null }
        val checkout = host.top() as CheckoutPaymentInformationActivity
        // A later 902 with status SUCCESS, sent while the failure screen is up, must change
        // nothing.
        checkout.sendResult(checkout, 902, Intent(), checkout.createFailedResponse().copy(status = "SUCCESS"))
        host.pump()
        val ok = view<FailureDialogFragment>().findViewById<View>(Ids.failureButton)
        // Tapping twice must still send only one FAILED record, and the success dialog must never
        // appear.
        ok.performClick()
        ok.performClick()
        host.pump()
        assertEquals(listOf("FAILED"), servers.backend.notifyRecords().map { it["status"] })
        assertTrue(host.events.none { it == "dialog SuccessDialogFragment" })

        val page = bankPage()
        assertTrue(servers.gateway.markPaid(txn()))
        // With 905 the page does not say the outcome; the gateway has the transaction as paid, so
        // the success dialog follows.
        page.setResult(905, Intent())
        page.finish()
        host.until { host.screen<SuccessDialogFragment>() != null }
    }

    /** A failed merchant init is an alert whose OK closes the checkout; a base64 bank answer is shown as its image. */
    @Test
    fun initAlertAndBase64Image() {
        SabPaisaGateway.initUrlSabpaisa = "https://securepay.sabpaisa.in/SabPaisa/sabPaisaInit?v=1"
        // A wrong password makes init fail, and the failure is shown as an "Error" alert.
        SabPaisaGateway.builder().setAmount(150.0).setClientCode(MerchantAccount.CLIENT_CODE).setTransUserPassword("wrong").build().init(main, main)
        host.until { host.screen<MessageDialogFragment>() != null }
        assertEquals("Error", view<MessageDialogFragment>().findViewById<TextView>(Ids.titleText).text)
        view<MessageDialogFragment>().findViewById<View>(Ids.okButton).performClick()
        host.until { "closed CheckoutPaymentInformationActivity result 0" in host.events }

        host.openOptions(main).openPaymentOption(0)
        host.until { host.top() is FinalCheckOutPageActivity }
        val page = host.top() as FinalCheckOutPageActivity
        // A data URI handed to openBankPage is shown in Base64ImageDialogFragment instead of a web
        // page.
        page.openBankPage(pngAnswer(), 8, null)
        host.until { host.screen<Base64ImageDialogFragment>() != null }
        assertEquals(4, (view<Base64ImageDialogFragment>().findViewById<ImageView>(Ids.imageView).drawable as BitmapDrawable).bitmap.width)
        // Its back button asks for confirmation, as the web page does.
        view<Base64ImageDialogFragment>().findViewById<View>(Ids.backButton).performClick()
        host.until { host.screen<ConfirmSelectionDialog>() != null }
    }

    /** Re-created after a rotation, the bank page loads the same URL and its return still ends the payment. */
    @Test
    fun bankPageOutlivesRotation() {
        val page = bankPage()
        // The URL loaded before rotation; the re-created page must load the same one.
        val url = shadowOf(view<WebViewDialog>().findViewById<WebView>(Ids.web_view)).lastLoadedUrl
        rotate(page)
        val web = view<WebViewDialog>().findViewById<WebView>(Ids.web_view)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertTrue(servers.gateway.markPaid(txn()))
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, SabPaisaGateway.getCallbackUrl() + "?clientTxnId=" + txn())
        host.until { host.screen<SuccessDialogFragment>() != null }
    }

    /**
     * The card type choice, a base64 answer, the UPI wait (its amount outside every fee slab: no fee)
     * and an alert that may not be dismissed come back after a rotation with what they showed.
     */
    @Test
    fun dialogsOutliveRotation() {
        host.openOptions(main).openPaymentOption(0)
        host.until { host.top() is FinalCheckOutPageActivity }
        val page = host.top() as FinalCheckOutPageActivity
        // The callback is left empty. The card type choice this opens is checked after the
        // rotation.
        page.validateCard("4000056655665556", object : PaymentCallback {
            override fun onCardBinResolved(response: DebitCreditCardInfoResponse) {}
        })
        page.openBankPage(pngAnswer(), 8, null)
        @Suppress("DEPRECATION")
        val details = page.intent.getParcelableExtra<PaymentDetailsModel>("client_details")
        val mapping = ActiveMapping(feeForward = "Yes", feeList = arrayListOf(FeeList(1.0, 100.0, 5.0, 0.0)))
        PaymentProgressDialogFragment.create(details, mapping).show(page.supportFragmentManager, "wait")
        MessageDialogFragment.create(Selection(), "Error", "Try again", false).show(page.supportFragmentManager, "alert")
        host.until { host.screen<MessageDialogFragment>() != null }
        // Because of the false passed to create, a back press must not close this alert.
        host.screen<MessageDialogFragment>()!!.dialog!!.onBackPressed()
        host.pump()
        assertTrue(host.screen<MessageDialogFragment>() != null)
        assertEquals("150.00", view<PaymentProgressDialogFragment>().findViewById<TextView>(Ids.amountText).text)

        // After the rotation every dialog must show what it showed before, and the card choice
        // must still close from its pay_now button.
        rotate(page)
        assertEquals(4, (view<Base64ImageDialogFragment>().findViewById<ImageView>(Ids.imageView).drawable as BitmapDrawable).bitmap.width)
        assertEquals("150.00", view<PaymentProgressDialogFragment>().findViewById<TextView>(Ids.amountText).text)
        assertEquals("Try again", view<MessageDialogFragment>().findViewById<TextView>(Ids.messageText).text)
        view<CardSelectionDialog>().findViewById<View>(Ids.pay_now).performClick()
        host.until { host.screen<CardSelectionDialog>() == null }
    }
}
