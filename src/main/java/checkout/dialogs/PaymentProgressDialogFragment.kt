/*
 * Dialog that shows a client name and a computed amount while a worker thread counts 100 ms ticks
 * and pushes them to a progress bar. onCreateView binds the views. populateViews then wires both
 * buttons, each of which dismisses the dialog, tints the bar, starts the thread and fills in the
 * texts. The tick counter is written by the worker thread and read on the UI thread. onDestroy
 * interrupts the worker to end its loop.
 */
package checkout.dialogs

import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.sabpaisa.gateway.android.sdk.Colors
import com.sabpaisa.gateway.android.sdk.Drawables
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.Layouts
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping
import com.sabpaisa.gateway.android.sdk.models.FeeList
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import app.util.PaymentTracker
import com.google.gson.Gson
import java.math.BigDecimal

/**
 * Shows the client name and the amount, made up of fee plus donation, while a background thread
 * advances a progress bar. Both are kept in the arguments (the mapping as JSON), so the system can
 * recreate it with the no-argument constructor.
 */
class PaymentProgressDialogFragment(
    paymentDetails: PaymentDetailsModel? = null,
    mapping: ActiveMapping? = null

) : DialogFragment() {

    init {
        arguments = Bundle().apply {
            putParcelable(ARG_DETAILS, paymentDetails)
            // A null mapping is written as the JSON text null, which the getter reads back as
            // null.
            putString(ARG_MAPPING, Gson().toJson(mapping))
        }
    }

    @Suppress("DEPRECATION")
    private val paymentDetails: PaymentDetailsModel? get() = arguments?.getParcelable(ARG_DETAILS)
    /**
     * The mapping is parsed again from the JSON on every read, so each access returns a separate
     * ActiveMapping object.
     */
    private val mapping: ActiveMapping? get() = Gson().fromJson(arguments?.getString(ARG_MAPPING), ActiveMapping::class.java)

    private var nameView: TextView? = null
    private var amountView: TextView? = null

    private var spinner: ProgressBar? = null
    private var progressBar: ProgressBar? = null

    private var primaryButton: Button? = null
    private var secondaryButton: Button? = null

    @Volatile
    private var elapsedTicks = 0
    private var timerThread: Thread? = null

    private fun bindViews(view: View) {
        primaryButton = view.findViewById(Ids.primaryButton)
        secondaryButton = view.findViewById(Ids.secondaryButton)

        spinner = view.findViewById(Ids.loadingSpinner)
        progressBar = view.findViewById(Ids.timerProgress)

        nameView = view.findViewById(Ids.titleText)
        amountView = view.findViewById(Ids.amountText)
    }

    private fun populateViews() {
        primaryButton?.setOnClickListener { v: View? -> onPrimaryClicked() }
        secondaryButton?.setOnClickListener { v: View? -> onSecondaryClicked() }

        // progressTintList exists only from API 21, so older devices keep the bar's default color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar?.progressTintList =
                ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), Colors.progressTint))
        }

        startTimer(activity)
        nameView?.text = paymentDetails?.clientName
        // The total is formatted with two decimals in the default locale, so 1050.5 becomes
        // 1050.50. With no mapping, the let yields null, which the formatter prints as the text
        // null.
        amountView?.text = java.lang.String.format("%.02f", mapping?.let { computeTotalFee(it) })
    }

    // Fee of the last slab that covers the request amount, plus the donation amount
    private fun computeTotalFee(mapping: ActiveMapping): BigDecimal {
        var feeSlab: FeeList? = null
        // Slab bounds are inclusive and later matches overwrite earlier ones. With slabs 0–1000
        // and 1000–5000, an amount of 1000 takes the second slab. The !! calls require
        // paymentDetails and its requestAmount to be non-null.
        for (slab in mapping.feeList.orEmpty()) {
            if (paymentDetails?.requestAmount!! >= slab.slabFloor && paymentDetails?.requestAmount!! <= slab.slabCeiling) {
                feeSlab = slab
            }
        }
        // With no slab covering the request amount, no fee is added to it.
        var totalFeeCharged: BigDecimal? = BigDecimal((paymentDetails?.requestAmount ?: 0.0).toString())
        if (feeSlab != null) {
            totalFeeCharged = PaymentTracker.calculateFee(feeSlab, paymentDetails, mapping)
        }

        // The donation is added whether or not a slab matched, and donationAmount must be
        // non-null. Building the BigDecimal from the Double's string keeps its decimal text, so
        // 10.1 stays 10.1.
        totalFeeCharged = totalFeeCharged!!.add(
            BigDecimal(
                paymentDetails?.donationAmount!!.toString()
            )
        )
        return totalFeeCharged
    }

    private fun onPrimaryClicked() {
        primaryButton?.setBackgroundResource(Drawables.selectedButtonBackground)
        dismiss()
    }


    private fun onSecondaryClicked() {
        dismiss()
    }



    private fun startTimer(activity: FragmentActivity?) {
        // The activity passed in here is the one the thread keeps posting updates to until it is
        // interrupted.
        timerThread = Thread(Runnable { runTimer(activity) })
        timerThread!!.start()
    }

    // Advances the progress bar every 100 ms until the thread is interrupted
    private fun runTimer(activity: FragmentActivity?) {
        while (true) {
            try {
                Thread.sleep(100)
            } catch (e: InterruptedException) {
                e.printStackTrace()
                // An interrupt from onDestroy ends the loop here. One that arrives between sleeps
                // still stops it, because the next sleep throws at once.
                return
            }
            // updateProgress reads the counter when the posted runnable runs on the UI thread, not
            // at the moment it is posted.
            activity?.runOnUiThread(Runnable { updateProgress() })
            elapsedTicks+=1
        }
    }

    private fun updateProgress() {
        if(progressBar != null)
        {
            // Progress equals the tick count, so after 3 seconds it is 30. ProgressBar clamps the
            // value to its max.
            progressBar!!.setProgress(elapsedTicks)
        }

    }




    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(Layouts.dialogPaymentProgress, container, false)
        bindViews(view)
        populateViews()

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        timerThread?.interrupt()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            val window = dialog.window
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    companion object {
        private const val ARG_DETAILS = "client_details"
        private const val ARG_MAPPING = "mapping"

        fun create(
            model: PaymentDetailsModel?,
            mapping: ActiveMapping?
        ): PaymentProgressDialogFragment {

            return PaymentProgressDialogFragment(model,mapping)
        }
    }
}
