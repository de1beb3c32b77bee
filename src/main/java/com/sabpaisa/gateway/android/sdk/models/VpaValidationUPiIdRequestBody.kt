package com.sabpaisa.gateway.android.sdk.models

/** VPA check: the payer's VPA and the UPI mapping's param9. */
data class VpaValidationUPiIdRequestBody(
    val vpa: String? = null,
    val param9: String? = null
)
