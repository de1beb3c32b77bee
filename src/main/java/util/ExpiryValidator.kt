package util

import java.util.Calendar

/**
 * Checks a card expiry given as month (1-12) and two-digit year.
 */
object ExpiryValidator {

    /** True when the month is valid and the card has not expired before the current month. */
    fun isValidExpiry(month: Int, year: Int): Boolean {
        if (month !in 1..12 || year !in 0..99) return false
        val now = Calendar.getInstance()
        // Two-digit years map into 2000-2099: 27 becomes 2027.
        val fullYear = 2000 + year
        val currentYear = now.get(Calendar.YEAR)
        // Calendar months are 0-based, so +1 matches the 1-12 input. A card expiring this month
        // still passes.
        val currentMonth = now.get(Calendar.MONTH) + 1
        return fullYear > currentYear || (fullYear == currentYear && month >= currentMonth)
    }
}
