package com.sabpaisa.gateway.android.sdk.models

/** The bank or provider a mapping pays through. */
data class Endpoint(
    val bankId: Int? = null,
    val bankName: String? = null,
    val bankLogoUrl: String? = null
)
