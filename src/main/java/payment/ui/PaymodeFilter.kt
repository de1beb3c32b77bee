/*
 * Predicate that keeps only mappings whose pay mode id is 7.
 */
package payment.ui

import com.sabpaisa.gateway.android.sdk.models.ActiveMapping

internal val PaymodeFilter: (ActiveMapping?) -> Boolean = { mapping ->
    mapping?.paymode?.paymodeId == 7
}
