package com.sabpaisa.gateway.android.sdk

/** The SDK's dimen resources (aapt-made R). */
typealias Dimens = R.dimen
