package listener

import model.TransactionDetails

/**
 * Outcome of a payment sent to a UPI app.
 */
interface PaymentStatusListener {
    /** The UPI app has been opened with the request. */
    fun onTransactionSubmitted()

    /** The app reported Status=SUCCESS. */
    fun onTransactionSuccess(transactionDetails: TransactionDetails)

    /** The app reported a failure or pending status, or returned without an answer. */
    fun onTransactionFailed()
}
