/*
 * Shows a grid of UPI apps for paying the current order, fetches the intent UPI deep links once,
 * and opens the chosen app with its link. onCreate reads the payment details from the arguments.
 * onCreateView binds the widgets, fills the grid and starts the fetch, whose response is kept in a
 * companion field that all instances share. A tap starts a UpiPayment request and swaps the grid
 * for a loading animation and a 30-second countdown. A status listener, or the end of the
 * countdown, returns the result to the host activity, and onResume asks the host to check status
 * once the UPI app hands back control.
 */
package payment.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.WalletAdapter
import callback.ResponseCallback
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.sabpaisa.gateway.android.sdk.R
import com.sabpaisa.gateway.android.sdk.activity.FinalCheckOutPageActivity
import com.sabpaisa.gateway.android.sdk.activity.SabPaisaActivity
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping
import com.sabpaisa.gateway.android.sdk.models.IntentUPIResponseModel
import com.sabpaisa.gateway.android.sdk.models.IntentUpiRequestModel
import com.sabpaisa.gateway.android.sdk.models.PayMode
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import com.sabpaisa.gateway.android.sdk.models.TransactionResponsesModel
import listener.PaymentStatusListener
import app.util.AnalyticsLogger
import model.TransactionDetails
import model.UpiAppType
import upi.UpiPayment

class UpiAppFragment : Fragment() {

    private var paymentDetails: PaymentDetailsModel? = null
    private var timer: CountDownTimer? = null
    /**
     * Entries shown in the grid. The click handler indexes this list with the tapped view's tag,
     * so the list order is what decides which app a tap opens.
     */
    private val mappings = ArrayList<ActiveMapping>()
    private var mappingAdapter: WalletAdapter? = null
    /**
     * Set by prepareMappings to the first active mapping whose paymode id is 6.
     */
    private var selectedMapping: ActiveMapping? = null
    /**
     * Set to true when the UPI app reports a submitted transaction, so that the next onResume runs
     * one status check and then clears the flag.
     */
    private var pendingReturn = false

    private var recyclerView: RecyclerView? = null
    private var headerText: TextView? = null
    private var actionButton: Button? = null
    private var loadingContainer: ConstraintLayout? = null
    private var timerText: TextView? = null
    private var animationView: LottieAnimationView? = null

    companion object {

        /**
         * Stores the details under "client_details", the same key that onCreate reads back.
         */
        fun newInstance(details: PaymentDetailsModel): UpiAppFragment {
            val fragment = UpiAppFragment()
            val bundle = Bundle()
            bundle.putParcelable("client_details", details)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Lives in the companion object, so one fetched response serves every later instance, and
         * fetchUpiResponse skips the network call while it is non-null.
         */
        var lastUpiResponse: IntentUPIResponseModel? = null
        var upiResponseMap = hashMapOf<Double, IntentUPIResponseModel>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            paymentDetails = it.getParcelable("client_details")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.new_app_mapping_view, container, false)
        bindViews(root)
        setupRecycler()
        fetchUpiResponse()
        return root
    }

    override fun onResume() {
        super.onResume()
        // Clearing the flag first means a later resume of the same fragment does not repeat the
        // status check.
        if (pendingReturn) {
            pendingReturn = false
            (activity as SabPaisaActivity).checkTransactionStatus(paymentDetails, activity as SabPaisaActivity)
        }
    }

    override fun onDestroyView() {
        // Cancelling the countdown stops onFinish from setting a timeout result and finishing the
        // activity after the view is gone.
        timer?.cancel()
        super.onDestroyView()
    }

    private fun fetchUpiResponse() {
        if (lastUpiResponse != null) return

        (activity as SabPaisaActivity).showLoader()

        // The host must also be a FinalCheckOutPageActivity, or this cast throws a
        // ClassCastException. If the client is null, the method returns with the loader still
        // showing.
        val apiClient = (activity as FinalCheckOutPageActivity).paymentApiClient ?: return

        // The amount is turned into text by the string template, so 150.0 becomes "150.0".
        val request = IntentUpiRequestModel(
            paymentDetails?.clientTxnid,
            "${paymentDetails?.requestAmount}",
            paymentDetails?.payerName,
            paymentDetails?.payerEmail,
            paymentDetails?.payerMobNumber
        )

        apiClient.submitIntentUpiPayment(request, object : ResponseCallback<IntentUPIResponseModel> {
            override fun onSuccess(response: IntentUPIResponseModel) {
                // Only the success path fills the shared response. After an error it stays null,
                // so a new view tries the fetch again.
                lastUpiResponse = response
                (activity as? SabPaisaActivity)?.hideLoader()
            }

            override fun onError(error: String?, throwable: Throwable?) {
                (activity as? SabPaisaActivity)?.hideLoader()
                (activity as? SabPaisaActivity)?.showError(error)
            }
        })
    }

    private fun prepareMappings() {
        mappings.clear()

        // Four fixed entries, each with id -1, that differ only in the paymode name. launchUpiApp
        // matches these names exactly to pick the app type and the link.
        mappings.add(ActiveMapping(-1,"","",0,0,true, PayMode(0,"Google Pay","Google Pay",false,true),null,false,null,null,null))
        mappings.add(ActiveMapping(-1,"","",0,0,true, PayMode(0,"PhonePe","PhonePe",false,true),null,false,null,null,null))
        mappings.add(ActiveMapping(-1,"","",0,0,true, PayMode(0,"Paytm","Paytm",false,true),null,false,null,null,null))
        mappings.add(ActiveMapping(-1,"","",0,0,true, PayMode(0,"BHIM","BHIM",false,true),null,false,null,null,null))

        val upiMappings = arrayListOf<ActiveMapping>()

        paymentDetails?.activeMapping!!.forEach {
            if (it?.paymode?.paymodeId == 6) {
                upiMappings.add(it)
            }
        }

        selectedMapping = upiMappings[0]
    }

    private fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.rv_upi_apps)
        actionButton = view.findViewById(R.id.btn_action)
        loadingContainer = view.findViewById(R.id.layout_loading)
        animationView = view.findViewById(R.id.lottie_loading)
        timerText = view.findViewById(R.id.tv_timer)
        headerText = view.findViewById(R.id.tv_header)
    }

    private fun setupRecycler() {
        prepareMappings()

        // Any exception thrown while launching, including the one for an app that cannot be
        // resolved, ends in the alert below rather than a crash.
        mappingAdapter = WalletAdapter(mappings) { view ->
            val position = view.tag.toString().toInt()

            try {
                launchUpiApp(mappings[position])
            } catch (e: Exception) {
                (activity as SabPaisaActivity)
                    .showAlert("Error", "Seems like you don't have the required UPI App installed or configured properly. Try Different method.", false)
                e.printStackTrace()
            }
        }

        // Four columns, so the four fixed entries fill a single row.
        recyclerView?.layoutManager = GridLayoutManager(activity, 4)
        recyclerView?.adapter = mappingAdapter
    }

    private fun launchUpiApp(mapping: ActiveMapping?) {

        var builder = UpiPayment.Builder(requireActivity())

        // Each branch sets the app type on the builder and takes the matching deep link from the
        // cached response. An unknown name leaves the builder without an app and uses an empty
        // URI.
        val uri = when (mapping?.paymode?.paymodeName) {

            "Google Pay" -> {
                builder = builder.setUpiApp(UpiAppType.GOOGLE_PAY)
                Uri.parse("${lastUpiResponse?.gpay}")
            }

            "PhonePe" -> {
                builder = builder.setUpiApp(UpiAppType.PHONE_PE)
                Uri.parse("${lastUpiResponse?.phonepe}")
            }

            "Paytm" -> {
                builder = builder.setUpiApp(UpiAppType.PAYTM)
                Uri.parse("${lastUpiResponse?.paytm}")
            }

            "BHIM" -> {
                builder = builder.setUpiApp(UpiAppType.BHIM_UPI)
                Uri.parse("${lastUpiResponse?.bhim}")
            }

            else -> Uri.parse("")
        }

        val intent = Intent(Intent.ACTION_VIEW, uri)

        // Throws when no installed activity can handle the link, which the click handler turns
        // into the "app not installed" alert.
        if (activity?.packageManager?.let { intent.resolveActivity(it) } == null) throw Exception()

        // query parameters of the UPI deep link
        val queryParams = uri.toString().split("?")[1].split("&")

        val request = builder
            .setPayeeVpa(queryParams[0].replace("pa=", ""))
            .setPayeeName(queryParams[1].replace("pn=", ""))
            .setMode(uri.getQueryParameter("mode").orEmpty())
            .setTransactionRefId(uri.getQueryParameter("tr").orEmpty())
            .setTransactionNote(queryParams[8].replace("tn=", ""))
            .setAmount(uri.getQueryParameter("am").orEmpty())
            .build()

        request.setPaymentStatusListener(object : PaymentStatusListener {

            override fun onTransactionSubmitted() {
                // Only marks that control will come back, and onResume then runs the status check.
                pendingReturn = true
            }

            override fun onTransactionSuccess(transactionDetails: TransactionDetails) {

                AnalyticsLogger.log(
                    "UPI TRANSACTION SUCCESS" + Gson().toJson(transactionDetails)
                )

                // The result is delivered 500 ms after the callback, on the main thread.
                Handler(Looper.getMainLooper()).postDelayed({

                    activity?.runOnUiThread {

                        val activity = activity as SabPaisaActivity

                        // Only the transaction id, amount, status name and reference number are
                        // filled in; every other field is an empty string.
                        val respModel = TransactionResponsesModel(
                            "","","",
                            transactionDetails.transactionId,
                            "","","",
                            transactionDetails.amount,
                            "","","",
                            transactionDetails.status.name,
                            "","","","","","",
                            "",
                            transactionDetails.referenceNumber,
                            "","","","","","","","","","",
                            "","","","","","","","","","",
                            ""
                        )

                        val intent = Intent()
                        intent.putExtra(SabPaisaActivity.EXTRA_TRANSACTION, respModel)

                        // Hands the success response to the host both as an intent extra and as a
                        // direct argument.
                        activity.sendResult(activity, SabPaisaActivity.RESULT_SUCCESS, intent, respModel)
                    }

                }, 500)
            }

            override fun onTransactionFailed() {

                AnalyticsLogger.log("UPI TRANSACTION FAILED")

                Handler(Looper.getMainLooper()).postDelayed({

                    activity?.runOnUiThread {

                        val activity = activity as SabPaisaActivity

                        // The failure path reports the host's own failed response and no intent.
                        activity.sendFailureResult(
                            activity,
                            activity.createFailedResponse(),
                            null
                        )
                    }

                }, 500)
            }
        })

        // The full deep link goes with the request, so the payment uses the same URI that the
        // builder fields were parsed from.
        request.startPayment(false, uri.toString())

        // Runs right after the payment starts, so the loading screen and countdown cover the time
        // the user spends in the UPI app.
        showLoading()
    }

    private fun showLoading() {

        recyclerView?.visibility = View.INVISIBLE
        headerText?.visibility = View.INVISIBLE
        loadingContainer?.visibility = View.VISIBLE

        animationView?.setAnimation("load_lottie.json")
        // A large repeat count keeps the animation looping for the whole countdown.
        animationView?.repeatCount = 10000
        animationView?.speed = 1f
        animationView?.playAnimation()

        // seconds shown on the countdown label
        var timerValue = 30

        // Thirty ticks, one per second. The label comes from timerValue, not from
        // millisUntilFinished.
        timer = object : CountDownTimer(30000, 1000) {

            override fun onFinish() {
                // On timeout the host closes with RESULT_TIMEOUT, even when the UPI app has not
                // reported back.
                activity?.setResult(SabPaisaActivity.RESULT_TIMEOUT)
                activity?.finish()
            }

            override fun onTick(millisUntilFinished: Long) {

                // On the first tick timerValue is 30, so minutes is 0, seconds is 30 and the label
                // reads "0m:30s". The next tick reads "0m:29s".
                val minutes = timerValue / 60
                val seconds = timerValue % 60

                timerText?.text = "${minutes}m:${formatTwoDigits(seconds)}s"

                timerValue--
            }
        }

        timer?.start()
    }

    fun formatTwoDigits(value: Int): String {
        // Pads single digits, so 5 gives "05" and 12 gives "12".
        return if (value <= 9) "0$value" else value.toString()
    }
}
