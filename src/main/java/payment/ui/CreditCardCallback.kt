/*
 * Handles the reply to a card charge started from PaymentOptionFragment: a reply carrying a bank
 * URL makes the checkout activity open the bank page, using the request's pay mode id and the
 * mapping currently selected in the fragment, and the progress display is cleared on every
 * success.
 */
package payment.ui

import callback.ResponseCallback
import com.sabpaisa.gateway.android.sdk.activity.FinalCheckOutPageActivity
import com.sabpaisa.gateway.android.sdk.activity.SabPaisaActivity
import com.sabpaisa.gateway.android.sdk.models.CreditCardRequest
import com.sabpaisa.gateway.android.sdk.models.CreditCardResponse

internal  class CreditCardCallback(
    private val paymentOptionFragment: PaymentOptionFragment,
    private val creditCardRequest: CreditCardRequest
) : ResponseCallback<CreditCardResponse> {
    override fun onSuccess(responseBody: CreditCardResponse) {
        // A null or empty bank URL skips the bank page, so only the progress display is cleared.
        if (!responseBody.bankUrl.isNullOrEmpty()) {
            (paymentOptionFragment.activity as? FinalCheckOutPageActivity)?.openBankPage(
                responseBody.bankUrl,
                creditCardRequest.payMode?.paymodeId!!,
                PaymentOptionFragment.getSelectedMapping(paymentOptionFragment)
            )
        }
        (paymentOptionFragment.activity as? SabPaisaActivity)?.hideProgress()
    }

    /**
     * Failures end the progress and show the message, or the generic error when there is none.
     */
    override fun onError(message: String?, throwable: Throwable?) {
        (paymentOptionFragment.activity as? SabPaisaActivity)?.hideProgress()
        (paymentOptionFragment.activity as? SabPaisaActivity)?.showError(message)
    }

}
