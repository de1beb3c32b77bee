package callback

import com.sabpaisa.gateway.android.sdk.models.DebitCreditCardInfoResponse

/** Receives the card type of a card number, from a BIN lookup or the user's manual choice. */
interface PaymentCallback {
    /**
     * Used for both sources, so the receiver cannot tell a lookup from a manual choice.
     */
    fun onCardBinResolved(response: DebitCreditCardInfoResponse)
}
