package com.sabpaisa.gateway.android.sdk

/** The SDK's style resources (aapt-made R). */
typealias Styles = R.style
