/*
 * Runs a card-payment form inside a checkout activity. It binds the input views and rechecks
 * validity whenever a field changes, so the pay button is enabled only while isFormValid passes.
 * Once six or more characters are typed, a debounced lookup on a main-thread handler asks the
 * activity's payment API client for the card's issuer data. handleBinResponse then picks the first
 * matching active mapping, highlights the credit or debit tab and shows a brand logo. Paying
 * builds a CreditCardRequest, has the host activity encrypt the card fields through
 * CardEncryptCallback, and submits the encrypted request, opening the returned bank page. The
 * flags cardValid, binUpdateReady, cardBinStatus, selectedMapping and pendingRequest carry state
 * between these asynchronous callbacks, and the code casts activity to its host activity classes,
 * so it must be hosted by one of them.
 */
package payment.ui

import android.annotation.SuppressLint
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
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import callback.PaymentCallback
import callback.ResponseCallback
import com.google.gson.Gson
import com.sabpaisa.gateway.android.sdk.Colors
import com.sabpaisa.gateway.android.sdk.Dimens
import com.sabpaisa.gateway.android.sdk.Drawables
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.Layouts
import com.sabpaisa.gateway.android.sdk.Strings
import com.sabpaisa.gateway.android.sdk.activity.FinalCheckOutPageActivity
import com.sabpaisa.gateway.android.sdk.activity.SabPaisaActivity
import com.sabpaisa.gateway.android.sdk.customcomponents.SatoshiCreditCardEditText
import com.sabpaisa.gateway.android.sdk.customcomponents.SatoshiExpDateEditText
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping
import com.sabpaisa.gateway.android.sdk.models.CardBean
import com.sabpaisa.gateway.android.sdk.models.CardBrands
import com.sabpaisa.gateway.android.sdk.models.CardTypeModel
import com.sabpaisa.gateway.android.sdk.models.CreditCardRequest
import com.sabpaisa.gateway.android.sdk.models.CreditCardResponse
import com.sabpaisa.gateway.android.sdk.models.DebitCreditCardInfoRequest
import com.sabpaisa.gateway.android.sdk.models.DebitCreditCardInfoResponse
import com.sabpaisa.gateway.android.sdk.models.EncryptModel
import com.sabpaisa.gateway.android.sdk.models.EncryptModelResponse
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import app.util.AnalyticsLogger
import util.ExpiryValidator
import app.util.PaymentTracker
import widget.CardErrorListener
import widget.ExpiryCompleteListener
import widget.FontUtils
import java.util.Locale
import kotlin.math.roundToLong

/**
 * Credit/Debit card entry screen.
 *
 * Looks up the card's BIN info once enough digits are typed, shows the
 * brand logo, selects the credit or debit tab and payment mode, and
 * submits the encrypted card payment.
 */
class CardEntryFragment : Fragment(), PaymentCallback {

    /**
     * Set by applyCardBrandLogo to the request handed to handleBinResponse; that request is null
     * after a background lookup and prebuilt after onCardBinResolved.
     */
    private var pendingRequest: CreditCardRequest? = null
    /**
     * Read from the arguments in onCreate; it supplies the amounts, the active mappings and the
     * key and IV used for encryption.
     */
    private var paymentDetails: PaymentDetailsModel? = null

    private var paymentModeLayout: ConstraintLayout? = null
    private var creditTabLabel: TextView? = null
    private var creditTabIndicator: View? = null
    private var debitTabLabel: TextView? = null
    private var debitTabIndicator: View? = null
    /**
     * Written only by selectPaymentMode, after the matching tab has been highlighted.
     */
    private var selectedTab: Int = 1   // 0=debit, 1=credit
    /**
     * Set true when a logo is recognised or by onCardBinResolved. Set false for an unknown brand,
     * a "Not found." detail, a brand code absent from cardTypes, or a short number. It chooses
     * which pay-click path runs.
     */
    private var cardValid: Boolean = false
    /**
     * Filled from the response's brand code in onCardBinResolved and copied into the card's type
     * on the binUpdateReady pay path.
     */
    private var cardTypeCode: String = ""
    /**
     * Set true only in onCardBinResolved and cleared on every card-length change; while true,
     * lookupCardBin returns at once.
     */
    private var binUpdateReady: Boolean = false

    /**
     * Null until a response carries a brand. It is true when the brand code is in cardTypes or the
     * detail starts with "Not found.", and false otherwise, which clears cardValid and sets
     * binUpdateFlag on auto-pay.
     */
    private var cardBinStatus: Boolean? = null
    private var cardBrandName: String? = null
    /**
     * First active mapping whose paymode id fits the card kind, or null when no kind matches. It
     * supplies payMode and endpoint to requests and performanceFlag to isFormValid.
     */
    private var selectedMapping: ActiveMapping? = null

    private var backButton: Button? = null
    private var cardHolderInput: EditText? = null
    private var cardNumberInput: SatoshiCreditCardEditText? = null
    private var cardBrandLogo: ImageView? = null
    private var errorText: TextView? = null
    private var cvvInput: EditText? = null
    private var expiryInput: SatoshiExpDateEditText? = null
    private var payButton: Button? = null

    private var performanceLayout: LinearLayoutCompat? = null
    private var holderLabel: TextView? = null
    private var cvvLabel: TextView? = null
    private var helpIcon: ImageView? = null

    /**
     * Time of the latest length change of six or more characters; lookupCardIfReady compares
     * against it to discard stale posts.
     */
    private var lastInputTime: Long = 0L
    /**
     * Used both as the post delay for each lookup and as the width of the debounce window in
     * lookupCardIfReady.
     */
    var retryDelayMillis: Long = 2000L
    /**
     * Bound to the main looper so lookups run on the UI thread and may touch views directly.
     */
    var handler = Handler(Looper.getMainLooper())

    /**
     * A single Runnable instance, so removeCallbacks in onDestroyView drops every pending post of
     * it at once.
     */
    private val cardLookupTask = Runnable { lookupCardIfReady() }

    companion object {
        /**
         * Stores details under "client_details", the same key onCreate reads back, so the details
         * survive fragment recreation.
         */
        fun newInstance(details: PaymentDetailsModel?): CardEntryFragment {
            return CardEntryFragment().apply {
                arguments = Bundle().apply { putParcelable("client_details", details) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments paymentDetails stays null, and bindListeners then attaches no click
        // handler to the pay button.
        arguments?.let { paymentDetails = it.getParcelable("client_details") }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Views are bound before listeners and resetBrandUi, which read the view fields; any
        // throwable is printed and null returned, leaving the fragment with no view.
        return try {
            val root = inflater.inflate(Layouts.cardEntry, container, false)
            bindViews(root)
            bindListeners(paymentDetails)
            resetBrandUi()
            loadCardBrands()
            root
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops queued lookups after the view is gone; network replies already in flight instead
        // check activity for null.
        handler.removeCallbacks(cardLookupTask)
    }

    /**
     * Fills every view field by id, starts with pay disabled, and wires the card, expiry, holder
     * and tap callbacks, each of which funnels into isFormValid to toggle the pay button.
     */
    private fun bindViews(root: View) {
        backButton        = root.findViewById(Ids.backButton)
        cardHolderInput   = root.findViewById(Ids.cardHolderName)
        cardNumberInput   = root.findViewById(Ids.cardNumber)
        cardBrandLogo     = root.findViewById(Ids.cardBrandLogo)
        errorText         = root.findViewById(Ids.errorText)
        cvvInput          = root.findViewById(Ids.cvv)
        expiryInput       = root.findViewById(Ids.expiryDate)
        payButton         = root.findViewById(Ids.payButton)
        holderLabel       = root.findViewById(Ids.holderLabel)
        cvvLabel          = root.findViewById(Ids.cvvLabel)
        creditTabLabel    = root.findViewById(Ids.creditTabLabel)
        debitTabLabel     = root.findViewById(Ids.debitTabLabel)
        helpIcon          = root.findViewById(Ids.helpIcon)
        paymentModeLayout = root.findViewById(Ids.paymentModeLayout)
        creditTabIndicator= root.findViewById(Ids.creditTabIndicator)
        debitTabIndicator = root.findViewById(Ids.debitTabIndicator)
        performanceLayout = root.findViewById(Ids.performanceLayout)

        disablePayButton()

        // Both calls force-unwrap the holder and code fields, so the layout must contain them or
        // binding throws and onCreateView returns null.
        cardNumberInput?.setRequestFocusItem(cardHolderInput!!)
        expiryInput?.setCvvEditText(cvvInput!!, object : ExpiryCompleteListener {
            override fun onExpiryComplete() {
                if (isFormValid()) enablePayButton() else disablePayButton()
            }
        })

        // Clearing the number hides the rejection message, which would otherwise keep isFormValid
        // false.
        cardNumberInput?.setOnCardErrorListener(object : CardErrorListener {
            override fun onCardCleared() {
                errorText?.visibility = View.GONE
                if (isFormValid()) enablePayButton() else disablePayButton()
            }
            override fun onCardLengthChanged(card: String) {
                // Fewer than six digits cannot be looked up, so the brand UI is reset and the
                // checkout activity is told the number is incomplete. At six or more digits a
                // lookup is scheduled through the debounce in lookupCardIfReady. An edited number
                // is looked up again, even after its type was chosen by hand.
                binUpdateReady = false
                if (card.length < 6) {
                    (activity as FinalCheckOutPageActivity).onCardNumberIncomplete()
                    resetBrandUi()
                } else {
                    // Recording the time here lets earlier posts of cardLookupTask recognise
                    // themselves as stale when they fire.
                    lastInputTime = System.currentTimeMillis()
                    handler.postDelayed(cardLookupTask, retryDelayMillis)
                }
            }
        })

        // Smart space cleanup for cardholder name
        var spaceRemoved = false
        // spaceRemoved and cursorPos are shared between watcher calls because setText re-enters
        // the watcher; the second pass places the cursor.
        var cursorPos = -1
        cardHolderInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val original = s.toString()
                // Leading spaces are dropped, so "  Ann" becomes "Ann"; setText re-runs the
                // watcher, which then finds nothing to strip, ending the recursion.
                val leadingStripped = original.toCharArray()
                    .dropWhile { it == ' ' }
                    .joinToString("")
                if (leadingStripped != original) {
                    cardHolderInput?.setText(leadingStripped)
                }
                if (isFormValid()) enablePayButton() else disablePayButton()
            }
            override fun afterTextChanged(s: Editable?) {
                var text = s.toString()
                var replaced = false
                // Repeats until no double space remains, so three spaces shrink to two and then to
                // one; cursorPos keeps the index of the last pair found.
                while (text.contains("  ")) {
                    cursorPos = text.indexOf("  ")
                    text = text.replace("  ", " ")
                    replaced = true
                }
                // Replacing text re-enters the watcher. That pass finds no pair, so it moves the
                // cursor; for "A  B" the pair is at 1, giving "A B" with the cursor at 2, just
                // after the space.
                if (replaced) {
                    spaceRemoved = true
                    cardHolderInput?.setText(text)
                } else {
                    if (spaceRemoved && cursorPos != -1) {
                        cardHolderInput?.setSelection(cursorPos + 1)
                    }
                    spaceRemoved = false
                    cursorPos = -1
                }
            }
        })

        // Each tap scrolls the activity's scroll view to a title or the pay button's y plus a
        // fixed pixel offset; the !! throws if that view is not found.
        cardNumberInput?.setOnSingleTapListener {
            val scrollView = (activity as FinalCheckOutPageActivity).scrollView
            scrollView?.smoothScrollTo(0, (scrollView.findViewById<TextView>(Ids.cardNumberTitle)?.y!! + 100).toInt())
        }
        cardHolderInput?.setOnSingleTapListener {
            val scrollView = (activity as FinalCheckOutPageActivity).scrollView
            scrollView?.smoothScrollTo(0, (scrollView.findViewById<TextView>(Ids.cardHolderTitle)?.y!! + 200).toInt())
        }
        expiryInput?.setOnSingleTapListener {
            val scrollView = (activity as FinalCheckOutPageActivity).scrollView
            scrollView?.smoothScrollTo(0, (scrollView.findViewById<Button>(Ids.payButton)?.y!! + 50).toInt())
        }
        cvvInput?.setOnSingleTapListener {
            val scrollView = (activity as FinalCheckOutPageActivity).scrollView
            scrollView?.smoothScrollTo(0, (scrollView.findViewById<Button>(Ids.payButton)?.y!! + 50).toInt())
        }

        // Unlike the tap handler, focus skips the scroll when the title is missing.
        cardHolderInput?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val checkoutActivity = activity as FinalCheckOutPageActivity
                val title = checkoutActivity.scrollView?.findViewById<TextView>(Ids.cardHolderTitle)
                if (title != null) {
                    val y = (title.y + 200f).toInt()
                    checkoutActivity.scrollView?.smoothScrollTo(0, y)
                }
            }
        }
    }

    /**
     * Replaces the shared static cardTypes list with one entry per returned brand, holding its
     * code, its position and its logo URL. handleBinResponse checks each looked-up brand code
     * against this list.
     */
    private fun loadCardBrands() {
        val api = (activity as FinalCheckOutPageActivity).paymentApiClient
        api?.fetchCardBrands(object : ResponseCallback<CardBrands> {
            override fun onSuccess(response: CardBrands) {
                AnalyticsLogger.log(Gson().toJson(response), true)
                // Clearing first keeps repeated loads from duplicating entries.
                FinalCheckOutPageActivity.cardTypes.clear()
                response.cardBrands.forEachIndexed { index, brand ->
                    FinalCheckOutPageActivity.cardTypes.add(
                        CardTypeModel(brand.card_brand_code, null, null, 0, index, brand.logo_url)
                    )
                }
            }
            // Failures are ignored, so cardTypes keeps its previous content; if empty, every
            // looked-up brand sets cardBinStatus false.
            override fun onError(message: String?, throwable: Throwable?) {}
        })
    }

    /**
     * Hides the back button only when chkoutCancelBtn is explicitly false, wires the back, help
     * and code-field handlers, and, when details exist, the pay handler with its three submission
     * paths.
     */
    @SuppressLint("NewApi")
    private fun bindListeners(details: PaymentDetailsModel?) {
        if (details != null && details.chkoutCancelBtn == false) {
            backButton?.visibility = View.GONE
        }
        backButton?.setOnClickListener {
            (activity as FinalCheckOutPageActivity).onBackPressed()
        }
        cvvInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (isFormValid()) enablePayButton() else disablePayButton()
            }
            override fun afterTextChanged(s: Editable?) {
                // An emptied code field switches to the empty-state text colour; activity!! throws
                // if the fragment is detached.
                val color = if (s != null && s.length == 0) Colors.cvvEmptyText else Colors.cvvText
                cvvInput?.setTextColor(ContextCompat.getColor(activity!!, color))
            }
        })
        helpIcon?.setOnClickListener {
            (activity as SabPaisaActivity).openHelp()
        }
        if (details != null) {
            payButton?.setOnClickListener {
                // This path runs after onCardBinResolved. It builds a request with the selected
                // mapping's paymode and endpoint, flags a bin update, sets the stored type code
                // and goes straight to encryption.
                if (binUpdateReady) {
                    if (!isFormValid()) return@setOnClickListener
                    (activity as SabPaisaActivity).showLoader()
                    val request = buildCreditCardRequest(details)
                    request.payMode = selectedMapping?.paymode
                    request.endPoint = selectedMapping?.endpoint
                    request.binUpdateFlag = true
                    request.cardBean?.cardType = cardTypeCode
                    encryptCardDetails(request, selectedMapping)
                }
                // A recognised card triggers a fresh lookup with auto-pay, so the request is
                // encrypted and sent from handleBinResponse once the reply arrives.
                if (cardValid) {
                    if (!isFormValid()) return@setOnClickListener
                    (activity as SabPaisaActivity).showLoader()
                    val request = buildCreditCardRequest(details)
                    lookupCardBin(details, request, true)
                } else {
                    // Otherwise the number is handed to the host's validateCard, with this
                    // fragment as the PaymentCallback whose onCardBinResolved is implemented
                    // below.
                    startPayment(pendingRequest)
                }
            }
        }
    }

    /**
     * Padding is re-applied from the dimension because setting a new background drawable can
     * replace the view's padding.
     */
    private fun markFieldInvalid(editText: EditText?) {
        editText?.setBackgroundResource(Drawables.inputError)
        context?.resources?.getDimension(Dimens.inputPadding)?.toInt()?.let { pad ->
            editText?.setPadding(pad, pad, pad, pad)
        }
    }

    private fun markFieldValid(editText: EditText?) {
        editText?.setBackgroundResource(Drawables.inputNormal)
        context?.resources?.getDimension(Dimens.inputPadding)?.toInt()?.let { pad ->
            editText?.setPadding(pad, pad, pad, pad)
        }
    }

    /**
     * Highlights tab 1 (credit) or any other index (debit) and resets the tab UI instead when the
     * formatted number is too short.
     */
    private fun selectPaymentMode(tabIndex: Int) {
        val cardSize = cardNumberInput?.text?.length!!
        // The length includes spaces: 14 characters is "1234 5678 9012", so twelve digits still
        // reset, and highlighting starts at 15 characters.
        if (cardSize <= 14) {
            resetBrandUi()
            return
        }
        // The chosen tab gets the indicator colour, the selection drawable and a bold label; the
        // other gets a transparent indicator, no drawable and a regular label.
        if (tabIndex == 1) {
            creditTabIndicator?.setBackgroundColor(ContextCompat.getColor(requireContext(), Colors.tabIndicator))
            debitTabIndicator?.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.transparent))
            creditTabLabel?.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(requireContext(), Drawables.tabSelected), null, null, null
            )
            creditTabLabel?.setTextColor(ContextCompat.getColor(requireContext(), Colors.tabTextSelected))
            creditTabLabel?.setTypeface(FontUtils.getBoldTypeface(context))
            debitTabLabel?.setTextColor(ContextCompat.getColor(requireContext(), Colors.tabTextUnselected))
            debitTabLabel?.setTypeface(FontUtils.getRegularTypeface(context))
            debitTabLabel?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else {
            debitTabIndicator?.setBackgroundColor(ContextCompat.getColor(requireContext(), Colors.tabIndicator))
            creditTabIndicator?.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.transparent))
            debitTabLabel?.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(requireContext(), Drawables.tabSelected), null, null, null
            )
            creditTabLabel?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            creditTabLabel?.setTextColor(ContextCompat.getColor(requireContext(), Colors.tabTextUnselected))
            creditTabLabel?.setTypeface(FontUtils.getRegularTypeface(context))
            debitTabLabel?.setTextColor(ContextCompat.getColor(requireContext(), Colors.tabTextSelected))
            debitTabLabel?.setTypeface(FontUtils.getBoldTypeface(context))
        }
        selectedTab = tabIndex
    }

    /**
     * Every length change posts this task, and only the post from the latest change passes. With a
     * 2000 ms delay, input at 0 and 1000 posts runs at 2000 and 3000. At 2000 the check is 2000 >
     * 1000+2000-500 = 2500, false; at 3000 it passes.
     */
    private fun lookupCardIfReady() {
        val currentTime = System.currentTimeMillis()
        if (currentTime > lastInputTime + retryDelayMillis - 500) {
            // Each digit is replaced with "*" before logging, so only the spacing of the number
            // reaches the log.
            val maskedNumber = cardNumberInput?.text?.toString()?.replace(Regex("\\d"), "*")
            AnalyticsLogger.log("Card number request: $maskedNumber", debug = true)
            // Five characters or fewer clear cardValid and the brand UI instead of querying.
            if (cardNumberInput?.text.toString().length > 5) {
                lookupCardBin(paymentDetails, null, false)
            } else {
                cardValid = false
                resetBrandUi()
            }
        }
    }

    /**
     * autoPay is true from the pay click, which submits after the reply, and false from the
     * debounced background lookup.
     */
    private fun lookupCardBin(details: PaymentDetailsModel?, autoPayRequest: CreditCardRequest?, autoPay: Boolean) {
        // Once binUpdateReady is set by onCardBinResolved, no further lookups are made until the
        // card number is edited.
        if (binUpdateReady) return
        val api = (activity as FinalCheckOutPageActivity).paymentApiClient ?: return
        // Spaces added by the card field are removed so only digits are sent.
        val cardDigits = cardNumberInput?.text.toString().replace(" ", "")
        api.fetchDebitCreditCardInfo(
            DebitCreditCardInfoRequest(cardDigits, false),
            object : ResponseCallback<DebitCreditCardInfoResponse> {
                override fun onSuccess(response: DebitCreditCardInfoResponse) {
                    // A reply that comes after the screen was left has nothing to update.
                    if (activity == null) return
                    AnalyticsLogger.log(Gson().toJson(response), true)
                    handleBinResponse(response, details, autoPay, autoPayRequest)
                }
                // Hides the loader, then shows a throwable first, else a message when paying, else
                // starts the host validation when paying, or else just rechecks the pay button.
                override fun onError(message: String?, throwable: Throwable?) {
                    if (activity == null) return
                    (activity as SabPaisaActivity).hideLoader()
                    when {
                        throwable != null -> (activity as SabPaisaActivity)
                            .showError(activity!!, throwable)
                        message != null && autoPay -> (activity as SabPaisaActivity)
                            .showAlert("Error", message, false)
                        autoPay -> startPayment(autoPayRequest)
                        else -> if (isFormValid()) enablePayButton() else disablePayButton()
                    }
                }
            }
        )
    }

    /**
     * Reruns handleBinResponse without auto-pay, using a freshly built request flagged
     * binUpdateFlag so it ends up in pendingRequest. It then sets the ready state and enables pay
     * without checking isFormValid. Building the request requires the expiry to contain "/".
     */
    override fun onCardBinResolved(response: DebitCreditCardInfoResponse) {
        paymentDetails?.let { d ->
            val req = buildCreditCardRequest(d)
            req.binUpdateFlag = true
            handleBinResponse(response, d, false, req)
        }
        // A null brand code becomes the text "null" through toString.
        cardTypeCode = response.card_Brand_Code.toString()
        cardValid = true
        binUpdateReady = true
        enablePayButton()
    }

    /**
     * Rejects "Not found." replies, then sorts the card by type-code prefix ("CC" or "DC") and
     * brand-code prefix into one of four paymode ids. It selects the first matching active
     * mapping, highlights the tab, sets the logo and, when shouldAutoPay is set, encrypts and
     * submits the request.
     */
    fun handleBinResponse(response: DebitCreditCardInfoResponse, model: PaymentDetailsModel?, shouldAutoPay: Boolean, request: CreditCardRequest?) {
        if (response.card_Brand != null) {
            // Compares the response's brand code with the codes loaded into cardTypes by
            // loadCardBrands.
            val exists = FinalCheckOutPageActivity.cardTypes.any {
                it.cardType == response.card_Brand_Code
            }
            if (exists) {
                AnalyticsLogger.log("xyz Exist " + response.card_Brand!!, debug = true)
                cardBinStatus = true
            } else {
                cardBinStatus = false
                AnalyticsLogger.log("xyz Not Exists " + response.card_Brand!!, debug = true)
            }
            // Returns before any mapping, tab or logo change, leaving the card unusable for
            // auto-pay.
            if (response.detail?.startsWith("Not found.") == true) {
                cardBinStatus = true
                cardValid = false
                return
            }
        }
        if (response.card_Type_Code?.startsWith("CC") == true && response.card_Brand_Code?.startsWith("RuPay") == false) {
            // Credit card
            val creditMappings = ArrayList<ActiveMapping>().apply {
                // The !! throws when the model or its mapping list is null; only the first mapping
                // with paymode id 2 is considered.
                model?.activeMapping!!.forEach {
                    if (it != null && it.paymode?.paymodeId == 2) add(it)
                }
            }
            // A paymode whose active flag is null still counts as selectable; only an explicit
            // false rejects it.
            val isSelected = creditMappings.isNotEmpty() && creditMappings[0].paymode?.active != false
            if (isSelected) {
                errorText?.visibility = View.GONE
                selectedMapping = creditMappings[0]
                selectPaymentMode(1)
                (activity as FinalCheckOutPageActivity).selectPaymentMode(2)
            } else {
                // A visible error makes isFormValid fail, and the early return skips the logo and
                // auto-pay.
                errorText?.text = "We cannot process Credit Card."
                errorText?.visibility = View.VISIBLE
                return
            }
        } else if (response.card_Type_Code?.startsWith("DC") == true && response.card_Brand_Code?.startsWith("RuPay") == false) {
            // Debit card
            val debitMappings = ArrayList<ActiveMapping>().apply {
                model?.activeMapping!!.forEach {
                    if (it != null && it.paymode?.paymodeId == 1) add(it)
                }
            }
            val isSelected = debitMappings.isNotEmpty() && debitMappings[0].paymode?.active != false
            if (isSelected) {
                errorText?.visibility = View.GONE
                selectedMapping = debitMappings[0]
                selectPaymentMode(0)
                (activity as FinalCheckOutPageActivity).selectPaymentMode(1)
            } else {
                errorText?.text = "We cannot process Debit Card."
                errorText?.visibility = View.VISIBLE
                return
            }
        } else if (response.card_Type_Code?.startsWith("DC") == true && response.card_Brand_Code?.startsWith("RuPay") == true) {
            // Rupay Debit card
            val rupayDebitMappings = ArrayList<ActiveMapping>().apply {
                // In this branch and the next, the host's selectPaymentMode comes after the
                // if/else but is reached only on success, since the else returns.
                model?.activeMapping!!.forEach {
                    if (it != null && it.paymode?.paymodeId == 12) add(it)
                }
            }
            val isSelected = rupayDebitMappings.isNotEmpty() && rupayDebitMappings[0].paymode?.active != false
            if (isSelected) {
                errorText?.visibility = View.GONE
                selectedMapping = rupayDebitMappings[0]
                selectPaymentMode(0)
            } else {
                errorText?.text = "We cannot process Rupay Debit Card."
                errorText?.visibility = View.VISIBLE
                return
            }
            (activity as FinalCheckOutPageActivity).selectPaymentMode(12)
        } else if (response.card_Type_Code?.startsWith("CC") == true && response.card_Brand_Code?.startsWith("RuPay") == true) {
            // Rupay Credit card
            val rupayCreditMappings = ArrayList<ActiveMapping>().apply {
                model?.activeMapping!!.forEach {
                    if (it != null && it.paymode?.paymodeId == 14) add(it)
                }
            }
            val isSelected = rupayCreditMappings.isNotEmpty() && rupayCreditMappings[0].paymode?.active != false
            if (isSelected) {
                errorText?.visibility = View.GONE
                selectedMapping = rupayCreditMappings[0]
                selectPaymentMode(1)
            } else {
                errorText?.text = "We cannot process Rupay Credit Card."
                errorText?.visibility = View.VISIBLE
                return
            }
            (activity as FinalCheckOutPageActivity).selectPaymentMode(14)
        } else {
            // No branch matched, so the mapping is cleared; logo and auto-pay still run, with a
            // null payMode and endpoint.
            selectedMapping = null
        }
        // The result is discarded; the call is made for its field markings and performance-layout
        // visibility.
        isFormValid()
        applyCardBrandLogo(response, request)
        // applyCardBrandLogo may have set cardValid true; a brand code missing from cardTypes
        // overrides that.
        if (cardBinStatus == false) cardValid = false
        if (shouldAutoPay) {
            // Copies the chosen mapping into the request, flags a bin update for an unlisted
            // brand, then encrypts and submits.
            request?.payMode = selectedMapping?.paymode
            request?.endPoint = selectedMapping?.endpoint
            if (cardBinStatus == false) request?.binUpdateFlag = true
            request?.let { encryptCardDetails(it, selectedMapping) }
        }
    }

    /**
     * Matches the brand text case-insensitively against fixed names, with a substring test in the
     * last case. An unknown brand hides the logo and clears cardValid; any match sets cardValid
     * true.
     */
    private fun applyCardBrandLogo(response: DebitCreditCardInfoResponse, request: CreditCardRequest?) {
        cardBrandLogo?.visibility = View.VISIBLE
        var hidden = false
        when {
            response.card_Brand.equals("visa", ignoreCase = true) ->
                cardBrandLogo?.setImageResource(Drawables.visa)
            response.card_Brand.equals("rupay", ignoreCase = true) ->
                cardBrandLogo?.setImageResource(Drawables.rupay)
            response.card_Brand.equals("amex", ignoreCase = true) ->
                cardBrandLogo?.setImageResource(Drawables.amex)
            response.card_Brand.equals("maestro", ignoreCase = true) ->
                cardBrandLogo?.setImageResource(Drawables.maestro)
            response.card_Brand.equals("mastercard", ignoreCase = true) ->
                cardBrandLogo?.setImageResource(Drawables.mastercard)
            response.card_Brand.equals("discover", ignoreCase = true) ->
                cardBrandLogo?.setImageResource(Drawables.discover)
            response.card_Brand.equals("unionpay", ignoreCase = true) ->
                cardBrandLogo?.setImageResource(Drawables.unionpay)
            response.card_Brand.equals("jcb", ignoreCase = true) ->
                cardBrandLogo?.setImageResource(Drawables.jcb)
            response.card_Brand?.contains("star", ignoreCase = true) == true ->
                cardBrandLogo?.setImageResource(Drawables.star)
            else -> {
                cardValid = false
                cardBrandLogo?.visibility = View.GONE
                hidden = true
            }
        }
        if (!hidden) cardValid = true
        context?.let {
            // The tracker is called with the lowercased brand even when the logo was hidden; a
            // null brand is passed as "null".
            PaymentTracker.loadCardLogo(it, cardBrandLogo, response.card_Brand?.lowercase(Locale.getDefault()).toString())
        }
        // Stores the request for the pay button's fallback path; a background lookup stores null
        // here.
        this.pendingRequest = request
    }

    /**
     * Passes the formatted number, spaces included, to the host for validation.
     */
    private fun startPayment(request: CreditCardRequest?) {
        (activity as SabPaisaActivity).validateCard(
            cardNumberInput?.text.toString(), this@CardEntryFragment
        )
    }

    /**
     * Submits the encrypted request. On success it opens the bank page only when a non-empty URL
     * came back, passing the paymode id, which throws if payMode is null. The loader is hidden on
     * both outcomes.
     */
    private fun callSendCardRequest(request: CreditCardRequest, mapping: ActiveMapping?) {
        val api = (activity as FinalCheckOutPageActivity).paymentApiClient ?: return
        api.submitCreditCardPayment(request, object : ResponseCallback<CreditCardResponse> {
            override fun onSuccess(response: CreditCardResponse) {
                val bankUrl = response.bankUrl
                if (bankUrl != null && bankUrl.length > 0) {
                    (activity as FinalCheckOutPageActivity).openBankPage(
                        bankUrl,
                        request.payMode?.paymodeId!!,
                        mapping
                    )
                }
                (activity as SabPaisaActivity).hideLoader()
            }
            override fun onError(message: String?, throwable: Throwable?) {
                // Both a throwable and a message can be shown for one failure.
                throwable?.let { (activity as SabPaisaActivity).showError(activity!!, it) }
                if (!message.isNullOrEmpty()) (activity as SabPaisaActivity).showAlert("Error", message, false)
                (activity as SabPaisaActivity).hideLoader()
            }
        })
    }

    /**
     * Splits the "MM/YY" expiry text, which throws when no "/" is present, and combines the host's
     * payable amount with the donation into the request.
     */
    private fun buildCreditCardRequest(model: PaymentDetailsModel): CreditCardRequest {
        val expiryParts = expiryInput?.text.toString().split("/")
        val expiryMonth = expiryParts[0]
        val expiryYear  = expiryParts[1]

        // The donation is force-unwrapped, so a null donationAmount throws.
        val amountWithDonation = (FinalCheckOutPageActivity.getPayableAmount().toDouble() + paymentDetails?.donationAmount!!)
        // Rounds to two decimals half up: 100.0 + 0.125 gives 10012.5, rounded to 10013, then
        // 100.13.
        val rounded = (amountWithDonation * 100.0).roundToLong() / 100.0

        return CreditCardRequest(
            model.clientId?.toLong(),
            rounded,
            null,
            model.clientTxnid,
            model.clientName,
            model.clientCode,
            model.requestAmount,
            model.payerEmail,
            model.payerMobNumber,
            model.amountType,
            null,
            null,
            SabPaisaActivity.getDeviceId(),
            "Android",
            CardBean(
                cardNumberInput?.text.toString().replace(" ", ""),
                cardHolderInput?.text.toString(),
                cvvInput?.text.toString(),
                cardBrandName,
                expiryMonth,
                expiryYear
            ),
            false,
            model.donationAmount,
            PaymentTracker.getSessionId()
        )
    }

    /**
     * Clears both tabs' highlight and hides the logo; text colours and selectedMapping are left as
     * they were.
     */
    fun resetBrandUi() {
        creditTabIndicator?.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.transparent))
        debitTabIndicator?.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.transparent))
        debitTabLabel?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        creditTabLabel?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        creditTabLabel?.setTypeface(FontUtils.getRegularTypeface(context))
        debitTabLabel?.setTypeface(FontUtils.getRegularTypeface(context))
        cardBrandLogo?.visibility = View.GONE
    }

    private fun disablePayButton() {
        payButton?.setAlpha(0.5f)
        payButton?.setEnabled(false)
        // The amount slot of the "proceed" string is filled with an empty string while disabled.
        payButton?.setText(String.format(getString(Strings.proceed), ""))
    }

    private fun enablePayButton() {
        payButton?.setAlpha(1.0f)
        payButton?.setEnabled(true)
        // Fills the slot with the amount type and the host's amount text, for example "(INR
        // 100.00)".
        payButton?.setText(
            String.format(
                getString(Strings.proceed),
                "(${paymentDetails?.amountType} ${(activity as FinalCheckOutPageActivity).amountTextView?.text})"
            )
        )
    }

    /**
     * Copies the card fields, plus the key and IV from paymentDetails, into an EncryptModel for
     * the host to encrypt. CardEncryptCallback then submits the result; with no cardBean nothing
     * is sent.
     */
    private fun encryptCardDetails(request: CreditCardRequest, mapping: ActiveMapping?) {
        request.cardBean?.let { card ->
            val model = EncryptModel(
                card.cardNumber,
                card.cardHolderName,
                card.cvv,
                card.expMonth,
                card.expYY,
                paymentDetails?.aes_api_key,
                paymentDetails?.aes_api_iv,
                cardType = card.cardType
            )
            (activity as SabPaisaActivity).encryptCard(model, CardEncryptCallback(request, this, mapping))
        }
    }

    /**
     * Checks number length, the performance flag, expiry, rejection text, code and holder name,
     * marking each field as it goes. Only the inner return can yield true; an incomplete expiry
     * returns false.
     */
    fun isFormValid(): Boolean {
        var isValid = true
        // A length of 19 corresponds to 16 digits with three spaces inserted by the card field; an
        // American Express number (34 or 37) has 15 digits, 18 characters, and a four-digit code.
        // Any other length makes the form invalid.
        val amex = cardNumberInput?.text.toString().let { it.startsWith("34") || it.startsWith("37") }
        if (cardNumberInput?.text.toString().length != (if (amex) 18 else 19)) {
            performanceLayout?.visibility = View.GONE
            isValid = false
        } else if (selectedMapping?.paymode?.performanceFlag == true) {
            performanceLayout?.visibility = View.VISIBLE
            isValid = false
        } else {
            performanceLayout?.visibility = View.GONE
        }

        // Expiry must be exactly five characters ("MM/YY"); "12/2" falls to the lower branch and
        // is marked invalid.
        if (expiryInput?.text?.isNotEmpty() == true && expiryInput?.text?.length == 5) {
            markFieldValid(expiryInput)
            val month = expiryInput?.text.toString().split("/")[0]
            val year  = expiryInput?.text.toString().split("/")[1]
            // A visible rejection from handleBinResponse keeps the form invalid.
            if (errorText?.visibility == View.VISIBLE) isValid = false
            if (expiryInput?.text.toString().isNotEmpty() &&
                !ExpiryValidator.isValidExpiry(month.toInt(), year.toInt())
            ) {
                markFieldInvalid(expiryInput)
                isValid = false
            } else {
                markFieldValid(expiryInput)
            }
            if (cvvInput?.text.toString().isEmpty()) {
                isValid = false
            } else if (cvvInput?.text.toString().length == (if (amex) 4 else 3)) {
                markFieldValid(cvvInput)
            } else {
                markFieldInvalid(cvvInput)
                isValid = false
            }

            // The name is trimmed first, so " A " leaves "A", one character, which fails the
            // two-character minimum.
            if (cardHolderInput?.text.toString().trim().isEmpty() ||
                cardHolderInput?.text.toString().trim().length < 2
            ) {
                isValid = false
                markFieldInvalid(cardHolderInput)
            } else {
                markFieldValid(cardHolderInput)
            }
            return isValid
        } else if (expiryInput?.text?.isNotEmpty() == true) {
            markFieldInvalid(expiryInput)
        }
        return false
    }

    /**
     * Receives the encrypted card fields, writes them back into the request and submits it through
     * the fragment.
     */
    class CardEncryptCallback(
        private val request: CreditCardRequest,
        private val fragment: CardEntryFragment,
        private val mapping: ActiveMapping?
    ) : ResponseCallback<EncryptModelResponse> {

        override fun onSuccess(response: EncryptModelResponse) {
            // Newline characters are stripped from each encrypted field before it is stored.
            fun clean(value: String?): String? = value?.replace("\n", "")
            request.cardBean!!.expMonth = clean(response.expMonth)
            request.cardBean!!.cardType = clean(response.cardType)
            request.cardBean!!.cardNumber = clean(response.cardNumber)
            request.cardBean!!.cardHolderName = clean(response.cardHolderName)
            request.cardBean!!.cvv = clean(response.cvv)
            request.cardBean!!.expYY = clean(response.expYY)
            fragment.callSendCardRequest(request, mapping)
        }

        /**
         * Reports a throwable and a message if present, then hides the loader that the pay click
         * showed.
         */
        override fun onError(message: String?, throwable: Throwable?) {
            throwable?.let { (fragment.activity as SabPaisaActivity).showError(fragment.activity!!, it) }
            if (!message.isNullOrEmpty()) (fragment.activity as SabPaisaActivity).showAlert("Error", message, false)
            (fragment.activity as SabPaisaActivity).hideLoader()
        }
    }
}
