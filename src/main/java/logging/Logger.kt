/*
 * Writes debug-level logcat lines and prints "null" for a null message.
 */
package logging

import android.util.Log

object Logger {
    @JvmStatic
    fun log(tag: String, message: String?) {
        Log.d(tag, message ?: "null")
    }
}
