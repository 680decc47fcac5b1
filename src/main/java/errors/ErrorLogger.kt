/*
 * Thin wrappers over Log, plus a toast that can be asked for from any thread.
 */
package errors

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

object ErrorLogger {
    fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun error(tag: String, msg: String, e: Throwable) {
        Log.e(tag, msg, e)
    }

    /**
     * Callers run on worker threads too, so the toast is posted to the main looper.
     */
    fun showToast(context: Context, msg: String) {
        // A new main-looper Handler per call; the toast appears once the main thread handles the
        // message, after showToast returns.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }
}
