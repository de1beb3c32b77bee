package widget

import android.content.Context
import android.graphics.Typeface

/**
 * Typefaces for selected (bold) and unselected (regular) labels.
 */
object FontUtils {

    /**
     * Both faces come from the system sans-serif family, so no font asset is needed.
     */
    @JvmStatic
    fun getBoldTypeface(context: Context?): Typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)

    @JvmStatic
    fun getRegularTypeface(context: Context?): Typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
}
