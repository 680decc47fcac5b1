/*
 * Click listener that routes a button click to one of four static MainActivity handlers, chosen by
 * a mode fixed at construction. The activity, image view, two seek bars and two buttons given to
 * the constructor go, unchanged and in that order, to whichever handler runs, along with the
 * clicked view.
 */
package app.wrappers;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.elbevio.yikhgreduj.MainActivity;

public final class ButtonClickListener implements View.OnClickListener {
    public final int mode;
    @Override
    public final void onClick(View view) {
        // Modes 0, 1 and 2 pick a handler directly; any other value, negative or large, falls to
        // toggleStrobeTap.
        switch (mode) {
            case 0:
                MainActivity.toggleFlashlightTap(activity, imageView, firstSeekBar, secondSeekBar, firstButton, secondButton, view);
                break;
            case 1:
                    MainActivity.toggleStrobeClick(activity, imageView, firstSeekBar, secondSeekBar, firstButton, secondButton, view);
                    break;
            case 2:
                    MainActivity.toggleFlashlightClick(activity, imageView, firstSeekBar, secondSeekBar, firstButton, secondButton, view);
                    break;
            default:
                    MainActivity.toggleStrobeTap(activity, imageView, firstSeekBar, secondSeekBar, firstButton, secondButton, view);
        }
    }

    public final MainActivity activity;
    public final ImageView imageView;
    public final SeekBar firstSeekBar;
    public final SeekBar secondSeekBar;
    public final Button firstButton;
    public final Button secondButton;


    /**
     * The last argument becomes the mode; the view references are stored as given, so a null here
     * reaches the handler as null.
     */
    public ButtonClickListener(MainActivity activity, ImageView imageView, SeekBar seekBar, SeekBar seekBar2, Button button, Button button2, int i) {
        mode = i;
        this.activity = activity;
        this.imageView = imageView;
        this.firstSeekBar = seekBar;
        this.secondSeekBar = seekBar2;
        this.firstButton = button;
        this.secondButton = button2;
    }
}
