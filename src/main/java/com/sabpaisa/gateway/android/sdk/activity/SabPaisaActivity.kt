/*
 * Base activity for the checkout screens. It holds the current payment in paymentDetails and
 * shared helpers for dialogs, card encryption and ending a payment. The dialog helpers keep one
 * loader and one progress dialog at a time, and show nothing once the activity is finishing or its
 * state is saved. An outcome goes from finishWithStatus to sendResult to onPaymentResult, which
 * sets the result and finishes; when there is no response model, a status enquiry runs first and
 * its answer goes back into finishWithStatus. onCreate stores the application context in the
 * companion, and getDeviceId and hostPackage read it, so both return an empty string until a
 * screen has been created.
 */
package com.sabpaisa.gateway.android.sdk.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.payment.PaymentApiClient
import app.util.PaymentTracker
import callback.PaymentCallback
import callback.ResponseCallback
import callbacks.SelectionCallback
import checkout.dialogs.CardSelectionDialog
import checkout.dialogs.CenteredDismissDialog
import checkout.dialogs.DismissDialog
import checkout.dialogs.LoadingDialogFragment
import checkout.dialogs.LottieLoadingDialog
import checkout.dialogs.MessageDialogFragment
import com.sabpaisa.gateway.android.sdk.R
import com.sabpaisa.gateway.android.sdk.SabPaisaGateway
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping
import com.sabpaisa.gateway.android.sdk.models.EncryptModel
import com.sabpaisa.gateway.android.sdk.models.EncryptModelResponse
import com.sabpaisa.gateway.android.sdk.models.FeeList
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import com.sabpaisa.gateway.android.sdk.models.TransactionResponsesModel
import network.ClientManager
import network.PaymentService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Dialog answers as lambdas; the ones not given do nothing. */
internal class Selection(
    private val selected: () -> Unit = {},
    private val confirm: () -> Unit = {},
    private val back: () -> Unit = {},
    private val cancel: () -> Unit = {}
) : SelectionCallback {
    // Each override runs only its own lambda, so Selection(selected = onOk) makes confirm, back
    // and cancel do nothing.
    override fun onSelected() = selected()
    override fun onConfirm() = confirm()
    override fun onBack() = back()
    override fun onCancel() = cancel()
}

/**
 * Base of the checkout screens: loaders, alerts, card encryption, status enquiry and the way a
 * payment outcome leaves a screen (activity result 902 success, 903 failure, 905 timeout, with
 * the [TransactionResponsesModel] under [EXTRA_TRANSACTION]).
 */
open class SabPaisaActivity : AppCompatActivity() {

    /** The payment this screen works on. */
    protected var paymentDetails: PaymentDetailsModel? = null

    /**
     * Kept so showLoader shows at most one loader and hideLoader can dismiss it; null means no
     * loader is showing.
     */
    private var loader: LoadingDialogFragment? = null
    /**
     * Same one-at-a-time rule as loader, tracked separately for the animated progress dialog, so
     * both can be up together.
     */
    private var progress: LottieLoadingDialog? = null

    /**
     * Stores the application context, not the activity, in the companion so it outlives this
     * screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        appContext = applicationContext
        setTheme(R.style.SdkActivityTheme)
        // The theme is set before super.onCreate so it is in place before any view is inflated.
        super.onCreate(savedInstanceState)
    }

    /**
     * A ViewModelProvider scoped to this activity returns the same PaymentApiClient on every call
     * and across configuration changes.
     */
    fun getPaymentViewModel(): PaymentApiClient? =
        ViewModelProvider(this).get(PaymentApiClient::class.java)

    /**
     * Showing a DialogFragment commits a fragment transaction, and that throws once state is
     * saved; each dialog-showing helper checks this and does nothing when it is false.
     */
    protected fun canShowDialog(): Boolean = !isFinishing && !supportFragmentManager.isStateSaved

    /** Shows a title and message with one button; [onOk] runs after the button closes it. */
    fun showAlert(title: String, msg: String?, dismissible: Boolean, onOk: () -> Unit = {}) {
        if (!canShowDialog()) return
        val dialog = MessageDialogFragment.create(Selection(selected = onOk), title, msg.orEmpty(), dismissible)
        // isCancelable follows the same dismissible flag given to create, so back presses and
        // outside taps obey it too.
        dialog.isCancelable = dismissible
        dialog.show(supportFragmentManager, TAG_ALERT)
    }

    /** Shows a failure as an alert: network failures as such, others with their message. */
    fun showError(activity: Activity, throwable: Throwable) {
        // Retrofit reports network failures such as no connection or a timeout as IOException;
        // these get the fixed network text instead of the raw message.
        val message = if (throwable is IOException) {
            getString(R.string.activity_network_error)
        } else {
            throwable.message ?: getString(R.string.activity_generic_error)
        }
        // A caller that isn't a SabPaisaActivity can't host this alert, so the alert falls back to
        // this activity.
        val target = activity as? SabPaisaActivity ?: this
        target.showAlert("Error", message, false)
    }

    /** Shows a short message, or the generic error when there is none. */
    fun showError(message: String?) {
        // Null and empty both fall back to the generic error text.
        val text = if (message.isNullOrEmpty()) getString(R.string.activity_generic_error) else message
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    fun showLoader() {
        // Repeated calls while a loader is up are ignored; hideLoader sets the field back to null
        // so a new loader can be shown.
        if (loader != null || !canShowDialog()) return
        loader = LoadingDialogFragment.create(getString(R.string.activity_loader_text)).also {
            it.isCancelable = false
            it.show(supportFragmentManager, TAG_LOADER)
        }
    }

    fun hideLoader() {
        // dismissAllowingStateLoss is not blocked by saved state the way showing is.
        loader?.dismissAllowingStateLoss()
        loader = null
    }

    fun showProgress() {
        if (progress != null || !canShowDialog()) return
        progress = LottieLoadingDialog.create().also {
            it.isCancelable = false
            it.show(supportFragmentManager, TAG_PROGRESS)
        }
    }

    fun hideProgress() {
        progress?.dismissAllowingStateLoss()
        progress = null
    }

    fun showInvalidAmountAlert(activity: Activity) {
        val target = activity as? SabPaisaActivity ?: this
        // The saved-state check and the fragment manager both belong to the target, the activity
        // that actually shows the dialog.
        if (target.canShowDialog()) DismissDialog.create(Selection()).show(target.supportFragmentManager, TAG_ALERT)
    }

    fun openHelp() {
        if (canShowDialog()) CenteredDismissDialog.create().show(supportFragmentManager, TAG_HELP)
    }

    /** Lets the user pick the card type by hand when the lookup can't tell it. */
    fun validateCard(cardNumber: String, callback: PaymentCallback) {
        // The loader is hidden first so it does not stay on top of the card type dialog.
        hideLoader()
        if (canShowDialog()) CardSelectionDialog.create(cardNumber, callback).show(supportFragmentManager, TAG_CARD)
    }

    fun closeSoftInputKeyboard(view: View?) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        // A null or detached view has no window token, so the decor view's token is tried next; if
        // neither has one, the keyboard is left as it is.
        val token = view?.windowToken ?: window?.decorView?.windowToken ?: return
        imm.hideSoftInputFromWindow(token, 0)
    }

    /** Two digits, e.g. 5 -> "05". */
    fun formatTimeUnit(value: Int): String = String.format("%02d", value)

    /** Encrypts the card fields with the payment's AES key and IV (AES/CBC/PKCS5Padding, base64). */
    fun encryptCard(model: EncryptModel, callback: ResponseCallback<EncryptModelResponse>) {
        try {
            // Values on the model take precedence over the gateway's current key and IV.
            val key = model.aesApiKey ?: SabPaisaGateway.current?.aesApiKey
            val iv = model.aesApiIv ?: SabPaisaGateway.current?.aesApiIv
            // A missing key or IV reports the generic error instead of reaching the cipher.
            if (key.isNullOrEmpty() || iv.isNullOrEmpty()) {
                callback.onError(getString(R.string.activity_generic_error), null)
                return
            }
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            // Key and IV are the UTF-8 bytes of the strings; AES needs a 16, 24 or 32 byte key and
            // a 16 byte IV, otherwise init throws and the catch reports it.
            val keySpec = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES")
            val ivSpec = IvParameterSpec(iv.toByteArray(Charsets.UTF_8))
            // A null field stays null in the response instead of being encrypted.
            fun encrypt(value: String?): String? = value?.let {
                // Initialising again before each field restarts the cipher with the same key and
                // IV, so each field is encrypted on its own.
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
                Base64.encodeToString(cipher.doFinal(it.toByteArray(Charsets.UTF_8)), Base64.DEFAULT)
            }
            callback.onSuccess(
                EncryptModelResponse(
                    cardNumber = encrypt(model.cardNumber),
                    cardHolderName = encrypt(model.cardHolderName),
                    cvv = encrypt(model.cvv),
                    cardType = encrypt(model.cardType),
                    expMonth = encrypt(model.expMonth),
                    expYY = encrypt(model.expYY)
                )
            )
        } catch (e: Exception) {
            callback.onError(e.message, e)
        }
    }

    /** Has the gateway read a bank page's return value; the answer's value is the transaction. */
    fun sendEncryptRequest(model: EncryptModel, callback: ResponseCallback<EncryptModelResponse>) {
        // The call is null when no Retrofit client is configured; that case reports the generic
        // error without sending a request.
        val call = ClientManager.getRetrofit()?.create(PaymentService::class.java)?.encrypt(model)
        if (call == null) {
            callback.onError(getString(R.string.activity_generic_error), null)
            return
        }
        call.enqueue(object : Callback<EncryptModelResponse> {
            override fun onResponse(call: Call<EncryptModelResponse>, response: Response<EncryptModelResponse>) {
                val body = response.body()
                // An error HTTP status leaves the body null, so the HTTP status message is passed
                // on as the error.
                if (body != null) callback.onSuccess(body) else callback.onError(response.message(), null)
            }

            override fun onFailure(call: Call<EncryptModelResponse>, t: Throwable) {
                callback.onError(t.message, t)
            }
        })
    }

    /** Asks the gateway for the transaction's status; SUCCESS ends it with 902, anything else 903. */
    fun checkTransactionStatus(details: PaymentDetailsModel?, activity: SabPaisaActivity) {
        // Details passed in take precedence over the activity's own paymentDetails.
        val model = details ?: activity.paymentDetails
        val call = ClientManager.getEnquiryRetrofit()?.create(PaymentService::class.java)
            ?.transactionEnquiry(model?.clientCode, model?.clientTxnid)
        if (call == null) {
            // Without an enquiry client the payment ends as failed straight away, with a response
            // built from the activity's paymentDetails.
            activity.sendFailureResult(activity, activity.createFailedResponse(), null)
            return
        }
        // The loader and every later step go through the given activity, so the outcome lands on
        // that screen rather than on this one.
        activity.showLoader()
        call.enqueue(object : Callback<TransactionResponsesModel> {
            override fun onResponse(
                call: Call<TransactionResponsesModel>,
                response: Response<TransactionResponsesModel>
            ) {
                activity.hideLoader()
                val body = response.body()
                if (body == null) {
                    activity.sendFailureResult(activity, activity.createFailedResponse(), null)
                } else {
                    // The body is non-null here, so finishWithStatus goes straight to sendResult
                    // and the enquiry is not repeated; for example, status "success" matches
                    // SUCCESS ignoring case and ends with 902.
                    activity.finishWithStatus(activity, model, body)
                }
            }

            override fun onFailure(call: Call<TransactionResponsesModel>, t: Throwable) {
                activity.hideLoader()
                activity.sendFailureResult(activity, activity.createFailedResponse(), null)
            }
        })
    }

    /** Ends the payment with [code] and the model in [intent]. */
    fun sendResult(activity: Activity, code: Int, intent: Intent, model: TransactionResponsesModel?) {
        // An extra the caller has already put under this key is kept, not overwritten.
        if (model != null && !intent.hasExtra(EXTRA_TRANSACTION)) intent.putExtra(EXTRA_TRANSACTION, model)
        if (activity is SabPaisaActivity) {
            // A SabPaisaActivity goes through onPaymentResult so subclasses can pass the outcome
            // on; any other activity just sets the result and finishes.
            activity.onPaymentResult(code, intent, model)
        } else {
            activity.setResult(code, intent)
            activity.finish()
        }
    }

    /** Ends the payment by the model's status, or by a status enquiry when there is no model. */
    fun finishWithStatus(activity: Activity, details: PaymentDetailsModel?, model: TransactionResponsesModel?) {
        if (model == null) {
            // When the caller isn't a SabPaisaActivity, the enquiry runs on this activity instead.
            checkTransactionStatus(details, activity as? SabPaisaActivity ?: this)
        } else {
            // Only SUCCESS, in any letter case, gives 902; FAILED, null or any other status gives
            // 903.
            val code = if (model.status.equals("SUCCESS", ignoreCase = true)) RESULT_SUCCESS else RESULT_FAILURE
            sendResult(activity, code, Intent(), model)
        }
    }

    fun sendFailureResult(activity: Activity, model: TransactionResponsesModel?, intent: Intent?) {
        // The defaults are a new Intent and, when there is no model, a FAILED response built from
        // this activity's paymentDetails.
        sendResult(activity, RESULT_FAILURE, intent ?: Intent(), model ?: createFailedResponse())
    }

    /** A FAILED outcome for the current payment. */
    fun createFailedResponse(): TransactionResponsesModel {
        // Each payer and payment field is null when paymentDetails is null, while status and
        // message are always set; amount uses the Double's text, so 100.0 becomes "100.0".
        val details = paymentDetails
        return TransactionResponsesModel(
            payerName = details?.payerName,
            payerEmail = details?.payerEmail,
            payerMobile = details?.payerMobNumber,
            clientTxnId = details?.clientTxnid,
            clientCode = details?.clientCode,
            amount = details?.requestAmount?.toString(),
            amountType = details?.amountType,
            status = "FAILED",
            sabpaisaMessage = "Transaction failed"
        )
    }

    /** Where an outcome lands; a payment screen hands it to the screen that opened it. */
    protected open fun onPaymentResult(code: Int, intent: Intent, model: TransactionResponsesModel?) {
        // Both dialogs are dismissed before finishing so none is left showing on a finished
        // window.
        hideLoader()
        hideProgress()
        setResult(code, intent)
        finish()
    }

    /** The mapping's fee slab that covers the request amount, if any. */
    protected fun feeSlab(details: PaymentDetailsModel?, mapping: ActiveMapping?): FeeList? {
        // No details counts as an amount of 0.0.
        val requestAmount = details?.requestAmount ?: 0.0
        // Both bounds are inclusive and the last match wins: with slabs 0 to 1000 and then 1000 to
        // 5000, an amount of 1000 takes the second slab.
        return mapping?.feeList?.lastOrNull { requestAmount >= it.slabFloor && requestAmount <= it.slabCeiling }
    }

    /** The request amount plus the mapping's fee for it (no donation), two decimals. */
    protected fun amountWithFee(details: PaymentDetailsModel?, mapping: ActiveMapping?): BigDecimal =
        feeSlab(details, mapping)?.let { PaymentTracker.calculateFee(it, details, mapping) }
            ?: BigDecimal((details?.requestAmount ?: 0.0).toString()).setScale(2, RoundingMode.HALF_UP)

    /** e.g. "INR 100.00". */
    protected fun money(details: PaymentDetailsModel?, amount: BigDecimal): String =
        getString(R.string.activity_amount_format, details?.amountType ?: "INR", amount.setScale(2, RoundingMode.HALF_UP).toPlainString())

    /**
     * Does nothing when no fragment has the tag or the fragment isn't a DialogFragment; it also
     * works after state is saved.
     */
    protected fun dismissDialog(tag: String) {
        (supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dismissAllowingStateLoss()
    }

    companion object {
        /**
         * Intent extra key under which sendResult puts the transaction model.
         */
        const val EXTRA_TRANSACTION = "TransactionResponsesModel"
        const val EXTRA_CLIENT_DETAILS = "client_details"
        /**
         * Result codes passed to setResult; finishWithStatus chooses between RESULT_SUCCESS and
         * RESULT_FAILURE.
         */
        const val RESULT_SUCCESS = 902
        const val RESULT_FAILURE = 903
        const val RESULT_TIMEOUT = 905

        /**
         * Fragment tags; alerts and the invalid-amount dialog share TAG_ALERT.
         */
        private const val TAG_ALERT = "alert"
        private const val TAG_LOADER = "loader"
        private const val TAG_PROGRESS = "progress"
        private const val TAG_HELP = "help"
        private const val TAG_CARD = "card_selection"

        /**
         * Application context from the latest onCreate; it is null until the first
         * SabPaisaActivity is created.
         */
        @SuppressLint("StaticFieldLeak")
        private var appContext: Context? = null

        /**
         * Returns an empty string until a context has been stored; after that it returns the
         * device's ANDROID_ID.
         */
        @SuppressLint("HardwareIds")
        @JvmStatic
        fun getDeviceId(): String =
            appContext?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) } ?: ""

        /**
         * Reads only Build fields, so it works before any activity exists; the text looks like
         * "<manufacturer> <model>; Android <release>; SDK <level>".
         */
        @JvmStatic
        fun getDeviceDetails(): String =
            "${Build.MANUFACTURER} ${Build.MODEL}; Android ${Build.VERSION.RELEASE}; SDK ${Build.VERSION.SDK_INT}"

        /** Package of the app the payer is paying in. */
        @JvmStatic
        internal fun hostPackage(): String = appContext?.packageName ?: ""
    }
}
