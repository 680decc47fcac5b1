/*
 * Both levels join prefix and message with no separator.
 */
package logging

import android.util.Log

/**
 * Writes a prefixed message to the Android log under the caller's tag.
 */
object LogHelper {
    fun log(prefix: String, message: String?, tag: String) {
        // A null message prints as the text null.
        Log.d(tag, prefix + message)
    }

    fun logError(prefix: String, message: String?, tag: String) {
        Log.e(tag, prefix + message)
    }
}
