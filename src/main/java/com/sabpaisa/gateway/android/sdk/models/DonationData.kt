/*
 * One donation choice with its id, name, optional amount and a mutable amountAdded flag.
 */
package com.sabpaisa.gateway.android.sdk.models

data class DonationData(
    val donationDetailsId: Int = 0,
    val donationName: String = "",
    val donationAmount: Double? = null,
    var amountAdded: Boolean = false
)
