/*
 * Shows a searchable list of net-banking options on the checkout screen and submits the chosen
 * bank for payment. onCreate reads the payment details, and onCreateView keeps only the
 * net-banking mappings in activeMappings and wires the views. The search text narrows the rows
 * shown. A row click stores selectedMapping and decides whether proceed is enabled. Proceed builds
 * a request through the host's API client, and the callback then opens the bank page or reports
 * the error. The host must be a FinalCheckOutPageActivity that is also a SabPaisaActivity, since
 * both casts are made without checks.
 */
package payment.ui

import callback.ResponseCallback
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.NetBankingAdapter
import com.sabpaisa.gateway.android.sdk.Dimens
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.Strings
import com.sabpaisa.gateway.android.sdk.activity.FinalCheckOutPageActivity
import com.sabpaisa.gateway.android.sdk.activity.SabPaisaActivity
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping
import com.sabpaisa.gateway.android.sdk.models.CreditCardRequest
import com.sabpaisa.gateway.android.sdk.models.CreditCardResponse
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import java.util.Locale

class BankSearchFragment : Fragment() {

    companion object {

        /**
         * The details are stored under "client_details", the same key onCreate reads back. A null
         * model is stored as is.
         */
        fun newInstance(clientDetails: PaymentDetailsModel?): BankSearchFragment {
            val fragment = BankSearchFragment()
            val args = Bundle()
            args.putParcelable("client_details", clientDetails)
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * Set in onCreate from the arguments, and null when none were passed.
     */
    private var paymentDetails : PaymentDetailsModel? = null
    /**
     * The row picked last. Its selectedAndroid flag is cleared before the next pick is marked.
     */
    private var selectedMapping: ActiveMapping?=null
    private var bankList: RecyclerView?=null
    private var adapter: NetBankingAdapter?=null
    private var proceedButton: Button?=null
    private var searchInput: EditText?=null
    private var clearButton: ImageButton?=null
    private var cancelButton: Button?=null
    private var selectedPosition=-1
    /**
     * The full net-banking list. The adapter is built over it, and the search filter always reads
     * from it rather than from the rows on show.
     */
    private var activeMappings = arrayListOf<ActiveMapping>()
    /**
     * -1 means the container's position has not been read yet.
     */
    private var layoutY: Int=-1

    /**
     * The amount slot in the proceed string is left blank while the button is dimmed and
     * unclickable.
     */
    private fun disableProceedButton(){
        proceedButton?.apply {
            alpha = 0.5f
            isEnabled=false
            text = String.format(getString(Strings.proceed), "")
        }
    }

    /**
     * The label pairs amountType with the activity's amount text. For example, "INR" and "500" put
     * "(INR 500)" into the proceed string.
     */
    private fun enableProceedButton(){
        proceedButton?.apply {
            alpha = 1f
            isEnabled=true
            val amount= (activity as FinalCheckOutPageActivity).amountTextView?.text.toString()
            text = String.format(getString(Strings.proceed), "(${paymentDetails?.amountType} $amount)")
        }
    }

    private fun collectNetBankingMappings(){
        // Throws if the arguments carried no details or no mapping list. Only paymode id 3 entries
        // are kept, with the endpoint's bank logo copied into imageUrl; the list is refilled anew.
        activeMappings.clear()
        paymentDetails?.activeMapping!!.forEach {
            if (it?.paymode?.paymodeId == 3){
                it.imageUrl = it.endpoint?.bankLogoUrl
                activeMappings.add(it)
            }
        }
    }

    private fun bindViews(view: View){
        proceedButton = view.findViewById(Ids.proceed_button)
        // Disabled as soon as it is found, so nothing can be submitted before a bank is picked.
        disableProceedButton()
        bankList = view.findViewById(Ids.bank_list)
        searchInput = view.findViewById(Ids.search_input)
        clearButton = view.findViewById(Ids.clear_button)
        cancelButton = view.findViewById(Ids.cancel_button)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupViews(clientDetails: PaymentDetailsModel?){
        // Only an explicit false hides cancel; a null flag leaves it visible.
        if(clientDetails?.chkoutCancelBtn == false)
            cancelButton?.visibility = View.GONE
        cancelButton?.setOnClickListener {onBackClick(it)  }
        clearButton?.setOnClickListener { onClearClick(it)  }
        // The click listener gets the row view, whose tag holds the row's index in the adapter's
        // current items.
        adapter = NetBankingAdapter(listdata = activeMappings, clickListener = {view->
            onBankItemClick(view)
        })
        bankList?.layoutManager = LinearLayoutManager(activity)
        bankList?.adapter = adapter

        searchInput?.addTextChangedListener(object:TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any edit undoes an earlier enable, so a bank must be picked again after the text
                // changes.
                disableProceedButton()
                val filteredList = arrayListOf<ActiveMapping>()
                activeMappings.forEach {
                    // This is a case-insensitive substring match on the bank name. An empty query
                    // matches every bank, and a mapping without a bank name throws here.
                    if(it.endpoint?.bankName?.lowercase(Locale.ROOT)!!.contains(s.toString().lowercase(Locale.ROOT),true))
                        filteredList.add(it)
                }
                if(filteredList.size == 0)
                    bankList?.visibility =View.GONE
                else {
                    bankList?.visibility =View.VISIBLE
                    val lp: ViewGroup.LayoutParams? = bankList?.layoutParams
                    // The list grows with its rows up to four, then scrolls
                    if(filteredList.size <= 4) {
                        // The height is the row count times itemHeight. For example, with
                        // itemHeight at 100 px, 3 matches give 300 px and 7 matches are capped at
                        // 400 px.
                        lp?.height = (filteredList.size * activity!!.resources.getDimension(Dimens.itemHeight))
                            .toInt()
                    }
                    else
                        lp?.height= (4*activity!!.resources.getDimension(Dimens.itemHeight)).toInt()
                    bankList?.layoutParams = lp
                }
                // The adapter now holds the filtered copy, so row tags index into this list.
                adapter?.updateItems(filteredList)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This runs before afterTextChanged, which hides the list again when nothing
                // matches.
                bankList?.visibility =View.VISIBLE
            }
        })
        // With null details the proceed button gets no listener, so it does nothing when pressed.
        if(clientDetails!=null){
            proceedButton?.setOnClickListener {view->
                onProceedClick(clientDetails,view)
            }
        }
    }

    private fun onBackClick(view: View){
        ((activity as FinalCheckOutPageActivity).onBackPressed())
    }

    private fun onClearClick(view: View){
        (activity as FinalCheckOutPageActivity).resetSelection()
        adapter?.updateItems(activeMappings)
        bankList?.visibility =View.VISIBLE
        // Clearing the text also fires the watcher, which matches every bank for the empty query.
        searchInput?.setText("")
        disableProceedButton()
    }

    private fun onBankItemClick(view: View) {
        // The tag is the index into the adapter's current items, which are either filtered or
        // full.
        val position= view.tag.toString().toInt()
        val items = adapter?.getItems()
        selectedMapping?.selectedAndroid = false
        selectedMapping = items?.get(position)
        enableProceedButton()
        items?.get(position)?.selectedAndroid=true
        selectedPosition=position
        adapter?.notifyItemChanged(position)
        // This fires the text watcher, which disables proceed and refilters to the matching banks.
        // That is why the proceed state is decided again at the end of this method.
        searchInput?.setText(selectedMapping?.endpoint?.bankName)
        searchInput?.isCursorVisible = false
        (activity as SabPaisaActivity).closeSoftInputKeyboard(searchInput)
        // The list is hidden only after setText, because the watcher run by setText makes it
        // visible again.
        bankList?.visibility =View.GONE
        val scrollView = (activity as FinalCheckOutPageActivity).scrollView
        scrollView?.smoothScrollTo(0,0)
        // The activity makes the final call on whether this mapping can proceed.
        if((activity as FinalCheckOutPageActivity).isPayModeEnabled(selectedMapping!!))
            enableProceedButton()
        else
            disableProceedButton()
    }

    private fun onProceedClick(clientDetails: PaymentDetailsModel, view: View){
        (activity as SabPaisaActivity).showProgress()
        // The API client builds the request from the client details and the picked mapping.
        val request= (activity as FinalCheckOutPageActivity).paymentApiClient?.buildCreditCardRequest(clientDetails, selectedMapping)
        // Nothing is submitted when no request can be built, and the progress indicator is hidden.
        if (request != null)
            (activity as FinalCheckOutPageActivity).paymentApiClient?.
            processCreditCardRequest(request, PaymentResponseCallback(request))
        else
            (activity as SabPaisaActivity).hideProgress()
    }

    /**
     * Keeps the request so onSuccess can pass its paymode id to openBankPage, which throws if that
     * id is null.
     */
    private inner class PaymentResponseCallback(private val request: CreditCardRequest): ResponseCallback<CreditCardResponse> {
        override fun onSuccess(response: CreditCardResponse) {
            val bankUrl = response.bankUrl
            // The progress indicator is hidden whether or not a bank page is opened; once the
            // screen has been left there is no activity and nothing is done.
            if (!bankUrl.isNullOrEmpty()){
                (activity as? FinalCheckOutPageActivity)?.openBankPage(bankUrl, request.payMode?.paymodeId!!, selectedMapping)
            }

            (activity as? SabPaisaActivity)?.hideProgress()
        }

        override fun onError(message: String?, throwable: Throwable?) {
            (activity as? SabPaisaActivity)?.hideProgress()
            // A non-empty message is shown in an alert titled "Error"; otherwise showError
            // receives the null or empty message.
            if (!message.isNullOrEmpty())
                (activity as? SabPaisaActivity)?.showAlert("Error", message, false)
            else
                (activity as? SabPaisaActivity)?.showError(message)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            paymentDetails =it.getParcelable("client_details")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view= inflater.inflate(com.sabpaisa.gateway.android.sdk.Layouts.bank_search, container, false)
        // Runs before setupViews so the adapter is built over the already-filled list.
        collectNetBankingMappings()
        bindViews(view)
        setupViews(paymentDetails)
        return view
    }

    override fun onResume() {
        super.onResume()
        // The listener is set again on every resume, and each tap scrolls to 600 px below the
        // container's top.
        searchInput?.setOnSingleTapListener {
            // The container's position is read once, on the first tap
            if(layoutY==-1) {
                val container = (activity as FinalCheckOutPageActivity).contentFrame
                // Throws if the host has no content frame.
                layoutY = container?.y?.toInt()!!
            }
            val scrollView = (activity as FinalCheckOutPageActivity).scrollView
            scrollView?.smoothScrollTo(0,layoutY+600)
        }
    }
}
