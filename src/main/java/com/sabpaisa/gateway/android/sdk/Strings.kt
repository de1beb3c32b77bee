package com.sabpaisa.gateway.android.sdk

/** The SDK's string resources (aapt-made R). */
typealias Strings = R.string
