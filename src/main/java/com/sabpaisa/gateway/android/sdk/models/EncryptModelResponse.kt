package com.sabpaisa.gateway.android.sdk.models

/** Encrypted card fields, or in value the decrypted "key=value&..." transaction response. */
data class EncryptModelResponse(
    val cardNumber: String? = null,
    val cardHolderName: String? = null,
    val cvv: String? = null,
    val cardType: String? = null,
    val expMonth: String? = null,
    val expYY: String? = null,
    val value: String? = null
)
