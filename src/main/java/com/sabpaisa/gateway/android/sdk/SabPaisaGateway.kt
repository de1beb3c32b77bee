package com.sabpaisa.gateway.android.sdk

import android.app.Activity
import android.content.Intent
import com.sabpaisa.gateway.android.sdk.activity.CheckoutPaymentInformationActivity
import com.sabpaisa.gateway.android.sdk.interfaces.IPaymentSuccessCallBack
import com.sabpaisa.gateway.android.sdk.models.TransactionResponsesModel

/**
 * One payment request: the payer, the amount and the merchant's gateway credentials.
 * [init] opens the checkout screens; the outcome comes back through the callback.
 */
class SabPaisaGateway private constructor(builder: Builder) {

    /**
     * Values are taken from the builder when built; later builder changes do not reach a built
     * request.
     */
    val amount: Double? = builder.amount
    val firstName: String? = builder.firstName
    val lastName: String? = builder.lastName
    val mobileNumber: String? = builder.mobileNumber
    val emailId: String? = builder.emailId
    val clientCode: String? = builder.clientCode
    val aesApiIv: String? = builder.aesApiIv
    val aesApiKey: String? = builder.aesApiKey
    val transUserName: String? = builder.transUserName
    val transUserPassword: String? = builder.transUserPassword
    /**
     * False unless setIsProd is called.
     */
    val isProd: Boolean = builder.isProd

    /** Keeps this request and the callback for the checkout screens and starts the first one. */
    fun init(activity: Activity, callback: IPaymentSuccessCallBack<TransactionResponsesModel>) {
        // A second init replaces the stored request and callback, so only the last started payment
        // reports back.
        current = this
        paymentCallback = callback
        // Started without flags, so checkout goes on top of the caller's task.
        activity.startActivity(Intent(activity, CheckoutPaymentInformationActivity::class.java))
    }

    class Builder {
        internal var amount: Double? = null
        internal var firstName: String? = null
        internal var lastName: String? = null
        internal var mobileNumber: String? = null
        internal var emailId: String? = null
        internal var clientCode: String? = null
        internal var aesApiIv: String? = null
        internal var aesApiKey: String? = null
        internal var transUserName: String? = null
        internal var transUserPassword: String? = null
        internal var isProd: Boolean = false

        /**
         * The only setter with a non-null parameter; an amount never set stays null.
         */
        fun setAmount(amount: Double) = apply { this.amount = amount }
        fun setFirstName(firstName: String?) = apply { this.firstName = firstName }
        fun setLastName(lastName: String?) = apply { this.lastName = lastName }
        fun setMobileNumber(mobileNumber: String?) = apply { this.mobileNumber = mobileNumber }
        fun setEmailId(emailId: String?) = apply { this.emailId = emailId }
        fun setClientCode(clientCode: String?) = apply { this.clientCode = clientCode }
        fun setAesApiIv(aesApiIv: String?) = apply { this.aesApiIv = aesApiIv }
        fun setAesApiKey(aesApiKey: String?) = apply { this.aesApiKey = aesApiKey }
        fun setTransUserName(transUserName: String?) = apply { this.transUserName = transUserName }
        fun setTransUserPassword(transUserPassword: String?) = apply { this.transUserPassword = transUserPassword }
        fun setIsProd(isProd: Boolean) = apply { this.isProd = isProd }

        /**
         * No checks here: fields never set stay null.
         */
        fun build(): SabPaisaGateway = SabPaisaGateway(this)
    }

    /**
     * Companion state is process-wide and shared by every request. getCallbackUrl trims a trailing
     * '/' from the base so the path is never doubled; an unset base gives just
     * "/SabPaisa/sdkResponse".
     */
    companion object {
        /** Merchant init URL. */
        var initUrlSabpaisa: String? = null

        /** Base URL of the payment requests. */
        var endPointBaseUrlSabpaisa: String? = null

        /** Base URL of the transaction enquiry. */
        var txnEnquiryEndpointSabpaisa: String? = null

        /** The request of the running payment, set by [init]. */
        var current: SabPaisaGateway? = null

        /** Where the outcome of the running payment goes; cleared once it has been delivered. */
        var paymentCallback: IPaymentSuccessCallBack<TransactionResponsesModel>? = null

        /**
         * Lets Java call SabPaisaGateway.builder() without Companion.
         */
        @JvmStatic
        fun builder(): Builder = Builder()

        /** The URL the gateway sends the payer's browser back to when a bank page ends. */
        @JvmStatic
        fun getCallbackUrl(): String = (endPointBaseUrlSabpaisa ?: "").trimEnd('/') + "/SabPaisa/sdkResponse"
    }
}
