/*
 * Controls the flashlight of the first camera that reports a flash unit, through the camera2 torch
 * API. The constructor picks that camera once and registers a torch callback on the main looper.
 * If that fails, it tells the listener and shows a toast instead of throwing. Each switching
 * method takes one shared lock, checks initialize(), calls CameraManager and mirrors the result in
 * isFlashlightOn; the torch callback also updates that flag from system events. Strobe mode posts
 * a self-rescheduling runnable to the main handler. release() is one-way: afterwards the switching
 * methods return false or do nothing.
 */
package com.elbevio.yikhgreduj.helpers

import errors.ErrorLogger

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

import java.util.concurrent.atomic.AtomicBoolean

/**
 * A helper class to manage device camera flashlight.
 * Provides methods to enable, disable, check status, and control brightness or strobe effects.
 *
 * @param context Application context used to access camera services.
 */
class CameraFlash(private val context: Context, private val listener: CameraTorchListener?) {
    private val TAG = "CameraFlash"
    private var cameraManager: CameraManager? = null
    /**
     * Lowest torch strength level, and the value reported as the maximum when strength levels
     * can't be read, which makes supportsBrightnessControl() false.
     */
    private val MIN_BRIGHTNESS_LEVEL = 1
    /**
     * Set only in init and cleared by release(); while it is null, initialize() fails and every
     * switching method returns false.
     */
    private var cameraId: String? = null
    /**
     * Guards torch switching, strobe state and release; the monitor is reentrant, so
     * toggleFlashlight() can call initialize() while already holding it.
     */
    private val lock = Any()
    private val isStrobeRunning = AtomicBoolean(false)
    /**
     * The current strobe loop; a delayed off-step compares itself with this to learn whether it
     * still belongs to the running strobe.
     */
    private var strobeRunnable: Runnable? = null
    /**
     * Strobe speed in 1..100, read again on every cycle, so a change applies from the next cycle.
     */
    private var strobeFrequency = 50
    private val isFlashlightOn = AtomicBoolean(false)
    /**
     * Main-looper handler that delivers torch callbacks and runs every strobe step.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var torchCallback: CameraManager.TorchCallback? = null
    /**
     * Makes registration happen at most once and tells release() whether there is a callback to
     * unregister.
     */
    private val isCallbackRegistered = AtomicBoolean(false)
    /**
     * Set once by release() and never cleared, so a released instance stays unusable.
     */
    private val isReleased = AtomicBoolean(false)

    init {
        try {
            cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            cameraId =
                cameraManager!!.cameraIdList.find {
                    try {
                        cameraManager?.getCameraCharacteristics(it)
                            ?.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
                    } catch (e: Exception) {
                        ErrorLogger.warn(TAG, "Failed to check camera $it: ${e.message}")
                        false
                    }
                } ?: throw Exception("No camera with flash found")
            // Reached only after a flash camera is found, because the callback filters events by
            // cameraId.
            registerTorchCallback()
        } catch (e: Exception) {
            ErrorLogger.error(TAG, "Camera init failed: ${e.message}", e)
            listener?.onTorchUnavailable()
            ErrorLogger.showToast(context, "Ошибка инициализации камеры")
        }
    }

    /**
     * Registers a callback to track torch/flashlight state changes.
     */
    private fun registerTorchCallback() {
        // Repeat calls do nothing, and a released instance never registers again.
        if (cameraId == null || isCallbackRegistered.get() || isReleased.get()) return

        torchCallback =
            object : CameraManager.TorchCallback() {
                override fun onTorchModeChanged(cameraId: String, enabled: Boolean) {
                    // Events for other cameras are ignored, and after release the listener hears
                    // nothing more.
                    if (cameraId == this@CameraFlash.cameraId && !isReleased.get()) {
                        // The lock keeps a system-reported change from interleaving with a switch
                        // that is in progress.
                        synchronized(lock) {
                            isFlashlightOn.set(enabled)
                            listener?.onTorchEnabled(enabled)
                        }
                    }
                }

                override fun onTorchModeUnavailable(cameraId: String) {
                    Log.e(TAG, "TorchCallback: Torch unavailable for cameraId=$cameraId")
                    if (cameraId == this@CameraFlash.cameraId && !isReleased.get()) {
                        synchronized(lock) {
                            isFlashlightOn.set(false)
                            listener?.onTorchUnavailable()
                        }
                    }
                }
            }
        try {
            // takeIf skips registration after release; the flag is set only when registration
            // returns without throwing.
            cameraManager?.takeIf { !isReleased.get() }?.registerTorchCallback(torchCallback!!, handler)?.also {
                isCallbackRegistered.set(true)
            }
        } catch (e: Exception) {
            ErrorLogger.error(TAG, "Failed to register TorchCallback: ${e.message}", e)
            isCallbackRegistered.set(false)
        }
    }

    /**
     * Shows an error toast message safely.
     */
    private fun showErrorToast(message: String) {
        // Posts to the main looper so it can be called from any thread; nothing is shown once
        // released.
        if (!isReleased.get()) {
            Handler(Looper.getMainLooper())
                .post {
                    try {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        ErrorLogger.error(TAG, "Failed to show toast: ${e.message}", e)
                    }
                }
        }
    }

    /**
     * Changes the frequency of strobe mode.
     */
    fun changeStrobeFrequency(frequency: Int) {
        // Only a running strobe accepts the new value, clamped to 1..100; otherwise the call is
        // ignored and the next startStrobe() sets its own frequency.
        synchronized(lock) {
            if (isStrobeRunning.get() && !isReleased.get()) {
                strobeFrequency = frequency.coerceIn(1, 100)
            }
        }
    }

    /**
     * Changes the flashlight brightness level (0-100).
     */
    fun changeTorchBrightness(brightness: Int, enabled: Boolean = true): Boolean {
        synchronized(lock) {
            if (isReleased.get()) return false
            try {
                if (!initialize()) return false
                val manager = cameraManager ?: return false
                val id = cameraId ?: return false

                // On Android 13+ with more than one strength step, values above 1 pick a strength
                // level and always switch the torch on, whatever enabled says. Brightness of 1 or
                // less, and devices without strength levels, use plain on/off with enabled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && supportsBrightnessControl()) {
                    val maxStrength = getMaximumBrightnessLevel()
                    if (brightness <= 1) {
                        manager.setTorchMode(id, enabled)
                        isFlashlightOn.set(enabled)
                    } else {
                        // Maps 0..100 linearly onto MIN..maxStrength, with integer division. For
                        // example, maxStrength 5 and brightness 50 give 1 + 4*50/100 = 3, and
                        // brightness 100 gives 5.
                        val strengthLevel =
                            (
                                MIN_BRIGHTNESS_LEVEL +
                                    ((maxStrength - MIN_BRIGHTNESS_LEVEL) * brightness / 100)
                            ).coerceIn(
                                MIN_BRIGHTNESS_LEVEL,
                                maxStrength,
                            )
                        manager.turnOnTorchWithStrengthLevel(id, strengthLevel)
                        isFlashlightOn.set(true)
                    }
                } else {
                    manager.setTorchMode(id, enabled)
                    isFlashlightOn.set(enabled)
                }
                return true
            } catch (e: Exception) {
                ErrorLogger.error(TAG, "Brightness change failed: ${e.message}", e)
                listener?.onTorchUnavailable()
                ErrorLogger.showToast(context, "Ошибка яркости. Возможно, фонарик занят другим приложением.")
                // Any failure also releases this instance, so every later call on it returns
                // false.
                try {
                    release()
                } catch (e: Exception) {
                    ErrorLogger.error(TAG, "Release after brightness error failed: ${e.message}", e)
                }
                return false
            }
        }
    }

    /**
     * Enables flashlight with the saved brightness level.
     */
    fun enableFlashlightWithOptimalBrightness(): Boolean {
        synchronized(lock) {
            if (isReleased.get()) return false
            try {
                if (!initialize()) return false
                val manager = cameraManager ?: return false
                val id = cameraId ?: return false
                // Reads the stored level, defaulting to 100, which maps to maxStrength.
                val preferredLevel =
                    context.getSharedPreferences("FlashlightPrefs", Context.MODE_PRIVATE)
                        .getInt("brightnessLevel", 100)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && supportsBrightnessControl()) {
                    val maxStrength = getMaximumBrightnessLevel()
                    // Same mapping as changeTorchBrightness(), but every level, including 0 or 1,
                    // goes through a strength level; 0 gives 1 + 0 = MIN_BRIGHTNESS_LEVEL.
                    val strengthLevel =
                        (
                            MIN_BRIGHTNESS_LEVEL +
                                ((maxStrength - MIN_BRIGHTNESS_LEVEL) * preferredLevel / 100)
                        ).coerceIn(
                            MIN_BRIGHTNESS_LEVEL,
                            maxStrength,
                        )
                    manager.turnOnTorchWithStrengthLevel(id, strengthLevel)
                    isFlashlightOn.set(true)
                } else {
                    manager.setTorchMode(id, true)
                    isFlashlightOn.set(true)
                }
                // The listener is told directly here, in addition to whatever the torch callback
                // reports for the same change.
                listener?.onTorchEnabled(true)
                return true
            } catch (e: Exception) {
                ErrorLogger.error(TAG, "Enable with brightness failed: ${e.message}", e)
                listener?.onTorchUnavailable()
                ErrorLogger.showToast(context, "Ошибка включения фонарика")
                return false
            }
        }
    }

    /**
     * Retrieves the last saved brightness level from preferences.
     */
    fun getCurrentBrightnessLevel(): Int {
        // With no saved value this reports 100, the level that switching on uses.
        return context.getSharedPreferences("FlashlightPrefs", Context.MODE_PRIVATE)
            .getInt("brightnessLevel", 100)
    }

    /**
     * Retrieves the maximum supported flashlight brightness level.
     */
    fun getMaximumBrightnessLevel(): Int {
        // Before Android 13 there are no strength levels, so 1 is reported. The same value comes
        // back when the id is missing, the key is absent or the read throws.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return MIN_BRIGHTNESS_LEVEL
        return try {
            cameraManager?.takeIf { cameraId != null }
                ?.getCameraCharacteristics(cameraId!!)
                ?.get(CameraCharacteristics.FLASH_INFO_STRENGTH_MAXIMUM_LEVEL)
                ?: MIN_BRIGHTNESS_LEVEL
        } catch (e: Exception) {
            ErrorLogger.error(TAG, "Max brightness error: ${e.message}", e)
            MIN_BRIGHTNESS_LEVEL
        }
    }

    /**
     * Checks whether the device supports brightness control.
     */
    fun supportsBrightnessControl(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false
        return try {
            // True only when the maximum strength level is above 1, meaning the torch has more
            // than one step to choose from.
            cameraManager?.takeIf { cameraId != null }
                ?.getCameraCharacteristics(cameraId!!)
                ?.get(CameraCharacteristics.FLASH_INFO_STRENGTH_MAXIMUM_LEVEL)
                ?.let { it > MIN_BRIGHTNESS_LEVEL } ?: false
        } catch (e: Exception) {
            ErrorLogger.error(TAG, "Brightness control check failed: ${e.message}", e)
            false
        }
    }

    /**
     * Verifies that a camera with flash is available.
     */
    fun initialize(): Boolean {
        // Doesn't look for a camera again; it only checks the fields set in init, so after a
        // failed init or release() it keeps returning false. The toast is made on the calling
        // thread, and a failure there is only logged.
        synchronized(lock) {
            if (isReleased.get()) return false
            if (cameraId == null || cameraManager == null) {
                Log.e(
                    TAG,
                    "Camera unavailable, SDK=${Build.VERSION.SDK_INT}, cameraId=$cameraId",
                )
                listener?.onTorchUnavailable()
                try {
                    Toast.makeText(context, "Камера недоступна", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    Log.e("ErrorHandler", "Failed to show error toast: ${e.message}")
                }
                return false
            }
            return true
        }
    }

    /**
     * Returns whether the flashlight is currently turned on.
     */
    fun isTorchOn(): Boolean = isFlashlightOn.get() && !isReleased.get()

    /**
     * Releases resources and unregisters callbacks.
     */
    fun release() {
        synchronized(lock) {
            // A second call does nothing.
            if (isReleased.get()) return
            // Marking released first makes pending strobe steps and torch callbacks return without
            // acting during and after the cleanup below.
            isReleased.set(true)
            try {
                stopStrobe()
                if (isCallbackRegistered.get() && torchCallback != null) {
                    cameraManager?.unregisterTorchCallback(torchCallback!!)
                    isCallbackRegistered.set(false)
                }
                if (cameraManager != null && cameraId != null) {
                    try {
                        // A failure to switch off is only logged, so the flag and references below
                        // are still cleared.
                        cameraManager?.setTorchMode(cameraId!!, false)
                    } catch (e: Exception) {
                        ErrorLogger.warn(TAG, "Failed to turn off torch on release: ${e.message}")
                    }
                }
                isFlashlightOn.set(false)
                torchCallback = null
                cameraManager = null
                cameraId = null
                // Тут флаг `isReleased` оставляем true — фонарик останется выключен
            } catch (e: Exception) {
                ErrorLogger.error(TAG, "Release error: ${e.message}", e)
            }
        }
    }

    /**
     * Starts the strobe effect with a given frequency.
     */
    fun startStrobe(frequency: Int) {
        synchronized(lock) {
            // Ignored while a strobe is already running, after release, or when no flash camera is
            // available.
            if (isStrobeRunning.get() || isReleased.get() || !initialize()) return
            strobeFrequency = frequency.coerceIn(1, 100)
            isStrobeRunning.set(true)
            isFlashlightOn.set(true)
            val runnable =
                object : Runnable {
                    // One cycle turns the torch on, turns it off interval/2 later, then schedules
                    // the next cycle a full interval after that. A failed switch ends the loop.
                    override fun run() {
                        if (!isStrobeRunning.get() || isReleased.get()) return
                        try {
                            // A failed switch is reported as false; it ends the strobe in the catch.
                            check(toggleFlashlight(true)) { "Torch unavailable" }
                            // Higher frequency means a shorter period. For example, 50 gives 2000
                            // - 50*1980/100 = 1010 ms, so 505 ms on and then 1010 ms off; 100
                            // gives 20 ms, and 1 gives 1981 ms.
                            val interval = (2000 - (strobeFrequency * 1980 / 100)).coerceIn(20, 2000).toLong()
                            handler.postDelayed({
                                // A step left from a stopped strobe does nothing, even once a new
                                // one runs.
                                if (isStrobeRunning.get() && !isReleased.get() && strobeRunnable === this) {
                                    try {
                                        check(toggleFlashlight(false)) { "Torch unavailable" }
                                        handler.postDelayed(this, interval)
                                    } catch (e: Exception) {
                                        ErrorLogger.error(TAG, "Strobe toggle failed: ${e.message}", e)
                                        isStrobeRunning.set(false)
                                    }
                                }
                            }, interval / 2)
                        } catch (e: Exception) {
                            ErrorLogger.error(TAG, "Strobe run failed: ${e.message}", e)
                            isStrobeRunning.set(false)
                        }
                    }
                }
            // Stored before posting so the off-step's identity check matches this loop.
            strobeRunnable = runnable
            handler.post(runnable)
        }
    }

    /**
     * Stops strobe mode and turns off flashlight.
     */
    fun stopStrobe() {
        synchronized(lock) {
            // Does nothing when no strobe is running or after release.
            if (!isStrobeRunning.get() || isReleased.get()) return
            isStrobeRunning.set(false)
            // Removes only the pending run(). A queued off-step still fires, but it does nothing
            // once its runnable is no longer strobeRunnable.
            strobeRunnable?.let { handler.removeCallbacks(it) }
            strobeRunnable = null
            try {
                // toggleFlashlight() reports failure by returning false rather than throwing, so
                // the flag is cleared either way.
                toggleFlashlight(false)
                isFlashlightOn.set(false)
            } catch (e: Exception) {
                ErrorLogger.error(TAG, "Failed to stop strobe: ${e.message}", e)
            }
        }
    }

    /**
     * Toggles flashlight on or off.
     */
    fun toggleFlashlight(enabled: Boolean): Boolean {
        synchronized(lock) {
            // Each successful switch notifies the listener, so a running strobe calls
            // onTorchEnabled twice per cycle.
            if (isReleased.get()) return false
            try {
                if (!initialize()) return false
                val manager = cameraManager ?: return false
                val id = cameraId ?: return false
                manager.setTorchMode(id, enabled)
                isFlashlightOn.set(enabled)
                listener?.onTorchEnabled(enabled)
                return true
            } catch (e: Exception) {
                ErrorLogger.error(TAG, "Toggle failed: ${e.message}", e)
                listener?.onTorchUnavailable()
                ErrorLogger.showToast(context, "Ошибка фонарика")
                return false
            }
        }
    }
}
