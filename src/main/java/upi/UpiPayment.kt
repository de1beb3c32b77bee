/*
 * Builder collects UPI query parameters in insertion order, and build copies them, adding cu=INR
 * when no currency was set. startPayment sends either that URI or a given link in an ACTION_VIEW
 * intent, restricted to the chosen app's package unless the choice is ALL. The answer returns
 * through a one-shot ActivityResultRegistry entry, and onResult turns the app's reply into
 * listener calls. Set the listener before startPayment, since onTransactionSubmitted fires during
 * that call; with no listener set, outcomes are dropped.
 */
package upi

import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import listener.PaymentStatusListener
import model.TransactionDetails
import model.TransactionStatus
import model.UpiAppType
import java.util.concurrent.atomic.AtomicInteger

/**
 * A `upi://pay` request sent to a UPI app for a result. The app's "response" extra is read
 * into [TransactionDetails] and handed to the [PaymentStatusListener].
 */
class UpiPayment private constructor(
    private val activity: ComponentActivity,
    private val upiApp: UpiAppType,
    private val params: LinkedHashMap<String, String>
) {
    private var listener: PaymentStatusListener? = null

    /**
     * Can be replaced at any time; only the listener present when the result arrives is told.
     */
    fun setPaymentStatusListener(listener: PaymentStatusListener) {
        this.listener = listener
    }

    /**
     * Opens the UPI app. With [fromParams] the request URI is built from the builder's values;
     * otherwise [intentUrl] is sent as it is. Throws when no app can take the request.
     */
    fun startPayment(fromParams: Boolean, intentUrl: String) {
        val uri = if (fromParams) requestUri() else Uri.parse(intentUrl)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        upiApp.packageName?.let { intent.setPackage(it) }

        // lateinit lets the result callback refer to the launcher that is being registered with
        // it.
        lateinit var launcher: ActivityResultLauncher<Intent>
        // A fresh key per call keeps concurrent payments from sharing an entry. Registering on the
        // registry directly, rather than through registerForActivityResult, works after the
        // activity has started, but the entry must then be unregistered by hand.
        launcher = activity.activityResultRegistry.register(
            "upi_payment_" + requestCounter.incrementAndGet(),
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            launcher.unregister()
            onResult(result)
        }
        try {
            // If launch throws, for example because no activity matches the intent, the entry is
            // released, the error reaches the caller and onTransactionSubmitted is not called.
            launcher.launch(intent)
        } catch (e: Exception) {
            launcher.unregister()
            throw e
        }
        listener?.onTransactionSubmitted()
    }

    /** The request as a `upi://pay` URI, e.g. `upi://pay?pa=a@b&pn=Shop&am=10.00&cu=INR`. */
    fun requestUri(): Uri {
        // Each value is decoded before encoding so already-encoded input is not encoded twice:
        // "Shop%20A" and "Shop A" both become "Shop%20A". Keys are used as given.
        val query = params.entries.joinToString("&") { (key, value) ->
            key + "=" + Uri.encode(Uri.decode(value))
        }
        return Uri.parse("upi://pay?$query")
    }

    private fun onResult(result: ActivityResult) {
        // The result code is not checked; only the response extra decides the outcome. A missing
        // extra or missing data, as when the user backs out, counts as a failure.
        val response = result.data?.getStringExtra("response")
        if (response.isNullOrEmpty()) {
            listener?.onTransactionFailed()
            return
        }
        // The amount comes from the request's am value, not from the app's reply.
        val details = TransactionDetails.fromResponse(response, params["am"])
        // A SUBMITTED status also goes to onTransactionFailed.
        if (details.status == TransactionStatus.SUCCESS) {
            listener?.onTransactionSuccess(details)
        } else {
            listener?.onTransactionFailed()
        }
    }

    class Builder(private val activity: ComponentActivity) {
        private var upiApp: UpiAppType = UpiAppType.ALL
        private val params = LinkedHashMap<String, String>()

        fun setUpiApp(app: UpiAppType) = apply { upiApp = app }
        fun setPayeeVpa(vpa: String) = apply { params["pa"] = vpa }
        fun setPayeeName(name: String) = apply { params["pn"] = name }
        fun setMerchantCode(code: String) = apply { params["mc"] = code }
        fun setMode(mode: String) = apply { params["mode"] = mode }
        fun setTransactionRefId(ref: String) = apply { params["tr"] = ref }
        fun setTransactionNote(note: String) = apply { params["tn"] = note }
        fun setAmount(amount: String) = apply { params["am"] = amount }
        fun setCurrency(currency: String) = apply { params["cu"] = currency }

        fun build(): UpiPayment {
            // The map is copied so builder calls made after build do not change an existing
            // payment.
            val request = LinkedHashMap(params)
            if (!request.containsKey("cu")) request["cu"] = "INR"
            return UpiPayment(activity, upiApp, request)
        }
    }

    private companion object {
        /**
         * Shared by all instances so registry keys stay unique within the process.
         */
        val requestCounter = AtomicInteger()
    }
}
