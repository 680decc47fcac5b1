/*
 * Runnable that performs one of six MainActivity actions on the same activity, image view and two
 * seek bars, with the action picked by a mode fixed at construction. The four-argument constructor
 * always gives mode 2, restoreSavedState; the five-argument one takes the mode explicitly. The
 * target method runs on whatever thread runs this runnable.
 */
package app.wrappers;

import android.widget.ImageView;
import android.widget.SeekBar;

import com.elbevio.yikhgreduj.MainActivity;

public final class SwitchRunnable implements Runnable {
    public final int mode;
    @Override
    public final void run() {
        // Modes 0 to 4 pick their method directly; any other value, including negative ones,
        // starts initializeCameraAsync.
        switch (mode) {
            case 0:
                MainActivity.refreshUiIfAlive(activity, imageView, firstSeekBar, secondSeekBar);
                break;
            case 1:
                MainActivity.refreshUiIfAliveSynchronized(activity, imageView, firstSeekBar, secondSeekBar);
                break;
            case 2:
                MainActivity.restoreSavedState(activity, imageView, firstSeekBar, secondSeekBar);
                break;
            case 3:
                MainActivity.applyFlashlightStateOnUiThread(activity, imageView, firstSeekBar, secondSeekBar);
                break;
            case 4:
                MainActivity.refreshUiAndWidget(activity, imageView, firstSeekBar, secondSeekBar);
                break;
            default:
                MainActivity.initializeCameraAsync(activity, imageView, firstSeekBar, secondSeekBar);
        }
    }

    public final MainActivity activity;
    public final ImageView imageView;
    public final SeekBar firstSeekBar;
    public final SeekBar secondSeekBar;

    /**
     * Fields are assigned in a different order here, but the result is the same as the
     * five-argument form with mode 2.
     */
    public SwitchRunnable(MainActivity activity, ImageView imageView, SeekBar seekBar, SeekBar seekBar2) {
        mode = 2;
        this.activity = activity;
        this.firstSeekBar = seekBar;
        this.imageView = imageView;
        this.secondSeekBar = seekBar2;
    }

    public SwitchRunnable(MainActivity activity, ImageView imageView, SeekBar seekBar, SeekBar seekBar2, int i) {
        mode = i;
        this.activity = activity;
        this.imageView = imageView;
        this.firstSeekBar = seekBar;
        this.secondSeekBar = seekBar2;
    }

}
