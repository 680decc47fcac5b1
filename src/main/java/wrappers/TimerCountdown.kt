/*
 * Ticks come once a second; onFinish takes the activity's lock, shared with FlashCallback and
 * StateReceiver, so the shutdown does not interleave with their updates.
 */
package wrappers

import android.os.CountDownTimer
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import com.elbevio.yikhgreduj.MainActivity
import com.elbevio.yikhgreduj.R

/**
 * The main screen's countdown. Each tick shows the time left on the timer button; at zero the
 * light and the strobe go off, the state is saved, the timer is reset and the screen and the
 * widgets are redrawn.
 */
class TimerCountdown(private val activity: MainActivity, millis: Long) : CountDownTimer(millis, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        // Rounds up so a second still running is shown: 4001 ms left shows 5, 4000 ms shows 4, 1
        // ms shows 1.
        activity.timerSeconds = (millisUntilFinished + 999) / 1000
        activity.findViewById<Button>(R.id.timerBtn).text = activity.formatTime(activity.timerSeconds)
    }

    override fun onFinish() {
        synchronized(activity.lock) {
            // The strobe stops before the steady light goes off, each only if its flag says it
            // runs; a null cameraImpl skips the camera, yet the state below is cleared all the
            // same.
            if (activity.isStrobeActive) activity.cameraImpl?.stopStrobe()
            if (activity.isFlashlightOn) activity.cameraImpl?.toggleFlashlight(false)
            activity.isStrobeActive = false
            activity.isFlashlightOn = false
            activity.prefs.edit()
                .putBoolean(activity.KEY_FLASHLIGHT_ON, false)
                .putBoolean("isStrobeActive", false)
                .apply()
            activity.findViewById<Button>(R.id.strobeBtn).setBackgroundResource(R.drawable.strobe_disabled)
            activity.manageTimerBasedOnState(false, activity.findViewById(R.id.timerBtn))
            activity.refreshUI(
                activity.findViewById<ImageView>(R.id.flashlightBtn),
                activity.findViewById<SeekBar>(R.id.brightnessSeekBar),
                activity.findViewById<SeekBar>(R.id.strobeSeekBar)
            )
            activity.updateWidgetIfNeeded()
        }
    }
}
