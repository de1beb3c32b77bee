/*
 * Drives the UPI address entry on the checkout screen. Each edit checks the address's shape, and
 * after a pause in typing the address is either sent for validation or simply accepted, which
 * enables the pay button. Arguments set by create are read in onCreate, views are bound in
 * initViews before setupPayment picks the payment mapping, and every network call goes through the
 * host activity's paymentApiClient. The text watcher and the delayed verifyRunnable share
 * creditCardRequest and lastInputTime on the main thread. Paying builds a fresh request,
 * optionally validates it, then submitCard opens the bank page or reports the error.
 */
package payment.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import callback.ResponseCallback
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.Layouts
import com.sabpaisa.gateway.android.sdk.Strings
import com.sabpaisa.gateway.android.sdk.activity.FinalCheckOutPageActivity
import com.sabpaisa.gateway.android.sdk.activity.SabPaisaActivity
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping
import com.sabpaisa.gateway.android.sdk.models.CreditCardRequest
import com.sabpaisa.gateway.android.sdk.models.CreditCardResponse
import com.sabpaisa.gateway.android.sdk.models.IntentUPIResponseModel
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import com.sabpaisa.gateway.android.sdk.models.VpaValidationUPiIdRequestBody
import com.sabpaisa.gateway.android.sdk.models.VpaValidationUPiIdResponseBody

/**
 * The host must be a FinalCheckOutPageActivity that is also a SabPaisaActivity, because the
 * activity is cast to both without checks.
 */
class PaymentFragment : Fragment() {

    private var paymentDetails: PaymentDetailsModel? = null
    private var vpaInput: EditText? = null
    private var validIndicator: TextView? = null
    private var invalidIndicator: TextView? = null
    private var validIcon: ImageView? = null
    private var cancelButton: Button? = null
    private var clearIcon: ImageView? = null
    private var payButton: Button? = null
    private var authToken: String? = null
    /**
     * Holds the request built for the latest well-formed address, with that address in udf1;
     * runVerification reads it when a delayed check fires.
     */
    var creditCardRequest: CreditCardRequest? = null
    var delayMillis: Long = 1000
    /**
     * Stamped at each well-formed edit so that an earlier delayed check can tell a newer edit came
     * after it.
     */
    var lastInputTime: Long = 0
    /**
     * Bound to the main looper, so delayed checks run on the UI thread and may touch views
     * directly.
     */
    var handler = Handler(Looper.getMainLooper())
    private var activeMapping: ActiveMapping? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The key must match the one written by create.
            paymentDetails = it.getParcelable("client_details")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(Layouts.paymentFragment, container, false)
        // initViews must run first, since setupPayment sets listeners and visibility on the
        // buttons it binds.
        initViews(view)
        setupPayment(paymentDetails)
        return view
    }

    private fun initViews(view: View) {
        payButton = view.findViewById(Ids.payButton)
        vpaInput = view.findViewById(Ids.vpaInput)
        clearIcon = view.findViewById(Ids.clearIcon)
        validIndicator = view.findViewById(Ids.validIndicator)
        invalidIndicator = view.findViewById(Ids.invalidIndicator)
        validIcon = view.findViewById(Ids.validIcon)
        cancelButton = view.findViewById(Ids.cancelButton)

        clearIcon?.setOnClickListener { clearInput(it) }

        // Scrolls the host's scroll view to 500 px below the field's y position so the field stays
        // in view.
        vpaInput?.setOnSingleTapListener {
            val activity = (activity as FinalCheckOutPageActivity)
            val sv = activity.scrollView
            if (sv != null) {
                sv.smoothScrollTo(0, (activity.scrollView
                    ?.findViewById<EditText>(Ids.vpaInput)?.y!! + 500f).toInt())
            }
        }

        vpaInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A null or '@'-less text resets the indicators and keeps paying disabled.
                if (!(s != null && s.contains("@"))) {
                    validIcon?.visibility = View.INVISIBLE
                    invalidIndicator?.visibility = View.INVISIBLE
                    validIndicator?.visibility = View.VISIBLE
                    disablePayButton()
                } else {
                    val vpaParts = s.split("@")
                    // "ab@okbank" passes; "a@okbank" fails because each side needs at least two
                    // characters, and "a@b@c" fails because it splits into three parts.
                    if (vpaParts.size == 2 && vpaParts[0].length > 1 && vpaParts[1].length > 1) {
                        // Paying stays disabled until the delayed check below decides, so a stale
                        // result cannot be paid.
                        disablePayButton()
                        invalidIndicator?.visibility = View.INVISIBLE
                        validIcon?.visibility = View.INVISIBLE
                        validIndicator?.visibility = View.VISIBLE
                        creditCardRequest = (activity as FinalCheckOutPageActivity)
                            .paymentApiClient?.buildCreditCardRequest(
                                paymentDetails!!,
                                activeMapping
                            )
                        if (creditCardRequest != null) {
                            creditCardRequest?.udf1 = vpaInput?.text.toString()
                            lastInputTime = System.currentTimeMillis()
                            // Every well-formed edit posts its own check and none is removed here;
                            // runVerification drops the ones overtaken by later typing.
                            handler.postDelayed(verifyRunnable, delayMillis)
                        }
                    } else {
                        validIcon?.visibility = View.INVISIBLE
                        invalidIndicator?.visibility = View.INVISIBLE
                        validIndicator?.visibility = View.VISIBLE
                        disablePayButton()
                    }
                }
            }
        })
    }

    private fun clearInput(view: View) {
        vpaInput?.setText("")
    }

    private fun setupPayment(paymentDetail: PaymentDetailsModel?) {
        // A null chkoutCancelBtn keeps the button visible; only an explicit false hides it.
        if (paymentDetail != null && paymentDetail.chkoutCancelBtn == false) {
            cancelButton?.visibility = View.GONE
        }
        cancelButton?.setOnClickListener { goBack(it) }
        // Throws if the details or their mapping list are null. If no mapping matches,
        // activeMapping stays null and is passed as null to buildCreditCardRequest.
        val ams = paymentDetail!!.activeMapping!!
        // the first mapping with paymode id 6 is used for the payment
        for (am in ams) {
            if (am != null && am.paymode?.paymodeId == 6) {
                activeMapping = am
                break
            }
        }
        payButton?.setOnClickListener { onPayClicked(paymentDetail, it) }
        // The button starts disabled and is enabled only by a delayed check or a validation
        // result.
        disablePayButton()
    }

    private fun goBack(view: View) {
        (activity as FinalCheckOutPageActivity).onBackPressed()
    }

    /**
     * Builds a fresh request from the current text rather than reusing creditCardRequest. Progress
     * is shown before either path, and the callbacks hide it.
     */
    private fun onPayClicked(paymentDetail: PaymentDetailsModel, view: View) {
        val request = (activity as FinalCheckOutPageActivity)
            .paymentApiClient?.buildCreditCardRequest(paymentDetail, activeMapping)
        if (request != null) {
            request.udf1 = vpaInput?.text.toString()
            (activity as SabPaisaActivity).showProgress()
            if (paymentDetail.isVpaVerify == true)
                validateVpa(request)
            else
                submitCard(request)

        }
    }

    /**
     * submitOnSuccess is true on the pay path, where a valid address goes straight to submitCard.
     * It is false for the delayed check, which only updates the indicators and the button.
     */
    private fun validateVpa(request: CreditCardRequest, submitOnSuccess: Boolean = true) {
        (activity as FinalCheckOutPageActivity)
            .paymentApiClient?.validateVpaUpiId(
                authToken,
                VpaValidationUPiIdRequestBody(
                    request.udf1.toString(),
                    activeMapping?.param9.toString()
                ),
                object : ResponseCallback<VpaValidationUPiIdResponseBody> {
                    override fun onSuccess(data: VpaValidationUPiIdResponseBody) {
                        // A reply that comes after the screen was left has nothing to update.
                        if (activity == null) return
                        if (submitOnSuccess && data.valid) {
                            submitCard(request)
                            return
                        }
                        // Only the pay path showed progress, so only that path hides it here.
                        if (submitOnSuccess) (activity as SabPaisaActivity).hideProgress()

                        // For a valid address, invalidIndicator and validIcon are shown and
                        // validIndicator is hidden; an invalid one reverses this and disables
                        // paying.
                        if (data.valid) {
                            invalidIndicator?.visibility = View.VISIBLE
                            validIcon?.visibility = View.VISIBLE
                            validIndicator?.visibility = View.INVISIBLE
                            enablePayButton()
                        } else {
                            invalidIndicator?.visibility = View.INVISIBLE
                            validIcon?.visibility = View.INVISIBLE
                            validIndicator?.visibility = View.VISIBLE
                            disablePayButton()
                        }
                    }

                    override fun onError(msg: String?, e: Throwable?) {
                        if (activity == null) return
                        // A failed validation call does not block paying: the button is enabled,
                        // and on the pay path the order is submitted anyway.
                        enablePayButton()
                        if (!submitOnSuccess) {
                            return
                        }
                        submitCard(request)
                    }
                }
            )
    }

    private fun disablePayButton() {
        payButton?.setAlpha(0.5f)
        payButton?.setEnabled(false)
        // The proceed label is filled with an empty string, so no amount shows while disabled.
        payButton?.text = java.lang.String.format(getString(Strings.proceed), "")
    }

    private fun enablePayButton() {
        payButton?.setAlpha(1f)
        payButton?.setEnabled(true)
        if (payButton != null) {
            val proceedLabel = getString(Strings.proceed)
            val amountType = paymentDetails?.amountType
            val activity = (activity as FinalCheckOutPageActivity)
            val amount = activity.amountTextView?.text
            // With amountType "INR" and an amount text of "250", the label becomes "(INR 250)" and
            // is put into the proceed string.
            val amountLabel = "($amountType $amount)"
            payButton?.text = java.lang.String.format(proceedLabel, amountLabel)
        }
    }

    fun submitCard(creditCardRequest: CreditCardRequest) {
        (activity as FinalCheckOutPageActivity)
            .paymentApiClient?.submitCreditCardOrder(creditCardRequest, object :
                ResponseCallback<CreditCardResponse> {
                override fun onSuccess(data: CreditCardResponse) {
                    (activity as SabPaisaActivity).hideProgress()
                    // A null or empty bankUrl ends the flow silently after hiding progress.
                    // Otherwise activeMapping and its paymode id must be non-null or this throws.
                    if (data.bankUrl != null && data.bankUrl!!.isNotEmpty()) {
                        (activity as FinalCheckOutPageActivity).openBankPage(
                            data.bankUrl!!,
                            activeMapping?.paymode?.paymodeId!!,
                            activeMapping
                        )
                    }
                }

                override fun onError(msg: String?, e: Throwable?) {
                    (activity as SabPaisaActivity).hideProgress()
                    // A non-empty message is shown as an alert and the screen stays. With no
                    // message, the host is finished with paymentDetails and a null result.
                    if (msg != null && msg.isNotEmpty()) {
                        (activity as SabPaisaActivity).showAlert("Error", msg, false)
                        return
                    }
                    (activity as? SabPaisaActivity)
                        ?.finishWithStatus(activity!!, paymentDetails, null)
                }

            })
    }

    /**
     * Kept as a single instance so that removeCallbacks in onDestroyView can match every posted
     * copy.
     */
    private val verifyRunnable = Runnable { runVerification() }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops pending checks so none touches views after they are gone.
        handler.removeCallbacks(verifyRunnable)
    }

    // runs only once the input has been left unchanged for about delayMillis
    private fun runVerification() {
        // With delayMillis 1000, edits at 0 and 700 ms post checks for 1000 and 1700. At 1000 the
        // test is 1000 > 1200, so that check is skipped; at 1700 it is 1700 > 1200, so it runs. An
        // edit at 300 instead would not stop the first check (1000 > 800).
        if (System.currentTimeMillis() > lastInputTime + delayMillis - 500) {
            val request = creditCardRequest
            if (request != null) {
                if (paymentDetails?.isVpaVerify == true) {
                    validateVpa(request, false)
                } else {
                    enablePayButton()
                }
            }
        }
    }

    companion object PaymentFragmentFactory {
        private var intentUpiResponse: IntentUPIResponseModel? = null

        /**
         * Stores the details under the key onCreate reads.
         */
        fun create(pdm: PaymentDetailsModel?): PaymentFragment {
            val fragment = PaymentFragment()
            val args = Bundle()
            args.putParcelable("client_details", pdm)
            fragment.arguments = args
            return fragment
        }

        fun setIntentUpiResponse(upi: IntentUPIResponseModel?) {
            // The value is held in the companion, so it is shared by all instances of the
            // fragment.
            intentUpiResponse = upi
        }
    }

}
