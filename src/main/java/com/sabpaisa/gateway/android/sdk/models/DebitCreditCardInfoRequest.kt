package com.sabpaisa.gateway.android.sdk.models

/** BIN lookup request: the card number typed so far. */
data class DebitCreditCardInfoRequest(
    val cardNumber: String? = null,
    val binUpdate: Boolean? = null
)
