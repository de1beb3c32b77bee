/*
 * Shows the pay modes from the payment details as a four-column grid, keeping only the entries
 * PaymodeFilter accepts, and submits a card charge for the picked one. newInstance stores the
 * details in the arguments, onCreate reads them back, and onCreateView binds the views before
 * building the grid, so the pay button starts disabled. A tap moves the selectedAndroid flag
 * between list items and enables pay only if the checkout activity accepts that mode. Proceeding
 * builds and sends a request through the activity's payment API client and opens the bank page on
 * success. The fragment expects FinalCheckOutPageActivity as its host and casts to it in several
 * places.
 */
package payment.ui

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.ResponseCallback
import app.ui.adapter.WalletAdapter
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.Layouts
import com.sabpaisa.gateway.android.sdk.Strings
import com.sabpaisa.gateway.android.sdk.activity.FinalCheckOutPageActivity
import com.sabpaisa.gateway.android.sdk.activity.SabPaisaActivity
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping
import com.sabpaisa.gateway.android.sdk.models.CreditCardResponse
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import java.util.stream.Collectors

/**
 * PayModeGridFragment displays pay modes in a grid layout and allows the user to select one
 */
class PayModeGridFragment : Fragment() {

    /**
     * Grid positions taken from view tags index into this list, so it must stay in the same order
     * as the adapter's items.
     */
    private var mappings: ArrayList<ActiveMapping> = arrayListOf()
    private var paymentDetails: PaymentDetailsModel? = null
    private var selectedMapping: ActiveMapping? = null
    private var recyclerView: RecyclerView? = null
    private var payButton: Button? = null
    private var cancelButton: Button? = null
    private lateinit var adapter: WalletAdapter
    /**
     * -1 means nothing is selected yet; otherwise it is the position whose selectedAndroid flag is
     * set.
     */
    private var selectedIndex: Int = -1

    companion object Factory {
        fun newInstance(client: PaymentDetailsModel): PayModeGridFragment {
            val fragment = PayModeGridFragment()
            val args = Bundle()
            // The key must match the one read back in onCreate.
            args.putParcelable("client_details", client)
            fragment.arguments = args
            return fragment
        }

    }

    private fun disablePayButton() {
        payButton?.alpha = 0.5f
        // The label placeholder is filled with nothing, so no amount shows while disabled.
        payButton?.isEnabled = false
        payButton?.text =
            String.format(getString(Strings.proceed), "")
    }


    private fun enablePayButton() {
        payButton?.alpha = 1f
        payButton?.isEnabled = true
        // With amountType "INR" and amount text "100.00", the placeholder becomes "(INR 100.00)".
        payButton?.text = String.format(
            getString(Strings.proceed),
            "(" + paymentDetails?.amountType + " " + (activity as FinalCheckOutPageActivity).amountTextView?.text + ")"
        )

    }

    private fun bindViews(view: View) {
        recyclerView = view.findViewById(Ids.pay_mode_grid)
        payButton = view.findViewById(Ids.proceed_button)
        cancelButton = view.findViewById(Ids.cancel_button)
        // Starting disabled keeps proceed from firing before any mode is picked.
        disablePayButton()
    }


    private fun setupViews(paymentDetails: PaymentDetailsModel?) {

        // Set up the cancel button
        if (paymentDetails?.chkoutCancelBtn == false) cancelButton?.visibility =
            View.GONE
        cancelButton?.setOnClickListener { v -> (activity as FinalCheckOutPageActivity).onBackPressed() }

        // Initialize the adapter and set up the RecyclerView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Both branches keep only mappings with pay mode id 7: streams are used from API 24,
            // and older devices repeat the same check in a loop.
            mappings = paymentDetails?.activeMapping?.stream()?.filter(PaymodeFilter::invoke)
                ?.collect(Collectors.toList())
                    as ArrayList<ActiveMapping>
        } else {
            val newMappings: ArrayList<ActiveMapping> = ArrayList<ActiveMapping>()
            for (mapping in paymentDetails?.activeMapping!!) {
                if (mapping?.paymode?.paymodeId == 7) newMappings.add(
                    mapping
                )
            }
            mappings = newMappings
        }
        // The adapter calls onMappingClicked with the tapped view, whose tag carries its position.
        adapter = WalletAdapter(mappings, ::onMappingClicked)
        recyclerView?.layoutManager = GridLayoutManager(activity, 4) // display 4 items per row
        recyclerView?.adapter = adapter

        // Set up the pay button
        payButton?.setOnClickListener { onProceedClicked() }
    }

    private fun onMappingClicked(view: View) {
        // The tag holds the position as text; for example, tag "3" selects mappings[3].
        val position: Int = view.getTag().toString().toInt()
        selectMapping(mappings[position], position)
    }

    private fun onProceedClicked() {
        submitPayment()
    }

    /**
     * Example: with selectedIndex 1 and a tap on 3, item 1 is unflagged, item 3 is flagged, both
     * rows are redrawn and selectedIndex becomes 3.
     */
    private fun selectMapping(mapping: ActiveMapping?, index: Int) {

        // de select the previous mapping if item already selected
        if (selectedIndex != -1) {
            val previousMapping: ActiveMapping = mappings.get(selectedIndex)
            previousMapping.selectedAndroid = false
            mappings.get(index).selectedAndroid = true
            adapter.notifyItemChanged(selectedIndex)
            adapter.notifyItemChanged(index)
        } else {
            mappings[index].selectedAndroid = true
            adapter.notifyItemChanged(index)
        }
        selectedIndex = index

        // Enable or disable the pay button and update the selected mapping
        if (mapping != null) {
            // Whether a mode can be paid is decided by the checkout activity, not by this
            // fragment.
            if ((activity as FinalCheckOutPageActivity).isPayModeEnabled(mapping))
                enablePayButton()
            else
                disablePayButton()
        }
        selectedMapping = mapping
    }


    private fun submitPayment() {
        // Nothing is sent when the details are missing; otherwise progress is shown here and
        // hidden by whichever callback runs.
        paymentDetails?.let { paymentDetails ->
            val sabPaisaActivity = activity as SabPaisaActivity
            sabPaisaActivity.showProgress()
            val request = (activity as FinalCheckOutPageActivity).paymentApiClient
                ?.buildCreditCardRequest(paymentDetails, selectedMapping)
            request?.let {
                (activity as FinalCheckOutPageActivity).paymentApiClient
                    ?.submitCreditCardCharge(it, object : ResponseCallback<CreditCardResponse> {
                        override fun onSuccess(responseBody: CreditCardResponse) {
                            if (!responseBody.bankUrl.isNullOrEmpty()) {
                                // The bank page opens only when the URL is present and the
                                // selected mapping has a pay mode id.
                                selectedMapping?.paymode?.paymodeId
                                    ?.let { paymodeId ->
                                        (activity as FinalCheckOutPageActivity)
                                            .openBankPage(
                                                responseBody.bankUrl,
                                                paymodeId,
                                                selectedMapping
                                            )
                                    }
                            }
                            (activity as SabPaisaActivity).hideProgress()
                        }

                        override fun onError(message: String?, throwable: Throwable?) {
                            (activity as SabPaisaActivity).hideProgress()
                            // A non-empty message is shown as an alert; a null or empty one falls
                            // back to a short toast with the generic network text.
                            if (!message.isNullOrEmpty()) {
                                (activity as SabPaisaActivity).showAlert(
                                    "Error",
                                    message,
                                    false
                                )
                            } else {
                                Toast.makeText(
                                    activity,
                                    "Something is wrong with network",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }

                    })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The details must be read here, because onCreateView passes them to setupViews.
        paymentDetails = arguments?.getParcelable("client_details")

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        /* Inflate the layout for this fragment */
        val view: View = inflater.inflate(Layouts.fragment_pay_mode_grid, container, false)
        bindViews(view)
        // This runs after bindViews because the setup uses the button and RecyclerView references
        // bound there.
        setupViews(paymentDetails)
        return view
    }
}
