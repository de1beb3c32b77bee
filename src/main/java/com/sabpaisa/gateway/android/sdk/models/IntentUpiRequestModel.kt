package com.sabpaisa.gateway.android.sdk.models

/** Request for UPI app intent links for one payment. */
data class IntentUpiRequestModel(
    val clientTxnId: String? = null,
    val amount: String? = null,
    val payerName: String? = null,
    val payerEmail: String? = null,
    val payerMobile: String? = null,
    var clientCode: String? = null,
    var clientName: String? = null,
    var amountType: String? = null,
    var payMode: PayMode? = null,
    var endPoint: Endpoint? = null,
    var pgMetaData: String? = null,
    var donationAmount: Double? = null
)
