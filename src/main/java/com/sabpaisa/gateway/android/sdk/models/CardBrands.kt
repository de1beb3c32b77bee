/*
 * Card brand list as parsed from JSON; each entry pairs a brand code with an optional logo
 * address.
 */
package com.sabpaisa.gateway.android.sdk.models

/** {"cardBrands": [{"card_brand_code": "VISA", "logo_url": "https://..."}]} */
data class CardBrands(
    val cardBrands: List<CardBrand> = emptyList()
)

data class CardBrand(
    val card_brand_code: String = "",
    val logo_url: String? = null
)
