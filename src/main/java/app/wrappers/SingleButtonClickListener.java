/*
 * Click listener for one button that calls MainActivity.cycleTimerClick when the mode is 0 and
 * cycleTimerTap for any other mode, passing the activity, the stored button and the clicked view.
 */
package app.wrappers;

import android.view.View;
import android.widget.Button;

import com.elbevio.yikhgreduj.MainActivity;

public final class SingleButtonClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                MainActivity.cycleTimerClick(activity, button, view);
                break;
            default:
                MainActivity.cycleTimerTap(activity, button, view);
        }
    }

    public final int mode;
    public final MainActivity activity;
    public final Button button;

    public SingleButtonClickListener(MainActivity activity, Button button, int i) {
        mode = i;
        this.activity = activity;
        this.button = button;
    }
}
