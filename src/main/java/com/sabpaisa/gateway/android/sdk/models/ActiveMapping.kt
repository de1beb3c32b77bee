package com.sabpaisa.gateway.android.sdk.models

/** One payment option enabled for the merchant: a pay mode through an endpoint, with its fees. */
data class ActiveMapping(
    val id: Int? = null,
    val clientCode: String? = null,
    val param9: String? = null,
    val clientId: Int? = null,
    val priority: Int? = null,
    val active: Boolean? = null,
    val paymode: PayMode? = null,
    val endpoint: Endpoint? = null,
    var selectedAndroid: Boolean? = null,
    val feeList: ArrayList<FeeList>? = null,
    val feeForward: String? = null,
    var imageUrl: String? = null
)
