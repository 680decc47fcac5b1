/*
 * Forwards the result of mobile ads initialization to MainActivity.logInitializationStatus
 * unchanged.
 */
package app.wrappers;

import com.elbevio.yikhgreduj.MainActivity;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class InitializationListener implements OnInitializationCompleteListener {
    @Override
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
        MainActivity.logInitializationStatus(initializationStatus);
    }
}
