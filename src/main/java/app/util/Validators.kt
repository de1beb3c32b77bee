package app.util

import android.os.SystemClock
import android.util.Patterns
import android.view.View

/**
 * Input checks and a click listener that ignores repeated taps.
 */
object Validators {

    private const val SAFE_CLICK_INTERVAL_MS = 1000L
    /**
     * Exactly ten digits: no country code, spaces or separators.
     */
    private val MOBILE = Regex("^[0-9]{10}$")

    fun isValidEmail(email: CharSequence?): Boolean =
        !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()

    /**
     * Surrounding whitespace is trimmed before matching, as for email.
     */
    fun isValidMobile(mobile: CharSequence?): Boolean =
        mobile != null && MOBILE.matches(mobile.trim())

    /** Runs [action] on a tap, ignoring further taps within one second of the last handled one. */
    fun setOnSafeClickListener(view: View?, action: (View) -> Unit) {
        // Null until the first tap, so the first tap always runs; each listener set keeps its own
        // time.
        var lastClick: Long? = null
        view?.setOnClickListener { v ->
            val now = SystemClock.elapsedRealtime()
            val last = lastClick
            // Elapsed realtime ignores wall-clock changes; ignored taps do not extend the window.
            if (last != null && now - last < SAFE_CLICK_INTERVAL_MS) return@setOnClickListener
            lastClick = now
            action(v)
        }
    }
}
