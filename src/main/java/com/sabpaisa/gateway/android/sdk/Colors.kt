package com.sabpaisa.gateway.android.sdk

/** The SDK's color resources (aapt-made R). */
typealias Colors = R.color
