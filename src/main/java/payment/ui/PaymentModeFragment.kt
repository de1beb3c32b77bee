/*
 * Presents a checkout screen where the user picks a payment mode from a four-column grid, then a
 * bank from a collapsible list, and then submits the payment. On view creation the active mappings
 * from the parcelled payment details are filtered into three lists: all kept mappings, one entry
 * per mode, and the current bank rows. The first mode is then selected. Choosing a mode refills
 * the bank list in place, and choosing a bank decides whether the pay button is enabled. Paying
 * builds a request through the host activity's API client, and a nested callback opens the bank
 * page or reports the error.
 */
package payment.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.ResponseCallback
import app.payment.PaymentApiClient
import app.ui.adapter.CashModeAdapter
import app.ui.adapter.NetBankingAdapter
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.Layouts
import com.sabpaisa.gateway.android.sdk.Strings
import com.sabpaisa.gateway.android.sdk.activity.FinalCheckOutPageActivity
import com.sabpaisa.gateway.android.sdk.activity.SabPaisaActivity
import com.sabpaisa.gateway.android.sdk.customcomponents.SatoshiBoldTextView
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping
import com.sabpaisa.gateway.android.sdk.models.CreditCardRequest
import com.sabpaisa.gateway.android.sdk.models.CreditCardResponse
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel

class PaymentModeFragment : Fragment() {

    private var bankList: RecyclerView? = null
    private var bankAdapter: NetBankingAdapter? = null
    /**
     * Every active mapping that passed the paymode filter, in source order; each mode's bank rows
     * are rebuilt from it.
     */
    private var allMappings: ArrayList<ActiveMapping> = ArrayList()
    /**
     * One mapping per paymode id, the first one met, shown as the grid tiles; e.g. ids 4, 4, 5 in
     * allMappings give two tiles, 4 and 5.
     */
    private var paymodeOptions: ArrayList<ActiveMapping> = ArrayList()
    /**
     * Backing list shared with bankAdapter, so it is only ever changed in place.
     */
    private var bankMappings: ArrayList<ActiveMapping> = ArrayList()
    private var performanceContainer: LinearLayoutCompat? = null

    private var paymentDetails: PaymentDetailsModel? = null
    private var paymodeList: RecyclerView? = null
    private var paymodeAdapter: CashModeAdapter? = null
    private var paymodeCard: CardView? = null
    private var bankNameView: TextView? = null
    private var expandIcon: ImageView? = null
    private var paymodeTitle: SatoshiBoldTextView? = null
    /**
     * -1 means no bank is chosen; otherwise it is an index into the bank adapter's current list.
     */
    private var selectedBankIndex = -1
    private var selectedPaymodeIndex = -1
    private var selectedMapping: ActiveMapping? = null
    private var payButton: Button? = null
    private var cancelButton: Button? = null
    /**
     * Scroll target for opening the bank list, read once from the content frame; -1 means it has
     * not been read yet.
     */
    private var scrollOffset: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one used in newInstance; without arguments paymentDetails stays
        // null.
        this.paymentDetails = arguments?.getParcelable("client_details")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(Layouts.fragment_payment_mode, container, false)
        paymodeTitle = view.findViewById(Ids.paymode_title)

        // Order matters: the lists are filled before setupLists hands them to the adapters, and
        // the views are bound before selectPaymode touches them.
        buildMappingLists()
        bindViews(view)
        setupLists()

        return view
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume; assigning a new listener replaces the previous one, so repeated
        // resumes do not stack handlers.
        bankNameView?.setOnClickListener { toggleBankList() }
    }

    /**
     * Called once from onCreateView. It requires paymentDetails and its activeMapping to be
     * non-null, and it appends to the lists rather than clearing them.
     */
    private fun buildMappingLists() {
        // Only active mappings of paymodes 4, 13, 5 and 10 are offered here
        paymentDetails?.activeMapping!!.forEach { mapping ->
            val isWantedMode =
                mapping?.paymode?.paymodeId == 4 ||
                        mapping?.paymode?.paymodeId == 13 ||
                        mapping?.paymode?.paymodeId == 5 ||
                        mapping?.paymode?.paymodeId == 10

            if (isWantedMode && mapping?.paymode?.active == true) {
                allMappings.add(mapping)
            }
        }

        // bankMappings gets the mode-4 mappings here, but selectPaymode(0) in setupLists clears it
        // and refills it for the first tile.
        allMappings.forEach { mapping ->
            if (mapping.paymode?.paymodeId == 4) bankMappings.add(mapping)

            // A mapping becomes an option only if no option kept so far has the same paymode id.
            var isUniqueMode = true
            if (paymodeOptions.size > 0) {
                for (alreadyAdded in paymodeOptions) {
                    if (alreadyAdded.paymode?.paymodeId == mapping.paymode?.paymodeId) {
                        isUniqueMode = false
                        break
                    }
                }
            }

            if (isUniqueMode) paymodeOptions.add(mapping)
        }
    }

    private fun bindViews(view: View) {
        payButton = view.findViewById(Ids.proceed_button)
        payButton?.text = String.format(getString(Strings.proceed), "")

        bankList = view.findViewById(Ids.bank_list)
        bankNameView = view.findViewById(Ids.bank_name)
        paymodeList = view.findViewById(Ids.paymode_list)
        paymodeCard = view.findViewById(Ids.paymode_card)
        expandIcon = view.findViewById(Ids.expand_icon)
        performanceContainer = view.findViewById(Ids.performance_container)
        cancelButton = view.findViewById(Ids.cancel_button)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setupLists() {
        if (paymentDetails?.chkoutCancelBtn == false) cancelButton?.visibility = View.GONE
        cancelButton?.setOnClickListener { onCancelClicked(it) }

        paymodeAdapter = CashModeAdapter(paymodeOptions) { onPaymodeClicked(it) }
        // Four tiles per row.
        paymodeList?.layoutManager = GridLayoutManager(activity, 4)
        paymodeList?.adapter = paymodeAdapter

        bankAdapter = NetBankingAdapter(bankMappings) { onBankClicked(it) }
        bankList?.layoutManager = LinearLayoutManager(activity)
        bankList?.adapter = bankAdapter

        setupPayClick()
        // The first paymode is preselected so the bank list and title are filled on open; with no
        // mapping past the filter the screen stays empty and pay stays disabled.
        if (paymodeOptions.isNotEmpty()) selectPaymode(0)
    }

    private fun setupPayClick() {
        payButton?.setOnClickListener { onPayClicked(it) }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun selectPaymode(index: Int) {
        // Tapping the tile that is already selected does nothing, so the bank list and the chosen
        // bank are kept.
        val prevIndex = selectedPaymodeIndex

        if (prevIndex != index) {
            if (prevIndex != -1) {
                paymodeOptions[prevIndex].selectedAndroid = false
                // selectedPaymodeIndex still equals prevIndex here, because it is only updated at
                // the end of the method.
                paymodeAdapter?.notifyItemChanged(selectedPaymodeIndex)
            }

            // The title is derived from the paymode id alone, through paymodeLabel.
            paymodeTitle?.text = paymodeLabel(paymodeOptions[index].paymode?.paymodeId)
            paymodeOptions[index].selectedAndroid = true
            paymodeAdapter?.notifyItemChanged(index)

            bankNameView?.visibility = View.VISIBLE
            paymodeCard?.visibility = View.VISIBLE
            expandIcon?.visibility = View.GONE

            // bankMappings is cleared and refilled in place rather than replaced, because
            // bankAdapter was built with this same list. The chosen bank's row is unmarked first.
            bankMappings.forEach { it.selectedAndroid = false }
            bankMappings.clear()

            // Example: with tiles 4 and 5 and index 1, every allMappings entry with id 5 becomes a
            // bank row, in source order.
            allMappings.forEach { mapping ->
                if (mapping.paymode?.paymodeId == paymodeOptions[index].paymode?.paymodeId)
                    bankMappings.add(mapping)
            }

            // The bank label goes back to the prompt, and pay stays disabled until a bank is
            // picked from the new list.
            resetPayState()
            bankAdapter?.notifyDataSetChanged()
            selectedPaymodeIndex = index
        }
    }

    private fun selectBank(index: Int) {
        // Indices refer to the adapter's list, which is bankMappings as last refilled by
        // selectPaymode.
        val adapterList = bankAdapter?.getItems()
        val prevIndex = selectedBankIndex

        // After a mode change onPaymodeClicked has set this to -1, so only a row of the current
        // list is ever unmarked.
        if (prevIndex != -1) {
            adapterList?.get(prevIndex)?.selectedAndroid = false
            bankAdapter?.notifyItemChanged(selectedBankIndex)
        }

        selectedMapping = adapterList?.get(index)
        payButton?.isEnabled = true
        payButton?.alpha = 1f

        // Resulting pay button state: with no flag and an eligible mapping it is enabled and the
        // label shows the amount. With the flag set and an eligible mapping it stays disabled
        // while the performance container shows. Any ineligible mapping ends disabled with the
        // container hidden.
        val hasPerformance = selectedMapping?.paymode?.performanceFlag == true

        if (hasPerformance) {
            performanceContainer?.visibility = View.VISIBLE
            payButton?.isEnabled = false
            payButton?.alpha = 0.5f
        } else {
            performanceContainer?.visibility = View.GONE
            payButton?.isEnabled = true
            payButton?.alpha = 1f
        }

        adapterList?.get(index)?.selectedAndroid = true
        selectedBankIndex = index
        bankAdapter?.notifyItemChanged(index)
        // Picking a bank collapses the list; tapping the bank name reopens it through
        // toggleBankList.
        bankList?.visibility = View.GONE

        bankNameView?.let {
            it.text = adapterList?.get(index)?.endpoint?.bankName
        }

        // The amount is added to the label only when the host activity finds the mapping eligible.
        // Otherwise the button is dimmed and disabled and the performance container hidden.
        if (selectedBankIndex != -1 && adapterList != null) {
            // selectedBankIndex was just set to index, so this is the same mapping as
            // selectedMapping.
            val mapping = adapterList[selectedBankIndex] ?: return

            if ((activity as FinalCheckOutPageActivity).isPayModeEnabled(mapping)) {
                payButton?.text = String.format(
                    getString(Strings.proceed),
                    "(${paymentDetails?.amountType} ${(activity as FinalCheckOutPageActivity).amountTextView?.text})"
                )
            } else {
                payButton?.isEnabled = false
                payButton?.alpha = 0.5f
                performanceContainer?.visibility = View.GONE
            }
        }
    }

    /**
     * Ids 4, 5 and 13 have their own labels; every other id, including 10, gets the last one.
     */
    private fun paymodeLabel(paymodeId: Int?): CharSequence {
        return when (paymodeId) {
            4 -> "Cash Payment"
            5 -> "E-NEFT Payment"
            13 -> "E-RTGS Payment"
            else -> "E-IMPS Payment"
        }
    }

    private fun toggleBankList() {
        if (bankList?.visibility == View.VISIBLE) bankList?.visibility = View.GONE

        else {
            bankList?.visibility = View.VISIBLE

            // The offset is computed on the first open and reused afterwards, so later moves of
            // the content frame are not picked up.
            if (scrollOffset == -1)
                scrollOffset = (activity as FinalCheckOutPageActivity).contentFrame?.y?.toInt()!!

            (activity as FinalCheckOutPageActivity).scrollView?.smoothScrollTo(0, scrollOffset)
        }
    }

    /**
     * Does nothing when paymentDetails is null. The progress indicator is shown before the request
     * is built, and the request carries the selectedMapping that is current at the time of the
     * tap.
     */
    private fun onPayClicked(view: View) {
        val details = paymentDetails

        if (details != null) {
            (activity as SabPaisaActivity).showProgress()

            val request =
                (activity as FinalCheckOutPageActivity).paymentApiClient?.buildCreditCardRequest(details, selectedMapping)

            // Without an API client no request is sent, and the progress indicator is hidden again.
            request?.let {
                (activity as FinalCheckOutPageActivity).paymentApiClient?.submitCreditCardTransaction(
                    it, CreditCardCallback(
                        this, it
                    )
                )
            } ?: (activity as SabPaisaActivity).hideProgress()
        }
    }

    /**
     * A nested, not inner, class: it holds the fragment explicitly and reaches its private
     * selectedMapping through it. That value is read when the response arrives, not when the
     * request was sent.
     */
    class CreditCardCallback(
        private val fragment: PaymentModeFragment,
        private val request: CreditCardRequest
    ) : ResponseCallback<CreditCardResponse> {
        /**
         * The paymode id passed on comes from the request that was sent, which must carry a
         * non-null paymode.
         */
        override fun onSuccess(response: CreditCardResponse) {
            // An empty or missing bank URL just hides the progress, with no navigation and no
            // message. Once the screen has been left there is no activity and nothing is done.
            if (!response.bankUrl.isNullOrEmpty())
                (fragment.activity as? FinalCheckOutPageActivity)?.openBankPage(
                    response.bankUrl, request.payMode?.paymodeId!!, fragment.selectedMapping)

            (fragment.activity as? SabPaisaActivity)?.hideProgress()
        }

        override fun onError(errorMessage: String?, throwable: Throwable?) {
            // showError runs first, then progress is hidden, then an alert is shown only when a
            // message is present. A throwable and a message can both be reported.
            throwable?.let { (fragment.activity as? SabPaisaActivity)?.showError(fragment.activity!!, it) }
            (fragment.activity as? SabPaisaActivity)?.hideProgress()

            if (!errorMessage.isNullOrEmpty()) (fragment.activity as? SabPaisaActivity)?.showAlert(
                "Error", errorMessage, false
            )
        }
    }

    private fun onBankClicked(view: View) {
        // The row's tag is read as its position in the bank list; e.g. a tag of 2 selects the
        // third bank.
        selectBank(view.tag.toString().toInt())
    }

    /**
     * Leaves selectedBankIndex and selectedMapping unchanged; on a mode change the index is
     * cleared by onPaymodeClicked.
     */
    private fun resetPayState() {
        bankNameView?.text = context?.getString(Strings.select_bank)
        payButton?.alpha = 0.5f
        payButton?.isEnabled = false
        bankList?.visibility = View.GONE
        performanceContainer?.visibility = View.GONE
    }

    private fun onPaymodeClicked(view: View) {
        // This is reset before selectPaymode changes the paymode so selectBank will not touch an
        // index from the previous bank list; tapping the selected tile keeps the chosen bank.
        if (view.tag.toString().toInt() != selectedPaymodeIndex) selectedBankIndex = -1
        selectPaymode(view.tag.toString().toInt())
    }

    private fun onCancelClicked(view: View) {
        (activity as FinalCheckOutPageActivity).onBackPressed()
    }

    companion object Factory {
        /**
         * Creates the fragment with the payment details stored in its arguments bundle, so
         * onCreate can read them back after a recreation. A null model gives a fragment with no
         * details.
         */
        fun newInstance(model: PaymentDetailsModel?): PaymentModeFragment {
            return PaymentModeFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("client_details", model)
                }
            }
        }
    }
}
