/*
 * The fragment is its own callback for the merchant-init call. onCreateView binds the views,
 * attaches an adapter over the still-empty mappings list, and then starts the call; onSuccess
 * refills that same list in place. Tapping a row moves the selection flag and enables pay. Paying
 * builds a CreditCardRequest from the arguments and the selected mapping, then hands it to the
 * activity's client together with a CreditCardCallback, which reads the selection back through
 * getSelectedMapping.
 */
package payment.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.ResponseCallback
import app.ui.adapter.NetBankingAdapter
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.Layouts
import com.sabpaisa.gateway.android.sdk.activity.FinalCheckOutPageActivity
import com.sabpaisa.gateway.android.sdk.activity.SabPaisaActivity
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping
import com.sabpaisa.gateway.android.sdk.models.CreditCardRequest
import com.sabpaisa.gateway.android.sdk.models.MerchantInitResponse
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel

/**
 * Fragment listing the active mappings as a list; the pay button submits a card request for the
 * selected one. The rows are the active mappings of the merchant-init answer.
 */
class PaymentOptionFragment : Fragment(), ResponseCallback<MerchantInitResponse> {

    private var paymentDetails: PaymentDetailsModel? = null
    private var selectedMapping: ActiveMapping? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var adapter: NetBankingAdapter
    private var payButton: Button? = null
    private var selectedIndex: Int = -1
    /**
     * The adapter holds this same instance, so updates must mutate it rather than assign a new
     * list.
     */
    private var mappings: ArrayList<ActiveMapping> = arrayListOf()

    companion object Factory {
        fun newInstance(client: PaymentDetailsModel): PaymentOptionFragment {
            val fragment = PaymentOptionFragment()
            val args = Bundle()
            args.putParcelable("client_details", client)
            fragment.arguments = args
            return fragment
        }
        // This is how CreditCardCallback reads the private selection when it opens the bank page.
        fun getSelectedMapping(fragment: PaymentOptionFragment): ActiveMapping? {
            return fragment.selectedMapping
        }
    }

    private fun requestMerchantInit() {
        val activity = activity as FinalCheckOutPageActivity
        // This fragment is passed as the callback, so the answer arrives in onSuccess or onError.
        activity.paymentApiClient?.initMerchant(
            this,
            "9000000001",
            "123456"
        )
    }

    private fun bindViews(view: View) {
        payButton = view.findViewById(Ids.proceed_button)
        recyclerView = view.findViewById(Ids.payment_option_list)
    }

    private fun setupViews(paymentDetails: PaymentDetailsModel?) {
        // Initialize the adapter and set up the RecyclerView
        adapter = NetBankingAdapter(mappings, ::onMappingClicked)
        // Rows use the fragment's mappings list, which the merchant-init answer fills.
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.adapter = adapter

        // Set up the pay button
        paymentDetails?.let { details ->
            payButton?.setOnClickListener { onPayClicked(details) }
        }

    }

    private fun onMappingClicked(view: View) {
        /* when mapping is clicked -> select the mapping and update ui accordingly */
        val position: Int = view.getTag().toString().toInt()

        val items = adapter.getItems()
        // The previous row's flag is cleared first; tapping the same row again clears it and then
        // sets it, so that row stays selected.
        if (selectedIndex != -1) {
            val preItem: ActiveMapping = items[selectedIndex]
            preItem.selectedAndroid = false
            adapter.notifyItemChanged(selectedIndex)
        }
        selectedMapping = items[position]
        // Any tap enables pay here; the checkout activity is not asked whether the mode is
        // enabled.
        payButton?.isEnabled = true
        payButton?.alpha = 1f
        val currentItem: ActiveMapping = items[position]
        currentItem.selectedAndroid = true
        selectedIndex = position
        adapter.notifyItemChanged(position)
    }

    private fun onPayClicked(paymentDetails: PaymentDetailsModel) {
        val activity = activity as SabPaisaActivity
        activity.showProgress()
        // When no row has been selected, the pay mode and endpoint are passed as null.
        val request = CreditCardRequest(
            paymentDetails.clientId?.toLong(),
            0.0,
            null,
            paymentDetails.clientTxnid,
            paymentDetails.clientName,
            paymentDetails.clientCode,
            paymentDetails.requestAmount,
            paymentDetails.payerEmail,
            paymentDetails.payerMobNumber,
            paymentDetails.amountType,
            selectedMapping?.paymode,
            selectedMapping?.endpoint,
            SabPaisaActivity.getDeviceDetails(),
            "Android",
            null,
            false
        )
        (activity as FinalCheckOutPageActivity).paymentApiClient
            ?.processCreditCardRequest(
                request,
                CreditCardCallback(this@PaymentOptionFragment, request)
            )
    }

    override fun onSuccess(response: MerchantInitResponse) {
        // A null activeMapping keeps the current rows, although the adapter is still told to
        // refresh.
        response.activeMapping?.let {
            // Clearing and refilling keeps the list instance the adapter was built with.
            mappings.clear()
            mappings.addAll(it)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Errors are only displayed, and the rows stay as they were.
     */
    override fun onError(message: String?, throwable: Throwable?) {
        (activity as? SabPaisaActivity)?.showError(message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The details are read before onCreateView, which needs them to wire the pay button.
        paymentDetails = arguments?.getParcelable("client_details")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        /* Inflate the layout for this fragment */
        val view: View = inflater.inflate(Layouts.fragment_payment_option, container, false)
        bindViews(view)
        setupViews(paymentDetails)
        // Runs on every view creation, so recreating the view asks for merchant init again and its
        // answer replaces the rows.
        requestMerchantInit()
        return view
    }
}
