/*
 * Runs the first stage of a payment. A fresh start asks the API for the merchant setup, merges it
 * with the request held in SabPaisaGateway.current into a PaymentDetailsModel and shows the
 * details fragment; after recreation the saved model is reused and no API call is made. The
 * fragments call the public methods here to set the header, the fee and summary lines, to move on
 * to the options list and to open an option's screen. That screen reports back through
 * onActivityResult. resultDelivered and pendingOutcome let the outcome screen appear once, and
 * only while dialogs can be shown.
 */
package com.sabpaisa.gateway.android.sdk.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.upi.PaymentInfoFragment
import app.upi.PaymentInfoFragment2
import callback.ResponseCallback
import checkout.dialogs.FailureDialogFragment
import checkout.dialogs.SuccessDialogFragment
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.R
import com.sabpaisa.gateway.android.sdk.SabPaisaGateway
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping
import com.sabpaisa.gateway.android.sdk.models.MerchantInitResponse
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import com.sabpaisa.gateway.android.sdk.models.TransactionResponsesModel
import java.io.IOException
import java.math.BigDecimal

/**
 * First checkout screen: merchant init, the payer details, then the payment options. A chosen
 * option opens [FinalCheckOutPageActivity] for a result; the outcome is shown on the success or
 * failure screen and then handed to the gateway's callback, once.
 */
class CheckoutPaymentInformationActivity : SabPaisaActivity() {

    private var clientNameText: TextView? = null
    private var pageTitleText: TextView? = null
    private var amountText: TextView? = null
    private var feeText: TextView? = null
    /**
     * Set by the first outcome; any later one is ignored.
     */
    private var resultDelivered = false
    /**
     * Outcome screen held back until onPostResume, when it could not be shown at once.
     */
    private var pendingOutcome: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_payment_information)
        clientNameText = findViewById(R.id.checkout_client_name)
        pageTitleText = findViewById(R.id.checkout_page_title)
        amountText = findViewById(R.id.checkout_amount)
        feeText = findViewById(R.id.checkout_fee)

        // Recreated after a process or configuration change: the saved model replaces merchant
        // init, so the payment keeps its transaction id.
        val saved = savedInstanceState?.getParcelable<PaymentDetailsModel>(EXTRA_CLIENT_DETAILS)
        if (saved != null) {
            paymentDetails = saved
            showHeader(saved, null)
        } else {
            startMerchantInit()
        }
    }

    /**
     * Saves the details so a recreated screen restores them rather than starting a new init and a
     * new transaction id.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        paymentDetails?.let { outState.putParcelable(EXTRA_CLIENT_DETAILS, it) }
    }

    private fun startMerchantInit() {
        val gateway = SabPaisaGateway.current
        val api = getPaymentViewModel()
        // Without a gateway request, for example after the process was restarted, there is nothing
        // to pay, so the screen closes.
        if (gateway == null || api == null) {
            finish()
            return
        }
        // A new payment: UPI intents cached for an earlier one are not reused.
        GatewayActivity.clearPaymentSession()
        showLoader()
        // The client code and transaction password of the gateway request are the init's
        // credentials; null ones are sent as empty strings.
        api.initMerchant(object : ResponseCallback<MerchantInitResponse> {
            override fun onSuccess(response: MerchantInitResponse) {
                hideLoader()
                val details = buildPaymentDetails(response, gateway)
                paymentDetails = details
                showHeader(details, null)
                // The answer can arrive after the state was saved, so the commit may lose state
                // instead of throwing.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.checkout_fragment_container, PaymentInfoFragment.create(details))
                    .commitAllowingStateLoss()
            }

            override fun onError(message: String?, throwable: Throwable?) {
                hideLoader()
                // A network failure (IOException) wins over any message; otherwise the server's
                // message is shown, or a generic text when it is empty.
                val text = when {
                    throwable is IOException -> getString(R.string.activity_network_error)
                    message.isNullOrEmpty() -> getString(R.string.activity_generic_error)
                    else -> message
                }
                // The alert's action closes the screen, since there is no setup to pay with.
                showAlert("Error", text, false) { finish() }
            }
        }, gateway.clientCode.orEmpty(), gateway.transUserPassword.orEmpty())
    }

    /** The init answer's merchant setup plus the payer and amount given to the gateway builder. */
    private fun buildPaymentDetails(init: MerchantInitResponse, gateway: SabPaisaGateway): PaymentDetailsModel {
        // Joins the non-blank name parts: first "A" and last " " give "A"; two blank parts give ""
        // and the payer name "NA".
        val name = listOfNotNull(gateway.firstName, gateway.lastName)
            .filter { it.isNotBlank() }
            .joinToString(" ")
        return PaymentDetailsModel(
            clientId = init.clientId,
            clientCode = init.clientCode ?: gateway.clientCode,
            clientName = init.clientName,
            clientTxnid = "${System.currentTimeMillis()}${(1000..9999).random()}",
            requestAmount = gateway.amount,
            amountType = init.amountType ?: "INR",
            // Missing payer fields travel as "NA", which the details screen makes editable.
            payerName = name.ifBlank { "NA" },
            payerEmail = gateway.emailId?.takeIf { it.isNotBlank() } ?: "NA",
            payerMobNumber = gateway.mobileNumber?.takeIf { it.isNotBlank() } ?: "NA",
            donationAmount = 0.0,
            donationFlag = init.donationFlag,
            donationList = init.donationList ?: ArrayList(),
            donationSelectedIndex = ArrayList(),
            activeMapping = init.activeMapping ?: ArrayList(),
            chkoutCancelBtn = init.chkoutCancelBtn,
            isVpaVerify = init.isVpaVerify,
            aes_api_key = gateway.aesApiKey,
            aes_api_iv = gateway.aesApiIv
        )
    }

    private fun showHeader(details: PaymentDetailsModel?, mapping: ActiveMapping?) {
        clientNameText?.text = details?.clientName ?: details?.clientCode
        // Header total is the amount with the mapping's fee plus any donation; with no mapping the
        // fee part is whatever amountWithFee gives for null.
        val total = amountWithFee(details, mapping).add(BigDecimal((details?.donationAmount ?: 0.0).toString()))
        amountText?.text = money(details, total)
    }

    /** Header for the payer details screen. */
    fun initUI(view: View) {
        // The view argument is not used; only the header changes.
        pageTitleText?.text = getString(R.string.activity_details_title)
        showHeader(paymentDetails, null)
    }

    fun onPaymentInfoViewCreated() {
        hideLoader()
        // The details screen has no chosen mode, so the fee line stays hidden.
        feeText?.visibility = View.GONE
    }

    /** Header for the payment options screen. */
    fun initUIV2(v: View) {
        pageTitleText?.text = getString(R.string.activity_options_title)
        showHeader(paymentDetails, null)
    }

    /** Pay on the details screen: the (possibly edited) details go on to the payment options. */
    fun submitPaymentDetails(details: PaymentDetailsModel?) {
        // Prefers the edited details, then the stored ones; with neither it does nothing.
        val model = details ?: paymentDetails ?: return
        paymentDetails = model
        // Added to the back stack, so back returns to the details screen.
        supportFragmentManager.beginTransaction()
            .replace(R.id.checkout_fragment_container, PaymentInfoFragment2.newInstance(model))
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    /** Amount, fee (of [mapping], when given), donation and total, on the header and in [v]. */
    fun updatePaymentSummary(details: PaymentDetailsModel?, mapping: ActiveMapping?, v: View) {
        if (details != null) paymentDetails = details
        // The same helper without a mapping gives the base amount, so the fee is the difference of
        // the two: if it gives 100.00 and 103.50 with the mapping, the fee line shows 3.50, and a
        // donation of 10 makes the total 113.50.
        val requestAmount = amountWithFee(details, null)
        val withFee = amountWithFee(details, mapping)
        val donation = BigDecimal((details?.donationAmount ?: 0.0).toString())
        val total = withFee.add(donation)
        v.findViewById<TextView>(Ids.w0)?.text = getString(R.string.activity_summary_amount, money(details, requestAmount))
        v.findViewById<TextView>(Ids.p)?.text = getString(R.string.activity_summary_fee, money(details, withFee.subtract(requestAmount)))
        v.findViewById<TextView>(Ids.I)?.text = getString(R.string.activity_summary_total, money(details, total))
        v.findViewById<TextView>(Ids.i)?.let {
            it.text = getString(R.string.activity_summary_donation, money(details, donation))
            // The donation line appears only for a donation above zero.
            it.visibility = if (donation.signum() > 0) View.VISIBLE else View.GONE
        }
        showHeader(details, mapping)
        // Without a mapping the header fee line is hidden; with one it keeps whatever
        // showFeeDetails set.
        if (mapping == null) feeText?.visibility = View.GONE
    }

    /** Shows the fee [mapping] charges for this payment. */
    fun showFeeDetails(mapping: ActiveMapping?) {
        val details = paymentDetails
        // Fee as the difference between the amount with and without the mapping, as in
        // updatePaymentSummary.
        val fee = amountWithFee(details, mapping).subtract(amountWithFee(details, null))
        feeText?.text = getString(R.string.activity_summary_fee, money(details, fee))
        feeText?.visibility = if (mapping != null) View.VISIBLE else View.GONE
        showHeader(details, mapping)
    }

    /**
     * Opens the payment screen for a tile: 2 card, 6 UPI (VPA and apps), 8 QR, 3 net banking,
     * 7 wallets, 4 cash/NEFT/RTGS/IMPS, anything else the mapping list.
     */
    fun openPaymentOption(code: Int) {
        // Without details no screen is opened, and the loader is left as it is.
        val details = paymentDetails ?: return
        hideLoader()
        val intent = Intent(this, FinalCheckOutPageActivity::class.java)
            .putExtra(EXTRA_CLIENT_DETAILS, details)
            .putExtra(FinalCheckOutPageActivity.EXTRA_OPTION, code)
        // Its result comes back to onActivityResult under REQUEST_PAYMENT.
        @Suppress("DEPRECATION")
        startActivityForResult(intent, REQUEST_PAYMENT)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results of other requests are left to the base class.
        if (requestCode != REQUEST_PAYMENT) return
        @Suppress("DEPRECATION")
        val model = data?.getSerializableExtra(EXTRA_TRANSACTION) as? TransactionResponsesModel
        when (resultCode) {
            // A null intent is replaced by an empty one; other result codes, such as
            // RESULT_CANCELED after back, change nothing, so the options stay open.
            RESULT_SUCCESS, RESULT_FAILURE -> onPaymentResult(resultCode, data ?: Intent(), model)
            // The UPI app did not answer in time: the gateway knows whether it was paid.
            RESULT_TIMEOUT -> checkTransactionStatus(paymentDetails, this)
        }
    }

    /** Shows the success or failure screen; its button hands the outcome to the callback. */
    override fun onPaymentResult(code: Int, intent: Intent, model: TransactionResponsesModel?) {
        hideLoader()
        hideProgress()
        // Only the first outcome per activity instance is shown.
        if (resultDelivered) return
        resultDelivered = true
        val outcome = model ?: createFailedResponse()
        val success = code == RESULT_SUCCESS
        val showScreen = {
            val screen = if (success) {
                SuccessDialogFragment.create(outcome, Selection(selected = { deliver(true, outcome) }))
            } else {
                FailureDialogFragment.create(Selection(selected = { deliver(false, outcome) }))
            }
            screen.isCancelable = false
            screen.show(supportFragmentManager, TAG_OUTCOME)
        }
        // An outcome that arrives while another app is in front waits for this screen to return.
        if (canShowDialog()) showScreen() else pendingOutcome = showScreen
    }

    override fun onPostResume() {
        super.onPostResume()
        // Cleared before running, so the held screen is shown only once.
        pendingOutcome?.let {
            pendingOutcome = null
            it()
        }
    }

    private fun deliver(success: Boolean, model: TransactionResponsesModel) {
        // The callback is taken and cleared before use, so a second deliver finds none and reports
        // nothing.
        val callback = SabPaisaGateway.paymentCallback
        SabPaisaGateway.paymentCallback = null
        GatewayActivity.clearPaymentSession()
        dismissDialog(TAG_OUTCOME)
        // Finishes before calling back, so the merchant's code runs with the checkout already
        // closing.
        finish()
        if (success) callback?.onPaymentSuccess(model) else callback?.onPaymentFail(model)
    }

    companion object {
        /**
         * Request code that marks the option screen's result in onActivityResult.
         */
        const val REQUEST_PAYMENT = 901
        private const val TAG_OUTCOME = "outcome"
    }
}
