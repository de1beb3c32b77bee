package com.sabpaisa.gateway.android.sdk.models

/**
 * BIN lookup answer, e.g. {"card_Brand": "VISA", "card_Brand_Code": "VISA", "card_Type_Code": "CC"}.
 * A manual choice (paymentType "CC"/"DC", cardType = brand code) fills the same fields.
 */
data class DebitCreditCardInfoResponse(
    val paymentType: String? = null,
    val cardType: String? = null,
    val card_Brand: String? = cardType,
    val card_Brand_Code: String? = cardType,
    val card_Type_Code: String? = paymentType,
    val detail: String? = null
)
