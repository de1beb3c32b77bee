/*
 * Hosts the fragment of one payment option and follows that payment to its end. onCreate reads the
 * details and option code from the intent, shows the payable amount under the option's default
 * mapping and starts watching fragments; the fragments then call isPayModeEnabled,
 * selectPaymentMode and openBankPage as the payer chooses and submits. ReturnWatcher looks for the
 * gateway's callback URL on a bank page, and its query goes through the encrypt request into the
 * transaction; a page that closes without it ends in a status enquiry. resultSent and
 * returnHandled keep each page and the screen to one outcome.
 */
package com.sabpaisa.gateway.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.payment.PaymentApiClient
import app.util.PaymentTracker
import callback.ResponseCallback
import checkout.dialogs.Base64ImageDialogFragment
import checkout.dialogs.ConfirmSelectionDialog
import checkout.dialogs.PaymentProgressDialogFragment
import checkout.dialogs.WebViewDialog
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.R
import com.sabpaisa.gateway.android.sdk.SabPaisaGateway
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping
import com.sabpaisa.gateway.android.sdk.models.CardTypeModel
import com.sabpaisa.gateway.android.sdk.models.EncryptModel
import com.sabpaisa.gateway.android.sdk.models.EncryptModelResponse
import com.sabpaisa.gateway.android.sdk.models.TransactionResponsesModel
import payment.ui.BankSearchFragment
import payment.ui.CardEntryFragment
import payment.ui.PayModeGridFragment
import payment.ui.PaymentFragment
import payment.ui.PaymentModeFragment
import payment.ui.PaymentOptionFragment
import payment.ui.QrPaymentFragment
import payment.ui.UpiAppFragment
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The payment screen of one option (extra [EXTRA_OPTION]) and its bank page. Ends with result
 * 902 / 903 (905 from the UPI app timer) carrying the transaction, or RESULT_CANCELED when the
 * payer leaves with back.
 */
class FinalCheckOutPageActivity : SabPaisaActivity() {

    /**
     * Set once in onCreate; readable by the fragments, which call back through these.
     */
    var paymentApiClient: PaymentApiClient? = null
        private set
    var scrollView: ScrollView? = null
        private set
    var amountTextView: TextView? = null
        private set
    var contentFrame: FrameLayout? = null
        private set

    /**
     * Option from EXTRA_OPTION; 0 when missing, which opens the mapping list.
     */
    private var optionCode = 0
    /**
     * Set once a result or a cancel is sent; later results and bank pages are ignored.
     */
    private var resultSent = false
    /**
     * Set when a bank page hit the return URL, so its closing does not also start a status
     * enquiry.
     */
    private var returnHandled = false
    /**
     * Hidden web view of a UPI collect request; destroyed with a new request, with the bank page
     * or with this screen.
     */
    private var collectPage: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_final_check_out_page)
        scrollView = findViewById(R.id.final_scroll_view)
        amountTextView = findViewById(R.id.final_amount_text)
        contentFrame = findViewById(R.id.final_content_frame)
        paymentApiClient = getPaymentViewModel()
        @Suppress("DEPRECATION")
        paymentDetails = intent.getParcelableExtra(EXTRA_CLIENT_DETAILS)
        optionCode = intent.getIntExtra(EXTRA_OPTION, 0)
        findViewById<TextView>(R.id.final_client_name)?.text = paymentDetails?.clientName
        showPayableAmount(defaultMapping())
        // Registered before the first fragment is added; false means fragments nested in child
        // managers are not watched.
        supportFragmentManager.registerFragmentLifecycleCallbacks(bankPageWatcher, false)
        // After recreation the fragment manager restores the screens itself, so they are not added
        // twice.
        if (savedInstanceState == null) showPaymentScreen()
    }

    override fun onDestroy() {
        collectPage?.destroy()
        collectPage = null
        super.onDestroy()
    }

    private fun showPaymentScreen() {
        val details = paymentDetails
        if (details == null) {
            finish()
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        // Option codes as in openPaymentOption; all screens get the same details.
        val screen: Fragment = when (optionCode) {
            2 -> CardEntryFragment.newInstance(details)
            6 -> {
                // UPI shows the app list in the extra frame beside the VPA screen, in the same
                // transaction.
                transaction.replace(R.id.final_extra_frame, UpiAppFragment.newInstance(details))
                PaymentFragment.create(details)
            }
            8 -> QrPaymentFragment.newInstance(details)
            3 -> BankSearchFragment.newInstance(details)
            7 -> PayModeGridFragment.newInstance(details)
            4 -> PaymentModeFragment.newInstance(details)
            else -> PaymentOptionFragment.newInstance(details)
        }
        transaction.replace(R.id.final_content_frame, screen).commit()
    }

    /**
     * Takes the first mapping in activeMapping order whose paymode is listed; the order of
     * paymodeIds does not matter.
     */
    private fun mappingFor(paymodeIds: Collection<Int>): ActiveMapping? =
        paymentDetails?.activeMapping?.firstOrNull { it.paymode?.paymodeId in paymodeIds }

    /** The mapping whose fee applies before the payer picks one. */
    private fun defaultMapping(): ActiveMapping? = when (optionCode) {
        2 -> mappingFor(CARD_PAYMODES)
        4 -> mappingFor(CASH_PAYMODES)
        6, 8, 3, 7 -> mappingFor(listOf(optionCode))
        else -> null
    }

    /** Amount with the mapping's fee; the view adds the donation. */
    private fun showPayableAmount(mapping: ActiveMapping?) {
        val amount = amountWithFee(paymentDetails, mapping)
        // Stored in the companion, so getPayableAmount returns the last value shown here, even
        // after this screen is gone.
        amountToPay = amount.toDouble()
        val total = amount.add(BigDecimal((paymentDetails?.donationAmount ?: 0.0).toString()))
        amountTextView?.text = total.setScale(2, RoundingMode.HALF_UP).toPlainString()
    }

    /** Whether [mapping] can take this payment; when it can, its fee becomes the payable one. */
    fun isPayModeEnabled(mapping: ActiveMapping): Boolean {
        // A null active flag counts as active; fees need a matching slab unless the mapping has no
        // fee list.
        val enabled = mapping.active != false &&
            mapping.paymode?.active != false &&
            (mapping.feeList.isNullOrEmpty() || feeSlab(paymentDetails, mapping) != null)
        // Side effect: each enabled check makes that mapping's fee the payable one, so checking a
        // list leaves the last enabled mapping shown.
        if (enabled) showPayableAmount(mapping)
        return enabled
    }

    /**
     * A card number too short to look up falls back to the card group's first mapping.
     */
    fun onCardNumberIncomplete() = showPayableAmount(defaultMapping())

    fun resetSelection() = showPayableAmount(defaultMapping())

    /** The card lookup chose [paymodeId] (1, 2, 12 or 14): its fee applies. */
    fun selectPaymentMode(paymodeId: Int) = showPayableAmount(mappingFor(listOf(paymodeId)) ?: defaultMapping())

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // With a bank page open, back closes only the page; its destruction then starts the status
        // enquiry.
        if (supportFragmentManager.findFragmentByTag(TAG_BANK_PAGE) != null) {
            confirmLeave { dismissDialog(TAG_BANK_PAGE) }
        } else {
            confirmLeave {
                // Marked sent first, so a result arriving after the cancel is dropped.
                resultSent = true
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    /** Asks before leaving a payment; [leave] runs on confirm. */
    private fun confirmLeave(leave: () -> Unit) {
        // Does nothing while a confirm is open or dialogs cannot be shown, so taps don't stack
        // dialogs.
        if (supportFragmentManager.findFragmentByTag(TAG_CONFIRM) != null || !canShowDialog()) return
        ConfirmSelectionDialog.create(Selection(confirm = {
            dismissDialog(TAG_CONFIRM)
            leave()
        })).show(supportFragmentManager, TAG_CONFIRM)
    }

    /**
     * Shows the bank page of a submitted payment: a base64 image answer as the image, a UPI collect
     * request (paymode 6) as the waiting screen, anything else in the web view. The gateway's
     * return URL decides the outcome; a page closed without it ends by a status enquiry.
     */
    fun openBankPage(url: String?, paymodeId: Int, mapping: ActiveMapping?) {
        // A missing URL, a finished payment or a screen that can't show dialogs opens nothing.
        if (url.isNullOrEmpty() || resultSent || !canShowDialog()) return
        hideLoader()
        hideProgress()
        // Each new page can end once more through its return URL.
        returnHandled = false
        // Back on the image or web page asks first, then closes only the page.
        val closePage = { confirmLeave { dismissDialog(TAG_BANK_PAGE) } }
        val page: DialogFragment = when {
            // Everything after the first "base64," marker is the image data.
            url.contains("base64,") ->
                Base64ImageDialogFragment.create(url.substringAfter("base64,"), 6, 0, Selection(back = closePage))
            paymodeId == UPI_COLLECT_PAYMODE -> {
                loadCollectRequest(url)
                // The fee mapping is passed only when it has a slab for this payment.
                PaymentProgressDialogFragment.create(paymentDetails, mapping?.takeIf { feeSlab(paymentDetails, it) != null })
            }
            else -> WebViewDialog.create(url, Selection(cancel = closePage))
        }
        // Only the waiting screen of a collect request closes on back or outside taps; the others
        // go through confirmLeave.
        page.isCancelable = page is PaymentProgressDialogFragment
        // The tag lets back, the return URL and the fragment watcher find this page.
        page.show(supportFragmentManager, TAG_BANK_PAGE)
    }

    /** The collect request's page runs unseen while the waiting screen shows. */
    private fun loadCollectRequest(url: String) {
        // A previous collect page is destroyed so only one runs.
        collectPage?.destroy()
        collectPage = WebView(this).also {
            it.settings.javaScriptEnabled = true
            it.webViewClient = ReturnWatcher()
            it.loadUrl(url)
        }
    }

    private val bankPageWatcher = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
            // Replaces the dialog's web client once its view exists, so its pages are checked for
            // the return URL.
            if (f is WebViewDialog) v.findViewById<WebView>(Ids.web_view)?.webViewClient = ReturnWatcher()
        }

        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            // Only a bank page closing for good counts; finishing and configuration changes are
            // skipped.
            if (f.tag != TAG_BANK_PAGE || isFinishing || isChangingConfigurations) return
            collectPage?.destroy()
            collectPage = null
            // A page closed without a return URL or a result is settled by asking the gateway for
            // the status.
            if (!resultSent && !returnHandled) {
                checkTransactionStatus(paymentDetails, this@FinalCheckOutPageActivity)
            }
        }
    }

    /** Watches a bank page for the gateway's return URL. */
    private inner class ReturnWatcher : WebViewClient() {
        /**
         * Both overloads are kept so the check runs on old and new Android versions.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
            onPageUrl(request.url.toString())

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = onPageUrl(url)

        /**
         * Also sees loads that shouldOverrideUrlLoading misses, such as the first loadUrl; the
         * return value is ignored here, and returnHandled stops a second handling.
         */
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            onPageUrl(url)
        }
    }

    private fun onPageUrl(url: String?): Boolean {
        // Matches by substring; with no base URL set the callback URL is just
        // "/SabPaisa/sdkResponse". Returning true stops the web view from loading it.
        if (url == null || !url.contains(SabPaisaGateway.getCallbackUrl())) return false
        onBankReturn(url)
        return true
    }

    /** The return URL's value is read by the gateway into the transaction that ends this page. */
    private fun onBankReturn(url: String) {
        if (returnHandled || resultSent) return
        returnHandled = true
        // returnHandled is set before the page is dismissed, so the watcher's onFragmentDestroyed
        // sees it and starts no enquiry.
        dismissDialog(TAG_BANK_PAGE)
        // A return URL without a query carries no answer, so the status is asked for.
        if (Uri.parse(url).encodedQuery.isNullOrEmpty()) {
            checkTransactionStatus(paymentDetails, this)
            return
        }
        showLoader()
        PaymentTracker.handleReturnUrl(url, this, paymentDetails) { token, amount, pgMerchantId ->
            sendEncryptRequest(
                EncryptModel(payerAddress = token, spKey = amount, pgId = pgMerchantId),
                object : ResponseCallback<EncryptModelResponse> {
                    override fun onSuccess(response: EncryptModelResponse) {
                        hideLoader()
                        // The value is read as "key=value&..." pairs; with no content the model is
                        // null.
                        val model = PaymentTracker.parseTransactionResponse(response.value)
                        finishWithStatus(this@FinalCheckOutPageActivity, paymentDetails, model)
                    }

                    override fun onError(message: String?, throwable: Throwable?) {
                        hideLoader()
                        // If the encrypt call fails, the enquiry decides the outcome instead.
                        checkTransactionStatus(paymentDetails, this@FinalCheckOutPageActivity)
                    }
                })
        }
    }

    override fun onPaymentResult(code: Int, intent: Intent, model: TransactionResponsesModel?) {
        // Only the first result is passed on to the base class.
        if (resultSent) return
        resultSent = true
        super.onPaymentResult(code, intent, model)
    }

    companion object {
        const val EXTRA_OPTION = "payment_option"
        private const val TAG_BANK_PAGE = "bank_page"
        private const val TAG_CONFIRM = "confirm_leave"
        private const val UPI_COLLECT_PAYMODE = 6
        /**
         * Paymode ids that count as card (first is the default) and as cash, NEFT, RTGS and IMPS.
         */
        private val CARD_PAYMODES = listOf(2, 1, 12, 14)
        private val CASH_PAYMODES = listOf(4, 13, 5, 10)

        /**
         * Static, so it outlives this screen and is shared by any screen that reads it.
         */
        private var amountToPay: Double = 0.0

        /** Card types of the card brand list, filled by the card screen. */
        val cardTypes = ArrayList<CardTypeModel>()

        /** What the open payment screen charges before donations: the amount plus its fee. */
        @JvmStatic
        fun getPayableAmount(): Double = amountToPay
    }
}
