package com.sabpaisa.gateway.android.sdk.customcomponents

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import widget.CardErrorListener
import widget.FontUtils

/**
 * Card number field: keeps up to 16 digits, shown in groups of four ("dddd dddd dddd dddd",
 * 19 characters), and moves focus on once the number is complete.
 */
class SatoshiCreditCardEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var requestFocusItem: View? = null
    private var cardErrorListener: CardErrorListener? = null
    private var formatting = false

    init {
        typeface = FontUtils.getRegularTypeface(context)
        // The key listener also filters text, so it must let the separator through.
        keyListener = DigitsKeyListener.getInstance("0123456789 ")
        setRawInputType(InputType.TYPE_CLASS_NUMBER)
        filters = arrayOf(InputFilter.LengthFilter(MAX_LENGTH))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (formatting || s == null) return
                format(s)
            }
        })
    }

    /** The view that takes focus once all 16 digits are in. */
    fun setRequestFocusItem(view: View) {
        requestFocusItem = view
    }

    fun setOnCardErrorListener(listener: CardErrorListener) {
        cardErrorListener = listener
    }

    private fun format(s: Editable) {
        val cursor = selectionEnd.coerceIn(0, s.length)
        val digitsBeforeCursor = s.subSequence(0, cursor).count { it.isDigit() }
        val digits = s.filter { it.isDigit() }.take(MAX_DIGITS).toString()
        val formatted = digits.chunked(4).joinToString(" ")
        if (formatted != s.toString()) {
            formatting = true
            s.replace(0, s.length, formatted)
            formatting = false
            setSelection(positionAfterDigits(formatted, digitsBeforeCursor))
        }
        cardErrorListener?.onCardLengthChanged(digits)
        if (digits.isEmpty()) cardErrorListener?.onCardCleared()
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
