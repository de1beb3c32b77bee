package app.util

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sabpaisa.gateway.android.sdk.Drawables
import com.sabpaisa.gateway.android.sdk.activity.FinalCheckOutPageActivity
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping
import com.sabpaisa.gateway.android.sdk.models.FeeList
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import com.sabpaisa.gateway.android.sdk.models.TransactionResponsesModel
import com.squareup.picasso.Picasso
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID

/**
 * Payment session, fee and icon helpers shared by the payment screens.
 */
object PaymentTracker {

    /**
     * Starts with a fresh id, so requests sent before any details screen still carry one.
     */
    private var sessionId: String = UUID.randomUUID().toString()
    private var trackedTxnId: String? = null

    /**
     * Marks the payer details screen as shown; a new transaction starts a new session id.
     */
    fun track(context: Context?, view: View, details: PaymentDetailsModel?) {
        // Only a change of transaction id starts a new session; showing the same transaction again
        // keeps the id, and null to null counts as the same.
        if (details?.clientTxnid != trackedTxnId) {
            trackedTxnId = details?.clientTxnid
            sessionId = UUID.randomUUID().toString()
        }
        // A null context falls back to the view's.
        val metrics = (context ?: view.context).resources.displayMetrics
        AnalyticsLogger.logEvent(
            "Payment details shown: client=${details?.clientCode} txn=${details?.clientTxnid} " +
                "session=$sessionId display=${metrics.widthPixels}x${metrics.heightPixels}"
        )
    }

    /** Id of the current payment session, sent with each payment request. */
    fun getSessionId(): String = sessionId

    /**
     * The amount payable under a fee slab: the request amount, plus the slab's fee (fixed fee and
     * percentage of the amount) when the mapping forwards fees to the payer. Two decimals.
     */
    fun calculateFee(feeSlab: FeeList, paymentDetails: PaymentDetailsModel?, mapping: ActiveMapping?): BigDecimal {
        // Going through the Double's string keeps its printed decimals, so 10.1 stays 10.1 and not
        // its binary expansion. A null amount counts as 0.
        val amount = BigDecimal((paymentDetails?.requestAmount ?: 0.0).toString())
        // Only a feeForward of "Yes", in any case, adds the fee; null or any other value leaves
        // the amount as it is.
        val total = if (mapping?.feeForward.equals("Yes", ignoreCase = true)) {
            amount.add(slabFee(feeSlab, amount))
        } else {
            amount
        }
        // Example: amount 100, fixed fee 2 and percent 1.5 give 100 + 2 + 1.5 = 103.50.
        return total.setScale(2, RoundingMode.HALF_UP)
    }

    /** The slab's fixed fee plus its percentage of [amount]. */
    private fun slabFee(feeSlab: FeeList, amount: BigDecimal): BigDecimal =
        BigDecimal(feeSlab.fixedFee.toString())
            .add(amount.multiply(BigDecimal(feeSlab.percentFee.toString())).divide(BigDecimal(100)))

    /**
     * Shows a bundled icon named "bank_<bankId>" when there is one.
     * @return false when no bundled icon exists, so the caller loads the remote image.
     */
    fun loadIcon(context: Context, imageView: ImageView?, bankId: String): Boolean {
        // getIdentifier gives 0 when no drawable has that name.
        val resId = context.resources.getIdentifier("bank_$bankId", "drawable", context.packageName)
        if (resId == 0) return false
        imageView?.setImageResource(resId)
        return true
    }

    /** Shows the logo of a UPI app: "googlepay", "phonepe", "paytm", "bhim" or "default". */
    fun loadUpiAppIcon(context: Context, imageView: ImageView?, app: String) {
        // Any other app name gets Drawables.o.
        val resId = when (app) {
            "googlepay" -> Drawables.ic_google_pay
            "phonepe" -> Drawables.ic_phonepe
            "paytm" -> Drawables.ic_paytm
            "bhim" -> Drawables.ic_bhim
            else -> Drawables.o
        }
        imageView?.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, resId))
    }

    /** Loads the logo URL that the card brand list gives for [brand], if it has one. */
    fun loadCardLogo(context: Context, imageView: ImageView?, brand: String) {
        // Without a view there is nothing to load into, so the brand list is not searched.
        if (imageView == null) return
        // The first brand matching without regard to case wins; no match or an empty URL leaves
        // the view's current image.
        val url = FinalCheckOutPageActivity.cardTypes
            .firstOrNull { it.cardType.equals(brand, ignoreCase = true) }
            ?.imageUrl
        if (!url.isNullOrEmpty()) {
            Picasso.Builder(context).build().load(url).into(imageView)
        }
    }

    /**
     * Reads the gateway's return URL: its `encResponse` query value (else the whole query, else
     * the URL) goes to [onEncrypted] with the payable amount and the client code.
     */
    fun handleReturnUrl(
        url: String,
        activity: Activity?,
        paymentDetails: PaymentDetailsModel?,
        onEncrypted: (token: String, amount: String, pgMerchantId: String) -> Unit
    ) {
        val uri = Uri.parse(url)
        // Order: the decoded named value, then the still-encoded whole query, then the URL itself,
        // so the callback always gets a token.
        val token = uri.getQueryParameter("encResponse") ?: uri.encodedQuery ?: url
        // Request plus donation, without fee; nulls count as 0. Example: 100.0 and 5.5 give
        // "105.50".
        val amount = BigDecimal(((paymentDetails?.requestAmount ?: 0.0) + (paymentDetails?.donationAmount ?: 0.0)).toString())
            .setScale(2, RoundingMode.HALF_UP).toPlainString()
        val clientCode = paymentDetails?.clientCode ?: ""
        // With an activity the callback runs on its UI thread; without one, on the calling thread.
        if (activity != null) {
            activity.runOnUiThread { onEncrypted(token, amount, clientCode) }
        } else {
            onEncrypted(token, amount, clientCode)
        }
    }

    /**
     * Parses a "key=value&key=value" transaction response; keys are the JSON names of
     * [TransactionResponsesModel]. Null when there is no content.
     */
    fun parseTransactionResponse(content: String?): TransactionResponsesModel? {
        // Null, empty or blank content gives null, not an empty model.
        if (content.isNullOrBlank()) return null
        val json = JsonObject()
        for (pair in content.trim().split("&")) {
            // Limit 2 keeps any '=' inside a value.
            val parts = pair.split("=", limit = 2)
            // Blank keys, as from "&&", are dropped; a key without '=' gets an empty string.
            if (parts[0].isNotBlank()) {
                // Keys are trimmed and only values URL-decoded; a repeated key keeps its last
                // value. Every value is added as a JSON string.
                json.addProperty(parts[0].trim(), if (parts.size > 1) Uri.decode(parts[1]) else "")
            }
        }
        return Gson().fromJson(json, TransactionResponsesModel::class.java)
    }
}
