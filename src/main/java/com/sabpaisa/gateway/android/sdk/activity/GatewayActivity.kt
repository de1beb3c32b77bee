package com.sabpaisa.gateway.android.sdk.activity

import payment.ui.PaymentFragment
import payment.ui.UpiAppFragment

/**
 * Payment session helpers. [finishPayment] touches only the SDK's shared state, so it also works
 * on an instance made with the bare constructor.
 */
class GatewayActivity : SabPaisaActivity() {

    /** The payment is over: its cached UPI intents are dropped so the next payment asks anew. */
    fun finishPayment() {
        clearPaymentSession()
    }

    companion object {
        /** Who took the payer's consent: the app the payment runs in. */
        @JvmStatic
        fun getConsentHandler(): String = hostPackage()

        /**
         * Static so the UPI caches kept by the payment fragments can be reset without an activity;
         * the next payment then asks for UPI intents anew.
         */
        @JvmStatic
        fun clearPaymentSession() {
            UpiAppFragment.lastUpiResponse = null
            UpiAppFragment.upiResponseMap.clear()
            PaymentFragment.setIntentUpiResponse(null)
        }
    }
}
