package com.sabpaisa.gateway.android.sdk.models

/** The gateway's answer to a payment request: the bank page to open, or an error. */
data class CreditCardResponse(
    val bankUrl: String? = null,
    val errorMessage: String? = null
)
