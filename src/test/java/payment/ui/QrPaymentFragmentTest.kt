/*
 * Drives the QR payment screen. A tap on the QR container loads the bank page in a WebView, and
 * after ten seconds a script reads the page's HTML. The page's embedded image is decoded as a QR
 * code and shown with a six-minute countdown and a toast, and a later page decides the result.
 * finishPage plays the WebView's part: it fetches the URL over HTTP, calls onPageFinished and
 * hands the HTML, encoded by asScriptResult, to the pending script callback. Each openQr launches
 * the activity again, so one test can open the screen twice.
 */
package payment.ui

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.bralemex.fanline11.MainActivity
import com.sabpaisa.gateway.android.sdk.Ids
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import testsupport.Host
import testsupport.openOptions
import testsupport.screen
import testsupport.StandIns
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class QrPaymentFragmentTest {
    private val servers = StandIns()
    private val host = Host(requests = servers.requests)
    /**
     * An OkHttp client, which follows redirects by default, so fetch reports the final URL.
     */
    private val http = OkHttpClient()

    @After
    fun close() = servers.close()

    @Test
    fun qrIsTakenFromTheBankPageAndAPaidReturnEnds902() {
        val qr = openQr()
        val txn = servers.gateway.transactions().single()
        finishPage(qr, bankUrl(qr))
        // The toast text begins with a UPI pay link that carries the payee, the gateway's
        // transaction id and 150.00.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("upi://pay?pa=standin01@okaxis&pn=StandIn%20Store&tr=${txn["sabpaisaTxnId"]}&am=150.00"))
        // The decoded code is shown as a bitmap 1024 pixels wide, and the countdown starts at
        // 06:00.
        assertEquals(1024, ((view<ImageView>(qr, Ids.qrImage).drawable as BitmapDrawable).bitmap.width))
        assertEquals("06:00", view<TextView>(qr, Ids.timerText).text.toString())

        servers.gateway.markPaid(txn["clientTxnId"])
        // The same page is finished again after the transaction is marked paid. This leads to the
        // success dialog, result 902, and an encrypt request to the gateway.
        finishPage(qr, bankUrl(qr))
        host.until { "dialog SuccessDialogFragment" in host.events }
        assertTrue("closed FinalCheckOutPageActivity result 902" in host.events)
        assertTrue("POST /SabPaisa/REST/encrypt" in servers.gateway.requests())
    }

    @Test
    fun pageIsReadAfterTenSecondsAndAQrThatDoesNotDecodeStillCountsDown() {
        val qr = openQr()
        val web = view<WebView>(qr, Ids.webView)
        // At 9.9 s no script has run yet. The last 100 ms reach the ten-second mark, and the
        // script that asks for the whole document's HTML runs.
        ShadowLooper.idleMainLooper(9900, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(web).lastEvaluatedJavascript)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertEquals("document.documentElement.outerHTML", shadowOf(web).lastEvaluatedJavascript)
        // A page with no image leaves the QR image hidden and the container enabled.
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue(asScriptResult("<html><body>Loading</body></html>"))
        assertEquals(View.GONE, view<ImageView>(qr, Ids.qrImage).visibility)
        assertTrue(view<View>(qr, Ids.qrContainer).isEnabled)

        // The page ends with an image that holds no QR code.
        val blank = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", it) }
        // The fetched page's base64 image is replaced with a blank 60 by 60 PNG, which decodes as
        // an image but holds no QR code.
        val html = fetch(bankUrl(qr)).second.replace(Regex("base64,[^\"]*"), "base64," + Base64.getEncoder().encodeToString(blank.toByteArray()))
        shadowOf(web).webViewClient.onPageFinished(web, bankUrl(qr))
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue(asScriptResult(html))
        ShadowLooper.idleMainLooper()
        // The image view then holds no bitmap, and the container is disabled.
        assertNull((view<ImageView>(qr, Ids.qrImage).drawable as BitmapDrawable).bitmap)
        assertTrue(!view<View>(qr, Ids.qrContainer).isEnabled)

        val timer = view<TextView>(qr, Ids.timerText)
        assertEquals("06:00", timer.text.toString())
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        // 360 s minus 61 s is 299 s, which is shown as 04:59.
        assertEquals("04:59", timer.text.toString())
    }

    /** Real image decoding, which gives no bitmap for bytes that are no image. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPayloadThatIsNoImageIsPassedOver() {
        val qr = openQr()
        val web = view<WebView>(qr, Ids.webView)
        shadowOf(web).webViewClient.onPageFinished(web, bankUrl(qr))
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue(asScriptResult("<img src=\"data:image/png;base64,bm90IGFuIGltYWdl\">"))
        ShadowLooper.idleMainLooper()
        assertNull((view<ImageView>(qr, Ids.qrImage).drawable as BitmapDrawable).bitmap)
        assertEquals("06:00", view<TextView>(qr, Ids.timerText).text.toString())
    }

    @Test
    fun aQrShownAgainRestartsTheOneCountdown() {
        val qr = openQr()
        finishPage(qr, bankUrl(qr))
        // Three minutes pass, the QR is shown again, and then four more minutes pass. That is
        // seven minutes in all, longer than the six-minute count, but only four since the second
        // showing.
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES)
        finishPage(qr, bankUrl(qr))
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("upi://pay"))
    }

    @Test
    fun anUnpaidReturnEnds903AndAnUnreadableOneIsDecidedByTheEnquiry() {
        var qr = openQr()
        // The return link is taken from the page's anchor with id return, with &amp; turned back
        // into &. Finishing on that link without payment ends in 903.
        val link = Regex("id=\"return\" href=\"([^\"]*)\"").find(finishPage(qr, bankUrl(qr)))!!.groupValues[1].replace("&amp;", "&")
        finishPage(qr, link)
        host.until { "dialog FailureDialogFragment" in host.events }
        assertTrue("closed FinalCheckOutPageActivity result 903" in host.events)

        qr = openQr()
        // The second screen's transaction is found by matching its gateway id to the last path
        // segment of the bank URL.
        val txn = servers.gateway.transactions().first { it["sabpaisaTxnId"] == bankUrl(qr).substringAfterLast('/') }
        servers.gateway.markPaid(txn["clientTxnId"])
        // This response page names an unknown client id. The test then expects a transaction
        // enquiry request and, because the transaction is paid, the success dialog.
        finishPage(qr, "https://securepay.sabpaisa.in/SabPaisa/sdkResponse?clientTxnId=unknown")
        host.until { "dialog SuccessDialogFragment" in host.events }
        assertTrue("GET /SabPaisa/REST/transaction/enquiry" in servers.gateway.requests())
    }

    /** MainActivity → payer details → options → QR tile, then a tap on the QR container. */
    private fun openQr(): QrPaymentFragment {
        // Every call launches a new MainActivity, so a second openQr starts from a fresh screen.
        host.openOptions(host.launch(MainActivity::class.java), Ids.U0)
        host.until { host.screen<QrPaymentFragment>() != null }
        val qr = host.screen<QrPaymentFragment>()!!
        view<View>(qr, Ids.qrContainer).performClick()
        // Waits until the WebView has been given a URL, which bankUrl reads afterwards.
        host.until { shadowOf(view<WebView>(qr, Ids.webView)).lastLoadedUrl != null }
        return qr
    }

    private fun <T : View> view(qr: QrPaymentFragment, id: Int): T = qr.requireView().findViewById(id)

    private fun bankUrl(qr: QrPaymentFragment) = shadowOf(view<WebView>(qr, Ids.webView)).lastLoadedUrl

    /**
     * Runs synchronously, returns the final URL after redirects together with the body, and closes
     * the response.
     */
    private fun fetch(url: String) = http.newCall(Request.Builder().url(url).build()).execute().use { it.request.url.toString() to it.body!!.string() }

    /** Plays the WebView: [url] loads (following redirects), finishes, and the page's HTML answers the script. */
    private fun finishPage(qr: QrPaymentFragment, url: String): String {
        val web = view<WebView>(qr, Ids.webView)
        val (finalUrl, html) = fetch(url)
        shadowOf(web).webViewClient.onPageFinished(web, finalUrl)
        // The HTML is passed JSON-quoted, as a WebView returns a script's string result.
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue(asScriptResult(html))
        // Runs whatever the script callback posted before the page's HTML is returned.
        ShadowLooper.idleMainLooper()
        return html
    }

    /** A script's string answer as the WebView gives it: JSON-quoted, '<' written \u003C. */
    private fun asScriptResult(html: String) =
        "\"" + html.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\u003C") + "\""
}
