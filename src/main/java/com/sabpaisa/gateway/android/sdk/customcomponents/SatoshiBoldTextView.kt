/*
 * A text view that replaces the typeface from the layout or style with the bold one from
 * FontUtils.
 */
package com.sabpaisa.gateway.android.sdk.customcomponents

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import widget.FontUtils

/**
 * TextView drawn in the bold typeface.
 */
class SatoshiBoldTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Runs after the superclass constructor has applied attributes, so this typeface overrides any
     * set in XML.
     */
    init {
        typeface = FontUtils.getBoldTypeface(context)
    }
}
