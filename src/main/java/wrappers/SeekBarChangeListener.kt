/*
 * One listener per bar, told apart by its index. Every change, a setProgress from code included,
 * is saved at once with apply, since fromUser is not checked.
 */
package wrappers

import android.widget.SeekBar
import com.elbevio.yikhgreduj.MainActivity

/**
 * Saves the position of one of the main screen's bars: bar 0 is the brightness, bar 1 the strobe
 * frequency. MainActivity's preference listener applies the saved value to the camera.
 */
class SeekBarChangeListener(private val activity: MainActivity, private val bar: Int) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Any index other than 0 is treated as the strobe bar.
        if (bar == 0) {
            activity.localBrightnessLevel = progress
            activity.prefs.edit().putInt(activity.KEY_BRIGHTNESS_LEVEL, progress).apply()
        } else {
            activity.prefs.edit().putInt(activity.KEY_STROBE_FREQ, progress).apply()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
