package com.sabpaisa.gateway.android.sdk.models

/** A card type offered in the card type choice; index is its position in the brand list. */
data class CardTypeModel(
    val cardType: String = "",
    val cardName: String? = null,
    val cardBrand: String? = null,
    val imageRes: Int = 0,
    val index: Int = 0,
    val imageUrl: String? = null
)
