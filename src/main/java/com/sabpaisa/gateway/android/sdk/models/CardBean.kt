package com.sabpaisa.gateway.android.sdk.models

/** Card fields of a card payment request (encrypted before they are sent). */
data class CardBean(
    var cardNumber: String? = null,
    var cardHolderName: String? = null,
    var cvv: String? = null,
    var cardType: String? = null,
    var expMonth: String? = null,
    var expYY: String? = null
)
