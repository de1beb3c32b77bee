package com.sabpaisa.gateway.android.sdk.customcomponents

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import widget.FontUtils

/** A number field shown with a [separator]: the subclass formats each change in [format]. */
abstract class FormattedDigitsEditText(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    separator: Char,
    maxLength: Int
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * True while show() rewrites the text, so the watcher ignores that change.
     */
    private var formatting = false

    init {
        typeface = FontUtils.getRegularTypeface(context)
        // The key listener also filters text, so it must let the separator through.
        keyListener = DigitsKeyListener.getInstance("0123456789$separator")
        // The raw input type gives a numeric keyboard without replacing the key listener set
        // above.
        setRawInputType(InputType.TYPE_CLASS_NUMBER)
        // The limit counts separators too, e.g. 19 characters for 16 card digits.
        filters = arrayOf(InputFilter.LengthFilter(maxLength))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (formatting || s == null) return
                format(s)
            }
        })
    }

    protected abstract fun format(s: Editable)

    /** Shows [formatted] in place of the text, without formatting it again, with the cursor at [cursor]. */
    protected fun show(s: Editable, formatted: String, cursor: Int) {
        // Unchanged text skips the rewrite and leaves the cursor where the user put it.
        if (formatted == s.toString()) return
        formatting = true
        s.replace(0, s.length, formatted)
        formatting = false
        // The cursor must lie within the formatted text.
        setSelection(cursor)
    }
}
