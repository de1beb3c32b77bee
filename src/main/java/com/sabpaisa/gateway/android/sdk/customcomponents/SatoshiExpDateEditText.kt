package com.sabpaisa.gateway.android.sdk.customcomponents

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import widget.ExpiryCompleteListener
import widget.FontUtils

/**
 * Expiry field in the form "MM/YY": the slash is put in after the month, and a complete value
 * moves focus to the CVV field and tells the listener.
 */
class SatoshiExpDateEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var cvvEditText: EditText? = null
    private var listener: ExpiryCompleteListener? = null
    private var formatting = false

    init {
        typeface = FontUtils.getRegularTypeface(context)
        // The key listener also filters text, so it must let the separator through.
        keyListener = DigitsKeyListener.getInstance("0123456789/")
        setRawInputType(InputType.TYPE_CLASS_NUMBER)
        filters = arrayOf(InputFilter.LengthFilter(LENGTH))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (formatting || s == null) return
                format(s)
            }
        })
    }

    fun setCvvEditText(cvv: EditText, listener: ExpiryCompleteListener) {
        cvvEditText = cvv
        this.listener = listener
    }

    private fun format(s: Editable) {
        val digits = s.filter { it.isDigit() }.take(4).toString()
        val formatted = if (digits.length <= 2) digits else digits.substring(0, 2) + "/" + digits.substring(2)
        if (formatted != s.toString()) {
            formatting = true
            s.replace(0, s.length, formatted)
            formatting = false
            setSelection(formatted.length)
        }
        if (formatted.length == LENGTH) {
            cvvEditText?.requestFocus()
            listener?.onExpiryComplete()
        }
    }

    companion object {
        private const val LENGTH = 5
    }
}
