package com.sabpaisa.gateway.android.sdk.customcomponents

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.View
import widget.CardErrorListener

/**
 * Card number field: keeps up to 16 digits, shown in groups of four ("dddd dddd dddd dddd",
 * 19 characters), and moves focus on once the number is complete.
 */
class SatoshiCreditCardEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : FormattedDigitsEditText(context, attrs, defStyleAttr, ' ', MAX_LENGTH) {

    private var requestFocusItem: View? = null
    private var cardErrorListener: CardErrorListener? = null

    /** The view that takes focus once all 16 digits are in. */
    fun setRequestFocusItem(view: View) {
        requestFocusItem = view
    }

    fun setOnCardErrorListener(listener: CardErrorListener) {
        cardErrorListener = listener
    }

    override fun format(s: Editable) {
        // selectionEnd can be -1 or outside the text, so it is clamped first.
        val cursor = selectionEnd.coerceIn(0, s.length)
        // The cursor is kept by digit count. With "1234 5678" and the cursor after the 5, five
        // digits come first, so it lands at position 6.
        val digitsBeforeCursor = s.subSequence(0, cursor).count { it.isDigit() }
        // Digits beyond 16, as from a paste, are dropped.
        val digits = s.filter { it.isDigit() }.take(MAX_DIGITS).toString()
        val formatted = digits.chunked(4).joinToString(" ")
        show(s, formatted, positionAfterDigits(formatted, digitsBeforeCursor))
        // The listener hears every change, even one that leaves the text as it was.
        cardErrorListener?.onCardLengthChanged(digits)
        if (digits.isEmpty()) cardErrorListener?.onCardCleared()
        // Runs on every change that leaves 16 digits, not only the one that completes them.
        if (digits.length == MAX_DIGITS) requestFocusItem?.requestFocus()
    }

    private fun positionAfterDigits(text: String, digitCount: Int): Int {
        if (digitCount == 0) return 0
        var seen = 0
        for (i in text.indices) {
            if (text[i].isDigit() && ++seen == digitCount) return i + 1
        }
        return text.length
    }

    companion object {
        private const val MAX_DIGITS = 16
        private const val MAX_LENGTH = 19
    }
}
