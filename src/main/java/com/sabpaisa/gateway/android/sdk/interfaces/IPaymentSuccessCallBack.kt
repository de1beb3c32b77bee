package com.sabpaisa.gateway.android.sdk.interfaces

/** Receives the outcome of a payment started with the gateway's init. */
interface IPaymentSuccessCallBack<T> {
    /**
     * Both outcomes carry the same response type.
     */
    fun onPaymentSuccess(response: T)
    fun onPaymentFail(response: T)
}
