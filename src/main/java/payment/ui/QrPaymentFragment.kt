/*
 * Runs the QR payment step of checkout. A payment mode picked from the grid of QR-capable mappings
 * becomes a request through the host activity's API client. The bank URL it returns opens in the
 * embedded WebView. Each finished page, or the page as it stands ten seconds after loading starts,
 * has its HTML searched for a base64 image; a QR found there is redrawn locally and a six-minute
 * countdown starts. When the WebView reaches the callback URL, the return data goes through an
 * encrypt request, and its parsed status decides the activity result.
 */
package payment.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.ResponseCallback
import app.ui.adapter.WalletAdapter
import app.util.AnalyticsLogger
import app.util.PaymentTracker
import com.airbnb.lottie.LottieAnimationView
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.ChecksumException
import com.google.zxing.FormatException
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.WriterException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.Layouts
import com.sabpaisa.gateway.android.sdk.SabPaisaGateway
import com.sabpaisa.gateway.android.sdk.Strings
import com.sabpaisa.gateway.android.sdk.activity.FinalCheckOutPageActivity
import com.sabpaisa.gateway.android.sdk.activity.SabPaisaActivity
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping
import com.sabpaisa.gateway.android.sdk.models.CreditCardResponse
import com.sabpaisa.gateway.android.sdk.models.EncryptModel
import com.sabpaisa.gateway.android.sdk.models.EncryptModelResponse
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import java.util.stream.Collectors

class QrPaymentFragment : Fragment() {

    /**
     * Only the mappings whose paymode id is 8, in their original order; adapter positions and the
     * container's tap index into this list.
     */
    private var mappings: ArrayList<ActiveMapping> = ArrayList()

    private var paymentDetails: PaymentDetailsModel? = null


    private var recyclerView: RecyclerView? = null
    private var loader: LottieAnimationView? = null
    private var adapter: WalletAdapter? = null
    private var  webView: WebView? = null

    /**
     * Set by onPageFinished and read by the ten-second timeout, so a page that finished loading is
     * not read a second time by the timeout.
     */
    private var pageLoaded:Boolean = false

    private var timerText: TextView? = null

    /**
     * At most one countdown runs; startCountdown cancels the previous one before replacing it.
     */
    private var timer: CountDownTimer? = null

    private var progressView: View? = null
    private var cancelButton: Button? = null

    private  var qrImage: ImageView? = null

    private var container: ConstraintLayout? = null
    private var statusText: TextView? = null

    private fun bindModel(clientDetails: PaymentDetailsModel?) {

        if (clientDetails?.chkoutCancelBtn == false) {
            cancelButton?.visibility = View.GONE
        }

        cancelButton?.setOnClickListener {
            val activity = (activity as FinalCheckOutPageActivity)
            activity.onBackPressed()
        }

        // Both branches keep only mappings with paymode id 8. The stream API needs API 24, so
        // older devices use the plain loop.
        mappings = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            clientDetails?.activeMapping?.stream()?.filter(QrPaymodeFilter)
                ?.collect(Collectors.toList()) as ArrayList<ActiveMapping>
        } else {
            val qrMappings = arrayListOf<ActiveMapping>()
            clientDetails?.activeMapping!!.forEach {
                if (it?.paymode?.paymodeId == 8) {
                    qrMappings.add(it)
                }
            }
            qrMappings
        }

        adapter = WalletAdapter(mappings) { view: View ->
            val i = view.tag.toString().toInt()
            startPayment(mappings[i])
        }


        // Four payment options per row.
        recyclerView?.layoutManager = GridLayoutManager(activity, 4)

        recyclerView?.adapter = adapter

        // Tapping the QR container starts the first QR mapping without going through the grid.
        container?.setOnClickListener {

            startPayment(mappings[0])
            statusText?.text = context?.getString(Strings.qrLoadingStatus)
            loader?.playAnimation()
        }

        // Setting a listener, even an empty one, makes the loader consume its own taps.
        loader?.setOnClickListener { ignoreClick(it) }
    }

    private object QrPaymodeFilter : (ActiveMapping?) -> Boolean {
         override fun invoke(mapping: ActiveMapping?): Boolean {
                return mapping?.paymode?.paymodeId == 8
          }
         }


    private fun ignoreClick(view: View) {}


    private fun startPayment(mapping: ActiveMapping) {
        statusText?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE

        // With no payment details the grid is still hidden and the status text shown, but no
        // request is sent.
        val details = paymentDetails ?: return

        // The host must be FinalCheckOutPageActivity; any other host makes this cast throw.
        val apiClient = (activity as FinalCheckOutPageActivity).paymentApiClient
        val creditCardReq = apiClient?.buildCreditCardRequest(details, mapping) ?: return

        apiClient.processCreditCardRequest(
            creditCardReq, object : ResponseCallback<CreditCardResponse> {
                override fun onSuccess(result: CreditCardResponse) {
                    // A response with no bank URL, or one that comes after the screen was left,
                    // changes nothing on screen.
                    if (!result.bankUrl.isNullOrEmpty() && activity != null) {
                        loadBankPage(result.bankUrl)
                    }
                }

                override fun onError(message: String?, ex: Throwable?) {
                    loader?.cancelAnimation()

                    // A non-empty message is shown as a dialog. Otherwise the generic failure
                    // handling runs. After the screen was left there is nothing to show.
                    if (activity == null) return
                    if (!message.isNullOrEmpty()) {
                        (activity as SabPaisaActivity).showAlert("Error", message, false)
                    }else {
                        (activity as? SabPaisaActivity)?.finishWithStatus(activity!!, paymentDetails, null)
                    }
                }
            })
    }


    private fun startCountdown() {
        progressView?.visibility = View.VISIBLE
        (activity as FinalCheckOutPageActivity).scrollView?.smoothScrollTo(0, 400)

        // 1000 × 60 × 6 = 360000 ms, six minutes, matching the 360 seconds the display starts
        // from.
        val duration = (1000L * 60 * 6)
        // A QR shown again restarts the one countdown.
        timer?.cancel()
        timer = CountdownTimer(timerText, this, 360L, duration, 1000)
        timer?.start()
    }

    /**
     * The shown time comes from its own second counter, not from millisUntilFinished. The counter
     * drops by one per tick. For example, 125 displays as formatTimeUnit(2) followed by
     * formatTimeUnit(5).
     */
    private  class CountdownTimer(private val timerText: TextView?, private val qrPaymentFragment: QrPaymentFragment, remainingSeconds: Long, countDownTime: Long, countDownInterval: Long) : CountDownTimer(countDownTime, countDownInterval) {
        // Seconds left, shown as minutes:seconds
        var cover: Long = remainingSeconds
        override fun onTick(millisUntilFinished: Long) {
            timerText?.let {
                val min: String = (qrPaymentFragment.activity as SabPaisaActivity).formatTimeUnit((cover.toInt() / 60))
                val sec: String = (qrPaymentFragment.activity as SabPaisaActivity).formatTimeUnit((cover.toInt() % 60))
                it.text = "$min:$sec"
            }
            cover--

        }

        override fun onFinish() {
            Toast.makeText(qrPaymentFragment.activity, "Something Went Wrong. Please try again.", Toast.LENGTH_LONG).show()
        }
    }



    private fun showQrCode(img: ImageView, qrCode: String) {
        // An empty string leaves the screen unchanged and starts no countdown.
        if (qrCode.isNotEmpty()) {
            // The string is treated as standard base64. BitmapFactory returns null if the bytes
            // are not an image, and then no QR text is found.
            val imageBytes: ByteArray = Base64.decode(qrCode, Base64.DEFAULT)
            val pageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            // The text read from the page's QR is toasted. It is then encoded again as a fresh
            // 1024-pixel QR. If no text is found, the image is set to null.
            decodeQrText(pageBitmap)?.let { Toast.makeText(requireActivity().applicationContext, it, Toast.LENGTH_LONG).show() }
            img.setImageBitmap(decodeQrText(pageBitmap)?.let { generateQrBitmap(it) })

            loader?.alpha = 0f
            qrImage?.visibility = View.VISIBLE
            qrImage?.alpha = 1f
            container?.alpha = 0f

            container?.isEnabled = false
            val cancelVisible = cancelButton?.visibility == View.VISIBLE
            val params = container?.layoutParams
            if (params != null) {
                // Heights are in pixels: 220 leaves room while the cancel button is visible, and
                // 10 collapses the container otherwise.
                params.height = if (cancelVisible) {220} else {10}
            }
            container?.requestLayout()

            startCountdown()
            statusText?.text = getString(Strings.qrShownStatus)
        }
    }


    // Reads the page anyway if it has not finished loading within 10 seconds
    private fun scheduleTimeout() {
        // Posted to the main looper so the check runs on the UI thread, where the WebView must be
        // used. It fires even after the page has loaded; checkPageLoaded then does nothing.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                checkPageLoaded()
            }, 10000
        )
    }

    private fun checkPageLoaded() {
        if (!pageLoaded) {
            // The fixed label takes the place of a real URL here, so only the HTML read matters
            // unless the label happens to contain the callback URL.
            handlePageUrl(webView, "Force url")
        }
    }

    // The page embeds the QR image as a base64 data URI
    private fun onHtmlReceived(url: String, html: String) {
        AnalyticsLogger.logDebug("Evaluating Javascript: $url")
        val unescapedHtml = html.replace("\\u003C", "<")
        if (unescapedHtml.contains("base64,")) {
            val split = unescapedHtml.split("base64,")
            // Takes the text after the first "base64," up to the next double quote. For example,
            // base64,<data>" gives <data>. With no quote after it, the rest of the page is taken.
            val base64Image = split[1].split("\"")[0]
            AnalyticsLogger.logMessage("HTMl..........." + base64Image, false)
            qrImage?.let { showQrCode(it, base64Image) }
        }
    }

    private fun generateQrBitmap(text: String): Bitmap? {
        val writer = QRCodeWriter()
        try {
            // Encodes the text into a 1024 by 1024 module matrix; the bitmap takes the matrix's
            // own width and height.
            val bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, 1024, 1024)
            val width = bitMatrix.width
            val height = bitMatrix.height
            // RGB_565 has no alpha, which is enough for pure black and white pixels set one by
            // one.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            for (x in 0 until width) {
                for (y in 0 until height) {
                    bitmap.setPixel(x, y, if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE)
                }
            }
            return bitmap
        } catch (e: WriterException) {
            e.printStackTrace()
            // A failed encode gives null, which clears the ImageView at the caller.
            return null
        }
    }

    private fun decodeQrText(bitmap: Bitmap?): String? {
        if (bitmap == null) return null
        // Pixels are copied row by row as ARGB ints, the layout RGBLuminanceSource expects.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        val reader = QRCodeReader()
        var text: String? = null
        try {
            // Not finding a QR, a bad checksum and a bad format each leave text null instead of
            // throwing.
            text = reader.decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: NotFoundException) {
            e.printStackTrace()
        } catch (e: ChecksumException) {
            e.printStackTrace()
        } catch (e: FormatException) {
            e.printStackTrace()
        }
        return text
    }



    /**
     * Called by onPageFinished and by the timeout. The HTML read is asynchronous, so
     * onHtmlReceived runs later, while the callback-URL check runs straight away on the same URL.
     */
    fun handlePageUrl(view: WebView?, url: String) {
        try {
            view?.evaluateJavascript("document.documentElement.outerHTML") {
                onHtmlReceived(url, it)
            }
            // Only a URL containing the gateway's callback URL passes the return data to
            // PaymentTracker, which hands its values to handleEncrypted.
            if (url.contains(SabPaisaGateway.getCallbackUrl())) {
                val activity = (activity as FinalCheckOutPageActivity)
                val handler = EncryptRequestHandler(this)
                PaymentTracker.handleReturnUrl(url, activity, paymentDetails, handler::handleEncrypted)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadBankPage(url: String) {
        webView?.settings?.apply {
            // JavaScript must be on for evaluateJavascript to return the page HTML.
            javaScriptEnabled = true
            builtInZoomControls = true
            loadsImagesAutomatically = true
            setSupportZoom(true)
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            // The bank page is always fetched from the network, never from cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            setSupportMultipleWindows(true)
            javaScriptCanOpenWindowsAutomatically = true
        }

        webView?.webViewClient = object : WebViewClient() {
            // The String overload serves older API levels, and the WebResourceRequest overload
            // below serves API 24 and up; both load the URL in this WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                AnalyticsLogger.logDebug("URl: $url")
                view.loadUrl(url)
                // The URL is loaded in this same WebView. Returning true keeps the WebView from
                // loading it a second time.
                return true
            }
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                AnalyticsLogger.logDebug("URl: " + request?.url)
                view?.loadUrl(request?.url.toString())
                return true
            }

            // Runs for every page that finishes, redirects included, so each one is searched for a
            // QR and checked against the callback URL.
            override fun onPageFinished(view: WebView?, url: String) {
                pageLoaded = true
                AnalyticsLogger.logDebug("ON Page Finished: $url")
                handlePageUrl(view, url)
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                AnalyticsLogger.logDebug("Load Resource: $url")
            }
        }
        webView?.loadUrl(url)
        // Each call starts its own ten-second check, counted from when loading begins.
        scheduleTimeout()
    }



    private class EncryptRequestHandler(private val qrPaymentFragment: QrPaymentFragment) {

        /**
         * Its parameter list matches the callback handed to PaymentTracker.handleReturnUrl.
         */
        fun handleEncrypted(
            token: String,
            amount: String,
            pgMerchantId: String
        ) {
            // token fills payerAddress, amount fills spKey and pgMerchantId fills pgId.
            val model = EncryptModel(
                payerAddress = token, spKey = amount, pgId = pgMerchantId
            )

            val activity = (qrPaymentFragment.activity as SabPaisaActivity)
            activity.sendEncryptRequest(model, EncryptResponseCallback(qrPaymentFragment))
        }

        class EncryptResponseCallback(private val qrPaymentFragment: QrPaymentFragment) : ResponseCallback<EncryptModelResponse> {
                  override fun onSuccess(encryptResponse: EncryptModelResponse) {
                // A response that cannot be parsed gives null, which leads to the failure branch
                // below.
                val responseValue = PaymentTracker.parseTransactionResponse(encryptResponse.value)
                val intent = Intent()
                // The parsed response travels back under EXTRA_TRANSACTION.
                intent.putExtra(SabPaisaActivity.EXTRA_TRANSACTION, responseValue)
                val status = responseValue?.status
                     // Any status other than "SUCCESS", including null, ends the activity with
                     // RESULT_FAILURE. Only "SUCCESS" reports RESULT_SUCCESS with the parsed response.
                     if(status == "FAILED" || status != "SUCCESS"){
                         val  activity = (qrPaymentFragment.activity as FinalCheckOutPageActivity)
                         activity.setResult(SabPaisaActivity.RESULT_FAILURE, intent);
                         activity.finish();
                      }else {
                             val activity = (qrPaymentFragment.activity as FinalCheckOutPageActivity)
                             // In this branch the status is "SUCCESS", so responseValue is already
                             // non-null.
                             if (responseValue != null) {
                                 activity.sendResult(activity, SabPaisaActivity.RESULT_SUCCESS, intent, responseValue)
                             }
                         }
            }


            override fun onError(message: String?, ex: Throwable?) {
                // The return value could not be read: the status enquiry decides the outcome.
                val activity = qrPaymentFragment.activity as? SabPaisaActivity ?: return
                activity.finishWithStatus(activity, qrPaymentFragment.paymentDetails, null)
            }
        }
    }


    /**
     * The view is rebuilt from the paymentDetails read in onCreate; bindViews must run first so
     * that bindModel finds the views.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(Layouts.fragmentQrPayment, container, false)
        bindViews(rootView)
        bindModel(paymentDetails)
        return rootView
    }

    private  fun bindViews(rootView: View) {
        recyclerView = rootView.findViewById(Ids.recyclerView)
        container = rootView.findViewById(Ids.qrContainer)
        statusText = rootView.findViewById(Ids.statusText)
        loader = rootView.findViewById(Ids.qrLoader)
        timerText = rootView.findViewById(Ids.timerText)
        progressView = rootView.findViewById(Ids.progressView)
        cancelButton = rootView.findViewById(Ids.cancelButton)
        webView = rootView.findViewById(Ids.webView)
        qrImage = rootView.findViewById(Ids.qrImage)

        loader?.setAnimation("qrcode_lottie.json")
        // The animation starts 30 percent of the way in and repeats up to 100 times.
        loader?.repeatCount = 100
        loader?.speed = 1F
        loader?.progress = 0.3F

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The key must match the one newInstance writes.
            paymentDetails = it.getParcelable("client_details")
        }

    }



    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks and the final toast once the fragment is destroyed.
        timer?.cancel()
    }

    companion object{
        /**
         * Stores the details, even null, under the same key that onCreate reads.
         */
        fun newInstance(clientDetails: PaymentDetailsModel?): QrPaymentFragment {
            val fragment = QrPaymentFragment()
            val args = Bundle()
            args.putParcelable("client_details", clientDetails)
            fragment.arguments = args

            return fragment
        }
    }
}
