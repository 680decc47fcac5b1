/*
 * Runs a home-screen widget whose button switches the camera flash's torch on and off. A tap sends
 * a PendingIntent broadcast back to this provider. onReceive inverts the stored on/off flag,
 * drives CameraManager, saves the new flag, broadcasts it and redraws that widget's tint. Each
 * entry point first calls the initialize helpers, because the camera manager, flash camera id and
 * preferences are looked up per instance. onEnabled registers a torch callback when the first
 * widget is added, and onDisabled unregisters it after the last one is removed.
 */
package com.elbevio.yikhgreduj

import app.wrappers.FlashlightTorchCallback

import util.MathUtils

import logging.LogHelper

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.RemoteViews

/**
 * Each broadcast may reach a fresh instance, so the fields are only per-call caches; only the
 * registered torch callback is kept in the companion. The torch on/off flag and brightness level
 * persist only in SharedPreferences.
 */
class FlashlightWidgetProvider : AppWidgetProvider() {
    companion object {
        private const val TAG = "FlashlightWidget"
        private const val ACTION_TOGGLE_FLASHLIGHT = "com.elbevio.yikhgreduj.TOGGLE_FLASHLIGHT"
        private const val ACTION_STATE_RESPONSE = "com.elbevio.yikhgreduj.FLASHLIGHT_STATE_RESPONSE"
        private const val ACTION_REQUEST_STATE = "com.elbevio.yikhgreduj.REQUEST_FLASHLIGHT_STATE"
        private const val CHECK_INTERVAL = 5000L
        private const val PREFS_NAME = "FlashlightPrefs"
        private const val KEY_FLASHLIGHT_ON = "flashlightOn"
        private const val KEY_BRIGHTNESS_LEVEL = "brightnessLevel"

        // The registered torch callback outlives the instance that registered it, so the one
        // that gets the last widget's removal finds it here.
        private var isCallbackRegistered = false
        private var torchCallback: CameraManager.TorchCallback? = null
    }

    private var checkRunnable: Runnable? = null
    private val handler = Handler(Looper.getMainLooper())

    @JvmField var prefs: SharedPreferences? = null
    @JvmField var cameraId: String? = null
    private var cameraManager: CameraManager? = null

    private var localBrightnessLevel: Int = 100

    /**
     * Turns the torch on at a strength scaled from localBrightnessLevel when the device allows it,
     * and at plain on/off otherwise. It needs cameraId set by initializeCameraManager. If the
     * strength path throws, the plain setTorchMode call is tried; an exception from that call
     * reaches the caller.
     */
    private fun enableFlashlightWithOptimalBrightness(context: Context) {
        try {
            // supportsBrightnessControl returns true only when the camera reports more than one
            // strength level; a single-level flash is switched with setTorchMode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && supportsBrightnessControl()) {
                val maxLevel = getMaximumBrightnessLevel()
                // Map the 0..100 brightness setting onto the torch's 1..maxLevel range
                val brightnessLevel = MathUtils.clamp(
                    (maxLevel - 1) * localBrightnessLevel / 100 + 1,
                    1, maxLevel
                )
                // With maxLevel 10, a setting of 100 gives 9*100/100+1 = 10, 50 gives 450/100+1 =
                // 5 by integer division, and 0 gives 1, so the torch never receives level 0.
                cameraManager?.turnOnTorchWithStrengthLevel(cameraId!!, brightnessLevel)
            } else {
                cameraManager?.setTorchMode(cameraId!!, true)
            }
        } catch (e: Exception) {
            LogHelper.logError("Failed to enable flashlight with brightness: ", e.message, TAG)
            cameraManager?.setTorchMode(cameraId!!, true)
        }
    }

    /**
     * Reads the flash's highest strength level from the camera characteristics. Below Android 13,
     * when the key is absent, or when the lookup throws, it returns 1, which callers treat as no
     * brightness control.
     */
    private fun getMaximumBrightnessLevel(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                val characteristics = cameraManager?.getCameraCharacteristics(cameraId!!)
                characteristics?.get(CameraCharacteristics.FLASH_INFO_STRENGTH_MAXIMUM_LEVEL) ?: 1
            } catch (e: Exception) {
                android.util.Log.e(TAG, "Max brightness error: ${e.message}", e)
                1
            }
        } else {
            1
        }
    }

    private fun initialize(context: Context) {
        initializePrefs(context)
        initializeCameraManager(context)
    }

    /**
     * Picks the first camera whose characteristics report a flash, leaving cameraId null when none
     * does. The lookup runs only while cameraManager is null, so this instance does not retry a
     * null cameraId once the service is obtained. Any exception clears cameraId, so callers see
     * the same no-flash case.
     */
    private fun initializeCameraManager(context: Context) {
        if (cameraManager == null) {
            try {
                cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                cameraId = cameraManager?.cameraIdList?.firstOrNull { id ->
                    cameraManager?.getCameraCharacteristics(id)?.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
                }
            } catch (e: Exception) {
                LogHelper.logError("Failed to initialize CameraManager: ", e.message, TAG)
                cameraId = null
            }
        }
    }

    /**
     * Opens the shared preferences once per instance and caches the stored brightness, defaulting
     * to 100 when the key has never been written.
     */
    private fun initializePrefs(context: Context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            localBrightnessLevel = prefs?.getInt(KEY_BRIGHTNESS_LEVEL, 100) ?: 100
        }
    }

    /**
     * Registers at most one torch callback across instances, guarded by the companion flag, and
     * delivers its events on the main-thread handler. The flag is set only after registration
     * succeeds, so a later onEnabled can retry a failed attempt. Does nothing when no flash camera
     * was found.
     */
    private fun registerTorchCallback(context: Context) {
        if (cameraId != null && !isCallbackRegistered) {
            if (torchCallback == null) {
                torchCallback = FlashlightTorchCallback(this)
            }
            try {
                cameraManager?.registerTorchCallback(torchCallback!!, handler)
                isCallbackRegistered = true
                updateAllWidgets(context)
            } catch (e: Exception) {
                LogHelper.logError("Failed to register TorchCallback: ", e.message, TAG)
                isCallbackRegistered = false
            }
        }
    }

    private fun supportsBrightnessControl(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val characteristics = cameraManager?.getCameraCharacteristics(cameraId!!)
            val maxLevel = characteristics?.get(CameraCharacteristics.FLASH_INFO_STRENGTH_MAXIMUM_LEVEL) ?: 1
            maxLevel > 1
        } else {
            false
        }

    /**
     * Turns the torch off and records it as off, then redraws the given widget or, when the id is
     * INVALID_APPWIDGET_ID, every widget. Returns early without touching the stored flag when no
     * camera is available.
     */
    private fun syncState(context: Context, appWidgetId: Int) {
        if (cameraId == null || cameraManager == null) return
        try {
            cameraManager?.setTorchMode(cameraId!!, false)
            prefs?.edit()?.putBoolean(KEY_FLASHLIGHT_ON, false)?.apply()

            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                updateAppWidget(context, appWidgetManager, appWidgetId)
            } else {
                updateAllWidgets(context)
            }
        } catch (e: Exception) {
            // If switching off throws, the stored flag is set to on before redrawing, so the
            // widget shows the lit tint.
            LogHelper.logError("Sync state failed: ", e.message, TAG)
            prefs?.edit()?.putBoolean(KEY_FLASHLIGHT_ON, true)?.apply()

            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                updateAppWidget(context, appWidgetManager, appWidgetId)
            } else {
                updateAllWidgets(context)
            }
        }
    }

    /**
     * Acts only when a registration was recorded. The flag and reference are cleared even if
     * unregistering throws, so a later onEnabled registers afresh.
     */
    private fun unregisterTorchCallback() {
        if (isCallbackRegistered && torchCallback != null) {
            try {
                cameraManager?.unregisterTorchCallback(torchCallback!!)
            } catch (e: Exception) {
                LogHelper.logError("Failed to unregister TorchCallback: ", e.message, TAG)
            }
            isCallbackRegistered = false
            torchCallback = null
        }
    }

    /**
     * Asks the widget manager for every instance of this provider and redraws each one; an empty
     * list only logs a warning.
     */
    private fun updateAllWidgets(context: Context) {
        try {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val widgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, FlashlightWidgetProvider::class.java))
            if (widgetIds.isEmpty()) Log.w(TAG, "No widgets found")

            for (appWidgetId in widgetIds) {
                updateAppWidget(context, appWidgetManager, appWidgetId)
            }
        } catch (e: Exception) {
            LogHelper.logError("Failed to update all widgets: ", e.message, TAG)
        }
    }

    /**
     * Rebuilds the widget from the stored on/off flag alone, not from the live torch state, so
     * callers write the flag before calling this.
     */
    private fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        initializePrefs(context)
        val isOn = prefs?.getBoolean(KEY_FLASHLIGHT_ON, false) ?: false
        try {
            val remoteViews = RemoteViews(context.packageName, R.layout.flashlight_widget)

            // Tint the button yellow while the flashlight is on
            val colorFilter = if (isOn) Color.YELLOW else Color.TRANSPARENT

            remoteViews.setInt(
                R.id.flashlight_button,
                "setColorFilter",
                colorFilter
            )

            // Explicit intent back to this provider carrying the widget id, which onReceive
            // requires; without the id the tap is rejected.
            val toggleIntent = Intent(context, FlashlightWidgetProvider::class.java).apply {
                action = ACTION_TOGGLE_FLASHLIGHT
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            }
            // Using appWidgetId as the request code keeps a distinct PendingIntent for each
            // widget, and FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
            val pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, toggleIntent, flags)
            remoteViews.setOnClickPendingIntent(R.id.flashlight_button, pendingIntent)
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update widget $appWidgetId: ${e.message}")
        }
    }

    /**
     * Redraws only the widgets the system lists, after making sure the camera and preferences are
     * looked up.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        initialize(context)
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onEnabled and
        // onDisabled before the custom actions are checked.
        super.onReceive(context, intent)
        when (intent?.action) {
            ACTION_TOGGLE_FLASHLIGHT -> {
                val appWidgetId = intent!!.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
                if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                    Log.e(TAG, "Invalid appWidgetId: $appWidgetId")
                    return
                }
                initialize(context)
                if (cameraId == null) {
                    Log.e(TAG, "No camera with flash found")
                    return
                }
                // The next state comes from inverting the stored flag, not from querying the
                // camera.
                val currentState = prefs?.getBoolean(KEY_FLASHLIGHT_ON, false) ?: false
                val newState = !currentState
                try {
                    if (newState) {
                        enableFlashlightWithOptimalBrightness(context)
                    } else {
                        cameraManager?.setTorchMode(cameraId!!, false)
                    }
                    // The flag is saved only after the camera call returns, so a failed toggle
                    // leaves the stored state to syncState.
                    prefs?.edit()?.putBoolean(KEY_FLASHLIGHT_ON, newState)?.apply()

                    // Other receivers learn the new state from the boolean extra named state.
                    val stateIntent = Intent("com.elbevio.yikhgreduj.FLASHLIGHT_STATE_CHANGED").apply {
                        putExtra("state", newState)
                    }
                    context.sendBroadcast(stateIntent)

                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    updateAppWidget(context, appWidgetManager, appWidgetId)
                } catch (e: Exception) {
                    LogHelper.logError("Failed to toggle flashlight: ", e.message, TAG)
                    // Any failure while switching hands over to syncState, which tries to switch
                    // the torch off and then redraws this widget.
                    syncState(context, appWidgetId)
                }
            }
            // Answers a state query from the stored flag alone; only preferences are needed, so
            // the camera is not looked up.
            ACTION_REQUEST_STATE -> {
                initializePrefs(context)
                val isOn = prefs?.getBoolean(KEY_FLASHLIGHT_ON, false) ?: false
                val stateIntent = Intent(ACTION_STATE_RESPONSE).apply {
                    putExtra("state", isOn)
                }
                context.sendBroadcast(stateIntent)
            }
            else -> { }
        }
    }

    /**
     * Runs when the first widget of this provider is added. The callback is registered here rather
     * than on each update, so one registration serves all widgets.
     */
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        initialize(context)
        registerTorchCallback(context)
        updateAllWidgets(context)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        // This instance may be fresh, so the camera manager is looked up again to have something
        // to unregister through before the cached references are dropped.
        initializeCameraManager(context)
        unregisterTorchCallback()
        cameraManager = null
        cameraId = null
        prefs = null
        torchCallback = null
    }
}
