package com.sabpaisa.gateway.android.sdk

/** The SDK's id resources (aapt-made R). */
typealias Ids = R.id
