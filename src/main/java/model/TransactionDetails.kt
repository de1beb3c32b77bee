/*
 * A UPI app's "&"-separated key=value reply is parsed into TransactionDetails. Keys are trimmed
 * and matched case-insensitively. Any status other than SUCCESS or SUBMITTED counts as FAILURE.
 * The amount is supplied by the caller, not read from the reply.
 */
package model

/**
 * A UPI app's answer to a payment request, read from its "response" extra
 * ("txnId=…&responseCode=…&Status=…&txnRef=…&ApprovalRefNo=…").
 */
data class TransactionDetails(
    val transactionId: String?,
    val responseCode: String?,
    val status: TransactionStatus,
    val transactionRefId: String?,
    val referenceNumber: String?,
    val amount: String?
) {
    companion object {
        fun fromResponse(response: String, amount: String?): TransactionDetails {
            val values = HashMap<String, String>()
            for (pair in response.split("&")) {
                // The split limit of 2 keeps later '=' signs inside the value, e.g. "txnRef=a=b"
                // gives "a=b". A pair without '=' maps to an empty string.
                val parts = pair.split("=", limit = 2)
                // Blank keys, as from "&&" or a trailing "&", are skipped; on a repeated key the
                // last value wins.
                if (parts[0].isNotBlank()) {
                    values[parts[0].trim().lowercase()] = if (parts.size > 1) parts[1].trim() else ""
                }
            }
            return TransactionDetails(
                transactionId = values["txnid"],
                responseCode = values["responsecode"],
                status = TransactionStatus.from(values["status"]),
                transactionRefId = values["txnref"],
                referenceNumber = values["approvalrefno"],
                amount = amount
            )
        }
    }
}

enum class TransactionStatus {
    SUCCESS, FAILURE, SUBMITTED;

    companion object {
        /**
         * Uppercasing lets "success" match; a null or unrecognised value falls through to FAILURE.
         */
        fun from(value: String?): TransactionStatus = when (value?.uppercase()) {
            "SUCCESS" -> SUCCESS
            "SUBMITTED" -> SUBMITTED
            else -> FAILURE
        }
    }
}
