package com.sabpaisa.gateway.android.sdk.models

/** "upi://pay?pa=...&pn=...&..." links per UPI app; null when the app is not offered. */
data class IntentUPIResponseModel(
    val gpay: String? = null,
    val phonepe: String? = null,
    val paytm: String? = null,
    val bhim: String? = null,
    val default: String? = null
)
