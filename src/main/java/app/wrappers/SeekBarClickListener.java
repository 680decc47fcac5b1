/*
 * Click listener that sends a click to one of two MainActivity icon handlers, picked by the mode
 * set at construction. The activity, image view and both seek bars are passed on as given,
 * followed by the clicked view.
 */
package app.wrappers;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.elbevio.yikhgreduj.MainActivity;

public final class SeekBarClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // Only mode 0 reaches cycleIconClick; every other value goes to cycleIconTap.
        switch (mode) {
            case 0:
                MainActivity.cycleIconClick(activity, imageView, firstSeekBar, secondSeekBar, view);
                break;
            default:
                MainActivity.cycleIconTap(activity, imageView, firstSeekBar, secondSeekBar, view);
        }
    }

    public final int mode;
    public final MainActivity activity;
    public final ImageView imageView;
    public final SeekBar firstSeekBar;
    public final SeekBar secondSeekBar;

    public SeekBarClickListener(MainActivity activity, ImageView imageView, SeekBar seekBar, SeekBar seekBar2, int i) {
        mode = i;
        this.activity = activity;
        this.imageView = imageView;
        this.firstSeekBar = seekBar;
        this.secondSeekBar = seekBar2;
    }
}
