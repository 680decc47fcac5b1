/*
 * Click listener shared between two MainActivity colour panel handlers and a RateAppManager button
 * handler. Its three fields are typed loosely and are cast only when a click arrives, so their
 * real types depend on the mode.
 */
package app.wrappers;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elbevio.yikhgreduj.MainActivity;
import com.elbevio.yikhgreduj.RateAppManager;

public final class DialogClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // Modes 0 and 1 need host to be a MainActivity, extra an ImageView and layout a
        // LinearLayout; any other mode needs SharedPreferences, RateAppManager and Dialog. A
        // mismatch throws ClassCastException at click time, not at construction.
        switch (mode) {
            case 0:
                MainActivity.toggleColorPanelClick((MainActivity) host, (ImageView) extra, (LinearLayout) layout, view);
                break;
            case 1:
                MainActivity.onColorPanelToggle((MainActivity) host, (ImageView) extra, (LinearLayout) layout, view);
                break;
            default:
                RateAppManager.onLaterClicked((SharedPreferences) host, (RateAppManager) extra, (Dialog) layout, view);
        }
    }

    public final int mode;
    public final Object host;
    public final Object extra;
    public final android.view.KeyEvent.Callback layout;

    public DialogClickListener(Object host, Object extra, android.view.KeyEvent.Callback layout, int i) {
        mode = i;
        this.host = host;
        this.extra = extra;
        this.layout = layout;
    }
}
