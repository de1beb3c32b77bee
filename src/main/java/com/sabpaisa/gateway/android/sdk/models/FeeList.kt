package com.sabpaisa.gateway.android.sdk.models

/** A fee slab: amounts from slabFloor to slabCeiling (inclusive) pay fixedFee plus percentFee %. */
data class FeeList(
    val slabFloor: Double = 0.0,
    val slabCeiling: Double = 0.0,
    val fixedFee: Double = 0.0,
    val percentFee: Double = 0.0
)
