/*
 * Built with the main screen's views, so it updates that one screen; each broadcast is handled
 * under the activity's lock, the same one FlashCallback and TimerCountdown take.
 */
package wrappers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import com.elbevio.yikhgreduj.MainActivity

/**
 * Follows the FLASHLIGHT_STATE_CHANGED and FLASHLIGHT_STATE_RESPONSE broadcasts: their "state"
 * becomes the main screen's light state, its timer and its icons.
 */
class StateReceiver(
    private val activity: MainActivity,
    private val timerBtn: Button,
    private val flashlightBtn: ImageView,
    private val brightnessBar: SeekBar,
    private val strobeBar: SeekBar
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        synchronized(activity.lock) {
            // A broadcast without the state extra reads as off.
            activity.isFlashlightOn = intent.getBooleanExtra("state", false)
            // The timer follows the new state first, then the icons are redrawn from it.
            activity.manageTimerBasedOnState(activity.isFlashlightOn, timerBtn)
            activity.refreshUI(flashlightBtn, brightnessBar, strobeBar)
        }
    }
}
