/*
 * Drives the device torch through one CameraFlash object: turning it on and off, setting its
 * brightness and blinking it as a strobe. Every public method runs under one lock, and most of
 * them also check a shared busy flag, so a call made from inside another call returns at once. The
 * on and strobe states live in companion-object flags and are also written to the FlashlightPrefs
 * preferences, and listeners hear of each change on the main thread. The CameraFlash is built on
 * demand by handleCameraSetup and dropped at the end of each disableFlashlight that gets past its
 * guard, so the next operation builds a fresh one.
 */
package com.elbevio.yikhgreduj.helpers

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.elbevio.yikhgreduj.R

/**
 * Класс для управления камерой и фонариком
 */
class MyCameraImpl private constructor(
    private val context: Context,
    private var cameraTorchListener: CameraTorchListener? = null
) {
    private val TAG = "MyCameraImpl"
    /**
     * Null until handleCameraSetup builds it, and nulled again by disableFlashlight and
     * releaseCamera.
     */
    private var cameraFlash: CameraFlash? = null
    /**
     * Busy flag for the operation in progress. The lock is reentrant, so a nested call on the same
     * thread would get through it; this flag is what makes the guarded methods return early while
     * another one is running.
     */
    private var isInitializing = false
    private var strobeRunnable: Runnable? = null

    // Константы для управления яркостью
    private val MIN_BRIGHTNESS_LEVEL = 1
    /**
     * Last requested brightness in percent. changeTorchBrightness keeps it between
     * MIN_BRIGHTNESS_LEVEL and 100, and applyCurrentBrightness reapplies it when the torch is
     * switched on.
     */
    private var currentBrightnessLevel = 50

    // Для синхронизации операций с камерой
    private val lock = Any()

    // Для постинга задач в главный поток
    private val handler = Handler(Looper.getMainLooper())

    init {
        // Builds the CameraFlash during construction, so a failure there is thrown out of
        // newInstance.
        handleCameraSetup()
    }

    /**
     * Creates a CameraFlash only when none exists, so repeated calls reuse it. A construction
     * error is logged, leaves the field null and is rethrown to the caller.
     */
    private fun handleCameraSetup() {
        synchronized(lock) {
            if (cameraFlash == null) {
                try {
                    cameraFlash = CameraFlash(context, cameraTorchListener)
                } catch (e: Exception) {
                    Log.e(TAG, "Setup error: ${e.message}", e)
                    cameraFlash = null
                    throw e
                }
            }
        }
    }

    /**
     * Изменение яркости фонарика
     */
    fun changeTorchBrightness(percent: Int) {
        synchronized(lock) {
            if (isInitializing) return

            isInitializing = true
            try {
                // For example, 0 becomes 1 and 150 becomes 100.
                currentBrightnessLevel = percent.coerceIn(MIN_BRIGHTNESS_LEVEL, 100)

                handleCameraSetup()

                val camera = cameraFlash ?: throw Exception("CameraFlash is null")
                if (!camera.initialize()) {
                    throw Exception("Failed to initialize camera flash")
                }

                // The current on state is passed along with the level, and a false or null result
                // is treated as failure.
                val success = cameraFlash?.changeTorchBrightness(currentBrightnessLevel, isFlashlightOn) == true
                if (!success) {
                    throw Exception("Не удалось изменить яркость")
                }

                // The listener is told again only when the torch is lit.
                if (isFlashlightOn) {
                    stateChanged(true)
                }

                Log.d(TAG, "Brightness changed to: $currentBrightnessLevel")
            } catch (e: Exception) {
                Log.e(TAG, "Brightness error: ${e.message}", e)
                showToast(context, R.string.camera_error)
                if (isFlashlightOn) {
                    // Cleared first, or the nested disableFlashlight would return at once.
                    isInitializing = false
                    disableFlashlight()
                } else {
                    Log.w(TAG, "Flashlight is off, skipping disable")
                }
            } finally {
                isInitializing = false
            }
        }
    }

    /**
     * Отключение фонарика
     */
    fun disableFlashlight() {
        synchronized(lock) {
            // There is nothing to do when the torch is already off or while another operation
            // holds the busy flag.
            if (isInitializing || !isFlashlightOn) return

            // Before the flag is set, which would make the nested stopStrobe return at once.
            stopStrobe()
            isInitializing = true
            try {
                if (cameraFlash == null) {
                    Log.w(TAG, "CameraFlash is null, attempting to initialize")
                    handleCameraSetup()
                    if (cameraFlash == null) {
                        isFlashlightOn = false
                        stateChanged(false)
                        return
                    }
                }

                // The torch is switched off only if the camera initializes, but the off state is
                // recorded either way.
                if (cameraFlash?.initialize() == true) {
                    cameraFlash?.toggleFlashlight(false)
                }

                isFlashlightOn = false
                // apply() writes to disk asynchronously.
                context.getSharedPreferences("FlashlightPrefs", Context.MODE_PRIVATE).edit().putBoolean("flashlightOn", false).apply()
                stateChanged(false)
            } catch (e: Exception) {
                Log.e(TAG, "Disable error: ${e.message}", e)
                isFlashlightOn = false
                stateChanged(false)
            } finally {
                isInitializing = false
                // This runs on every path past the guard, including the early return, so the
                // CameraFlash is released here and rebuilt by the next operation.
                cameraFlash?.release()
                cameraFlash = null
            }
        }
    }

    /**
     * Включение фонарика с текущей яркостью
     */
    fun enableFlashlightWithBrightness() {
        synchronized(lock) {
            if (isInitializing || isFlashlightOn) return

            isInitializing = true
            try {
                handleCameraSetup()

                val camera = cameraFlash ?: throw Exception("CameraFlash is null")
                // Only an explicit true from toggleFlashlight counts as success.
                if (!camera.initialize() || camera.toggleFlashlight(true) != true) {
                    throw Exception("Failed to enable flashlight")
                }

                // This is set before applyCurrentBrightness, which does nothing unless the flag is
                // already true.
                isFlashlightOn = true
                applyCurrentBrightness()
                stateChanged(true)
                context.getSharedPreferences("FlashlightPrefs", Context.MODE_PRIVATE).edit().putBoolean("flashlightOn", true).apply()
                Log.d(TAG, "Flashlight enabled with brightness: $currentBrightnessLevel")
            } catch (e: Exception) {
                Log.e(TAG, "Enable error: ${e.message}", e)
                isFlashlightOn = false
                stateChanged(false)
                showToast(context, R.string.camera_error)
                disableFlashlight()
            } finally {
                isInitializing = false
            }
        }
    }

    /**
     * Получение текущего уровня яркости
     */
    fun getCurrentBrightnessLevel(): Int {
        return synchronized(lock) {
            // Reads the level from CameraFlash rather than from currentBrightnessLevel. Once
            // disableFlashlight or releaseCamera has dropped the object, this reports
            // MIN_BRIGHTNESS_LEVEL.
            cameraFlash?.getCurrentBrightnessLevel() ?: MIN_BRIGHTNESS_LEVEL
        }
    }

    /**
     * Проверка поддержки управления яркостью
     */
    fun isBrightnessControlSupported(): Boolean {
        return synchronized(lock) {
            // May build the CameraFlash just to answer, and rethrows if that construction fails.
            handleCameraSetup()
            cameraFlash?.supportsBrightnessControl() ?: false
        }
    }

    /**
     * Освобождение ресурсов
     */
    fun releaseCamera() {
        synchronized(lock) {
            try {
                // Ignores the busy flag. The strobe is stopped before the camera is released, so
                // no queued tick toggles a released object through this instance's field.
                stopStrobe()
                cameraFlash?.release()
                cameraFlash = null
                isFlashlightOn = false
                context.getSharedPreferences("FlashlightPrefs", Context.MODE_PRIVATE).edit().putBoolean("flashlightOn", false).apply()
                stateChanged(false)
            } catch (e: Exception) {
                Log.e(TAG, "Release error: ${e.message}", e)
            }
        }
    }

    /**
     * Pushes the stored level to a lit torch. It runs inside the lock already held by
     * enableFlashlightWithBrightness, which reentrancy allows.
     */
    private fun applyCurrentBrightness() {
        synchronized(lock) {
            if (isFlashlightOn && cameraFlash?.initialize() == true) {
                cameraFlash?.changeTorchBrightness(currentBrightnessLevel, true)
            }
        }
    }

    /**
     * Включение стробоскопа с заданной частотой
     * @param frequencyHz Частота в Гц (количество вспышек в секунду)
     */
    fun startStrobe(frequencyHz: Float = 2f) {
        synchronized(lock) {
            // A strobe needs the torch on and no strobe already running.
            if (isInitializing || !isFlashlightOn || isStrobeOn) return

            isInitializing = true
            try {
                handleCameraSetup()

                val camera = cameraFlash ?: throw Exception("CameraFlash is null")
                if (!camera.initialize()) {
                    throw Exception("Failed to initialize camera flash")
                }

                // Останавливаем предыдущий стробоскоп, если он был активен
                stopStrobe()

                isStrobeOn = true

                // Рассчитываем интервал между переключениями состояния фонаря
                val strobeIntervalMs = (1000 / frequencyHz / 2).toLong()

                // Создаем и запускаем новый Runnable для управления стробоскопом
                strobeRunnable = object : Runnable {
                    override fun run() {
                        // This runs on the main looper. It reads the shared flags on every tick
                        // and stops reposting as soon as either one is false.
                        if (isStrobeOn && isFlashlightOn) {
                            // Flips the torch relative to its reported state, with no separate
                            // phase counter.
                            cameraFlash?.toggleFlashlight(!cameraFlash?.isTorchOn()!!)
                            handler.postDelayed(this, strobeIntervalMs)
                        }
                    }
                }

                // The first toggle happens on a later main-looper turn, not inside this call.
                handler.post(strobeRunnable!!)
                context.getSharedPreferences("FlashlightPrefs", Context.MODE_PRIVATE).edit().putBoolean("strobeOn", true).apply()
                Log.d(TAG, "Strobe started with frequency: $frequencyHz Hz")
            } catch (e: Exception) {
                Log.e(TAG, "Strobe start error: ${e.message}", e)
                isStrobeOn = false
                stateChanged(false)
                showToast(context, R.string.camera_error)
            } finally {
                isInitializing = false
            }
        }
    }

    /**
     * Отключение стробоскопа
     */
    fun stopStrobe() {
        synchronized(lock) {
            if (isInitializing || !isStrobeOn) return

            isInitializing = true
            try {
                // Cleared first, so a tick already running on the main thread sees the flag and
                // does not repost.
                isStrobeOn = false

                // Удаляем отложенные задачи стробоскопа
                strobeRunnable?.let { handler.removeCallbacks(it) }
                strobeRunnable = null

                // Гасим вспышку, если фонарик включен
                if (isFlashlightOn && cameraFlash?.initialize() == true) {
                    cameraFlash?.toggleFlashlight(false)
                }

                context.getSharedPreferences("FlashlightPrefs", Context.MODE_PRIVATE).edit().putBoolean("strobeOn", false).apply()
                // Reports the current on flag, which stopping the strobe does not change.
                stateChanged(isFlashlightOn)
            } catch (e: Exception) {
                Log.e(TAG, "Strobe stop error: ${e.message}", e)
                isStrobeOn = false
                stateChanged(false)
            } finally {
                isInitializing = false
            }
        }
    }

    /**
     * Chooses the branch while holding the lock, then enters the chosen method reentrantly. The
     * busy-flag check keeps a toggle from starting during another operation.
     */
    fun toggleFlashlight() {
        synchronized(lock) {
            if (isInitializing) return
            if (isFlashlightOn) {
                disableFlashlight()
            } else {
                enableFlashlightWithBrightness()
            }
        }
    }

    /**
     * Posts the Toast to the main looper, because callers may be on any thread. Failures are
     * logged and never thrown.
     */
    private fun showToast(context: Context, resId: Int) {
        try {
            Handler(Looper.getMainLooper()).post {
                try {
                    Toast.makeText(context, resId, Toast.LENGTH_LONG).show()
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to show toast: ${e.message}")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to post toast: ${e.message}")
        }
    }

    /**
     * Delivers onTorchEnabled asynchronously on the main thread, so the listener runs after the
     * caller's lock is released. Its exceptions are logged rather than reaching the caller.
     */
    private fun stateChanged(isEnabled: Boolean) {
        try {
            Handler(Looper.getMainLooper()).post {
                try {
                    cameraTorchListener?.onTorchEnabled(isEnabled)
                } catch (e: Exception) {
                    Log.e(TAG, "State change callback failed: ${e.message}")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to post state change: ${e.message}")
        }
    }

    companion object {
        @Volatile
        var isFlashlightOn: Boolean = false

        @Volatile
        var isStrobeOn: Boolean = false

        /**
         * The constructor is private, so instances are made here. Construction builds the
         * CameraFlash and can throw.
         */
        fun newInstance(context: Context, cameraTorchListener: CameraTorchListener? = null): MyCameraImpl {
            return MyCameraImpl(context, cameraTorchListener)
        }
    }
}
