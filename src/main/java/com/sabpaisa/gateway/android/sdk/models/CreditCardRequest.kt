package com.sabpaisa.gateway.android.sdk.models

/** The payment request sent to the gateway for every pay mode (card, UPI, net banking, ...). */
data class CreditCardRequest(
    val clientId: Long? = null,
    val amount: Double? = null,
    val cardHolderName: String? = null,
    val clientTxnId: String? = null,
    val clientName: String? = null,
    val clientCode: String? = null,
    val amountOrig: Double? = null,
    val emailId: String? = null,
    val mobileNo: String? = null,
    val amountType: String? = null,
    var payMode: PayMode? = null,
    var endPoint: Endpoint? = null,
    val deviceInformation: String? = null,
    val platformName: String? = null,
    val cardBean: CardBean? = null,
    val isIframeUsed: Boolean? = null,
    val volunteerAmount: Double? = null,
    val pgMetaData: String? = null,
    val consentHandler: String? = null,
    var binUpdateFlag: Boolean? = null,
    var udf1: String? = null
)
