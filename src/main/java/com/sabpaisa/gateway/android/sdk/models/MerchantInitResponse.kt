package com.sabpaisa.gateway.android.sdk.models

/** The merchant's checkout setup; its fields carry over into PaymentDetailsModel by name. */
data class MerchantInitResponse(
    val clientId: Int? = null,
    val clientCode: String? = null,
    val clientName: String? = null,
    val amountType: String? = null,
    val chkoutCancelBtn: Boolean? = null,
    val isVpaVerify: Boolean? = null,
    val donationFlag: Boolean? = null,
    val donationList: ArrayList<DonationData>? = null,
    val activeMapping: ArrayList<ActiveMapping>? = null
)
