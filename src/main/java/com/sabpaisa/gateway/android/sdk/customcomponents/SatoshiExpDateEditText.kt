package com.sabpaisa.gateway.android.sdk.customcomponents

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.widget.EditText
import widget.ExpiryCompleteListener

/**
 * Expiry field in the form "MM/YY": the slash is put in after the month, and a complete value
 * moves focus to the CVV field and tells the listener.
 */
class SatoshiExpDateEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : FormattedDigitsEditText(context, attrs, defStyleAttr, '/', LENGTH) {

    private var cvvEditText: EditText? = null
    private var listener: ExpiryCompleteListener? = null

    fun setCvvEditText(cvv: EditText, listener: ExpiryCompleteListener) {
        cvvEditText = cvv
        this.listener = listener
    }

    override fun format(s: Editable) {
        // "1225" becomes "12/25" and "1" stays "1". The month is not range-checked.
        val digits = s.filter { it.isDigit() }.take(4).toString()
        val formatted = if (digits.length <= 2) digits else digits.substring(0, 2) + "/" + digits.substring(2)
        // The cursor always goes to the end.
        show(s, formatted, formatted.length)
        // Fires again on any later change that leaves the value complete.
        if (formatted.length == LENGTH) {
            cvvEditText?.requestFocus()
            listener?.onExpiryComplete()
        }
    }

    companion object {
        private const val LENGTH = 5
    }
}
