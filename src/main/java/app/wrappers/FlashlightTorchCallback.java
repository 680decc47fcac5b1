/*
 * Torch listener that mirrors the torch state of one camera into the widget provider's shared
 * preferences under the key flashlightOn. Events for other camera ids are ignored, and nothing is
 * written while the provider has no preferences.
 */
package app.wrappers;

import android.hardware.camera2.CameraManager;
import android.util.Log;

import com.elbevio.yikhgreduj.FlashlightWidgetProvider;

public final class FlashlightTorchCallback extends CameraManager.TorchCallback {
    public final FlashlightWidgetProvider provider;

    public FlashlightTorchCallback(FlashlightWidgetProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onTorchModeChanged(String cameraId, boolean enabled) {
        // Обновляем состояние фонарика в prefs виджета
        if (cameraId.equals(provider.cameraId)) {
            if (provider.prefs != null) {
                // apply writes the change asynchronously; other readers may briefly see the old
                // value.
                provider.prefs.edit().putBoolean("flashlightOn", enabled).apply();
            }
        }
    }

    @Override
    public final void onTorchModeUnavailable(String cameraId) {
        // The error is logged for every camera id, while the stored state below changes only for
        // the matching one.
        Log.e("FlashlightWidget", "TorchCallback: Torch unavailable for cameraId=" + cameraId);
        if (cameraId.equals(provider.cameraId)) {
            // Установить состояние выключено, так как фонарик недоступен
            if (provider.prefs != null) {
                provider.prefs.edit().putBoolean("flashlightOn", false).apply();
            }
        }
    }
}
