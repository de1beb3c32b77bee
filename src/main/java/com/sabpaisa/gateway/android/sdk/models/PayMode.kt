package com.sabpaisa.gateway.android.sdk.models

/** A payment mode of a mapping, e.g. {"paymodeId": 6, "paymodeName": "UPI", "active": true}. */
data class PayMode(
    val paymodeId: Int? = null,
    val paymodeName: String? = null,
    val displayName: String? = null,
    val performanceFlag: Boolean? = null,
    val active: Boolean? = null
)
