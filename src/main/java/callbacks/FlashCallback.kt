/*
 * Turns the torch reports of CameraTorchListener into the main screen's light state. Both
 * callbacks go through follow, which posts to the UI thread and takes the activity's lock, the
 * same lock StateReceiver and TimerCountdown take. It then sets isFlashlightOn and redraws the
 * three controls through refreshUI.
 */
package callbacks

import android.widget.ImageView
import android.widget.SeekBar
import com.elbevio.yikhgreduj.MainActivity
import com.elbevio.yikhgreduj.R
import com.elbevio.yikhgreduj.helpers.CameraTorchListener

/**
 * Keeps the main screen in step with the torch reports of its CameraFlash. The reports come from
 * any thread, so the screen is updated on the UI thread. While strobing the torch flips on every
 * step, so the steady-light state is left alone then. mode is the listener's kind as the caller
 * names it (1: the main screen's torch).
 */
class FlashCallback(private val mode: Int, private val activity: MainActivity) : CameraTorchListener {
    override fun onTorchEnabled(enabled: Boolean) {
        follow(enabled)
    }

    override fun onTorchUnavailable() {
        // An unavailable torch is shown as off, the same path as a report of false.
        follow(false)
    }

    private fun follow(enabled: Boolean) {
        activity.runOnUiThread {
            synchronized(activity.lock) {
                // A finishing or destroyed activity is left untouched.
                if (activity.isFinishing || activity.isDestroyed || activity.isStrobeActive) return@runOnUiThread
                activity.isFlashlightOn = enabled
                activity.refreshUI(
                    activity.findViewById<ImageView>(R.id.flashlightBtn),
                    activity.findViewById<SeekBar>(R.id.brightnessSeekBar),
                    activity.findViewById<SeekBar>(R.id.strobeSeekBar)
                )
            }
        }
    }
}
