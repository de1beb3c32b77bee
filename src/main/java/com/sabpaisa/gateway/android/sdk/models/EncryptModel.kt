package com.sabpaisa.gateway.android.sdk.models

/**
 * Values to encrypt or decrypt: card fields with the payment's AES key and IV, or a gateway
 * return value (payerAddress) with the amount (spKey) and client code (pgId).
 */
data class EncryptModel(
    val cardNumber: String? = null,
    val cardHolderName: String? = null,
    val cvv: String? = null,
    val expMonth: String? = null,
    val expYY: String? = null,
    val aesApiKey: String? = null,
    val aesApiIv: String? = null,
    val payerAddress: String? = null,
    val spKey: String? = null,
    val pgId: String? = null,
    val cardType: String? = null
)
