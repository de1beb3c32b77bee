/*
 * The gateway's VPA check answer; valid stays false when the JSON omits it.
 */
package com.sabpaisa.gateway.android.sdk.models

data class VpaValidationUPiIdResponseBody(
    val valid: Boolean = false
)
