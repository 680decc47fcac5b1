/*
 * Drives a single-screen torch app: taps switch the camera flash between off, steady light and
 * strobe, cycle a countdown timer and pick one of ten icon pairs, and each choice is written to a
 * SharedPreferences file. The camera wrapper is built on a background thread, so code that touches
 * it checks it for null or uses safe calls, and the toggles, timer cycling, resume sync and
 * delayed restore run under the lock object. The stored keys act as the shared channel: the
 * preference listener, onResume and restoreState re-read them and push the result into the torch
 * and the views through refreshUI. Widgets are refreshed by broadcast after state changes. The
 * view-bound listeners and the receiver are built again whenever the layout is inflated again.
 */
package com.elbevio.yikhgreduj

import logging.LogHelper
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import callbacks.FlashCallback
import wrappers.AnimationEndListener
import app.wrappers.NotificationHelper
import wrappers.SeekBarChangeListener
import wrappers.StateReceiver
import wrappers.TimerCountdown
import app.wrappers.WindowApiHelper
import com.elbevio.yikhgreduj.helpers.CameraFlash
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class MainActivity : AppCompatActivity() {
    val TAG = "MainActivity"
    private val PREFS_NAME = "FlashlightPrefs"
    val KEY_FLASHLIGHT_ON = "flashlightOn"
    val KEY_BRIGHTNESS_LEVEL = "brightnessLevel"
    val KEY_STROBE_FREQ = "strobeFrequency"
    /**
     * Every synchronized block in this class uses this one monitor. JVM monitors are reentrant, so
     * refreshUI or listener code reached from inside a block does not block on itself.
     */
    val lock = Any() // Synchronization lock

    /**
     * Entries are in ascending order. getNextTimerStep depends on that order and cycleTimerValue
     * on exact matches, and both wrap back to the first entry.
     */
    private val timerSteps = intArrayOf(5, 10, 20, 30, 60, 120, 180, 240, 300, 600, 900, 1200, 1800, 2700, 3600) // 5 seconds to 60 minutes

    /**
     * Parallel to onIcons: index i here is the off image for the style whose on image is
     * onIcons[i]. Both hold ten entries, and iconIndex must stay below that size.
     */
    private val offIcons = intArrayOf(R.drawable.off, R.drawable.off1, R.drawable.off2, R.drawable.off3, R.drawable.off4, R.drawable.off5, R.drawable.off6, R.drawable.off7, R.drawable.off8, R.drawable.off9)
    private val onIcons = intArrayOf(R.drawable.on, R.drawable.on1, R.drawable.on2, R.drawable.on3, R.drawable.on4, R.drawable.on5, R.drawable.on6, R.drawable.on7, R.drawable.on8, R.drawable.on9)

    /**
     * Opened first in onCreate so fields can be seeded from it before the theme and layout are
     * set.
     */
    lateinit var prefs: SharedPreferences
    private lateinit var rateAppManager: RateAppManager
    /**
     * In-memory copy of KEY_FLASHLIGHT_ON. onResume, the preference listener and restoreState
     * overwrite it from preferences, so writers have to keep the field and the stored value in
     * step.
     */
    var isFlashlightOn = false
    /**
     * Stored under the literal key "isStrobeActive" rather than a named constant. The toggle
     * methods keep steady light and strobe from being active together.
     */
    var isStrobeActive = false
    private var isColorSwitcherVisible = false
    /**
     * Index into both icon arrays. cycleIcon advances it modulo the array size and stores it as
     * "iconIndex".
     */
    private var iconIndex = 0
    /**
     * Set in onCreate to the first entry of the camera id list. It stays null when the list is
     * empty or the query throws.
     */
    private var cameraId: String? = null
    private var hasShownBrightnessToast = false
    /**
     * Null until initializeCamera runs on the background thread, and null again after release.
     * Callers use safe calls or an explicit null check.
     */
    var cameraImpl: CameraFlash? = null
    /**
     * Set from the background thread once the wrapper exists. onResume, restoreState and the
     * brightness branch of the listener test it before driving the torch.
     */
    private var isCameraReady = false
    private var stateReceiver: BroadcastReceiver? = null
    private lateinit var adView: AdView
    private var prefsListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    private var cameraManager: CameraManager? = null
    /**
     * Chosen countdown length in seconds, where 0 means no timer. It is stored under
     * "timerSeconds" and shown on the timer button as mm:ss.
     */
    var timerSeconds: Long = 0
    private var timerStartRunnable: Runnable? = null
    private var countDownTimer: CountDownTimer? = null

    private var lastWidgetFlashlightState: Boolean? = null // Widget flashlight state

    private var torchCallback: CameraManager.TorchCallback? = null // Torch-Callback


    // Main-thread handler
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Level used when the torch is switched on with brightness control. onCreate seeds it from
     * KEY_BRIGHTNESS_LEVEL with a default of 100, which is also the bar maximum.
     */
    var localBrightnessLevel: Int = 100

    private var lastTimerClickTime = 0L
    private var timerClickReset = false

    /**
     * Order matters here. Preferences are read first, and the theme is set before super.onCreate
     * so it applies to the inflated layout. The flash check comes before any camera or ad work, so
     * a device without a flash leaves early.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        iconIndex = prefs.getInt("iconIndex", 0)
        isColorSwitcherVisible = prefs.getBoolean("isColorSwitcherVisible", false)
        localBrightnessLevel = prefs.getInt(KEY_BRIGHTNESS_LEVEL, 100)

        setTheme(R.style.Theme_Flashlight)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        configureNavigationBar() // Navbar appearence

        val flashlightBtn = findViewById<ImageView>(R.id.flashlightBtn)
        val menuBtn = findViewById<ImageView>(R.id.menuBtn)
        val colorSwitcherBtn = findViewById<ImageView>(R.id.colorSwitcherBtn)
        val buttonContainer = findViewById<LinearLayout>(R.id.buttonContainer)
        val strobeBtn = findViewById<Button>(R.id.strobeBtn)
        val timerBtn = findViewById<Button>(R.id.timerBtn)
        val brightnessBar = findViewById<SeekBar>(R.id.brightnessSeekBar)
        val strobeBar = findViewById<SeekBar>(R.id.strobeSeekBar)

        //Set initial visibility before UI shows
        colorSwitcherBtn.visibility = if (isColorSwitcherVisible) View.VISIBLE else View.GONE
        buttonContainer.visibility = if (isColorSwitcherVisible) View.VISIBLE else View.GONE

        // finish() does not end this method, hence the return. onDestroy later runs with no
        // receiver, listener or camera wrapper set.
        if (!hasCameraFlash()) {
            Log.e(TAG, "No flash available")
            Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // Flashlight always starts as OFF on first launch
        if (!prefs.contains("launchCount")) {
            // A missing "launchCount" key marks a first launch, and strobe is cleared as well as
            // the light. This must run before handleLaunchCount, whose result the launchCount
            // check further down reads.
            prefs.edit()
                .putBoolean(KEY_FLASHLIGHT_ON, false)
                .putBoolean("isStrobeActive", false)
                .apply()
        }

        rateAppManager = RateAppManager(this)
        rateAppManager.handleLaunchCount()

        // Read after the first-launch reset, so a first launch always gets false here.
        isFlashlightOn = prefs.getBoolean(KEY_FLASHLIGHT_ON, false)

        cameraManager = getSystemService(CAMERA_SERVICE) as CameraManager
        try {
            val cameraIds = cameraManager!!.cameraIdList
            // Only the first id is kept. An empty or null list, or a thrown exception that is just
            // logged, leaves cameraId null.
            cameraId = if (cameraIds != null && cameraIds.isNotEmpty()) cameraIds[0] else null
        } catch (e: Exception) {
            LogHelper.log("Failed to get camera ID: ", e.message, TAG)
        }

        // Registered before the camera thread starts, and handed the views found above.
        registerStateReceiver(timerBtn, flashlightBtn, brightnessBar, strobeBar)

        //Background thread
        Thread {
            // The camera wrapper is built off the main thread. Everything afterwards that touches
            // views goes back through runOnUiThread.
            try {
                initializeCamera()
                // Only reached when initializeCamera did not throw. If it throws, this flag stays
                // false and the torch is left alone.
                isCameraReady = true
                runOnUiThread {
                    if (!isFinishing && !isDestroyed) {
                        // Re-apply a flashlight state that was on before the camera was ready
                        if (isFlashlightOn) {
                            // With brightness control, the torch comes on at the stored level (for
                            // example 60 from KEY_BRIGHTNESS_LEVEL). Otherwise it gets a plain on.
                            if (cameraImpl?.supportsBrightnessControl() == true) {
                                val brightnessLevel = prefs.getInt(KEY_BRIGHTNESS_LEVEL, 100)
                                cameraImpl?.changeTorchBrightness(brightnessLevel, true)
                            } else {
                                cameraImpl?.toggleFlashlight(true)
                            }
                        }
                        refreshUI(flashlightBtn, brightnessBar, strobeBar)
                        updateWidgetIfNeeded()
                    } else if (isDestroyed) {
                        // onDestroy ran before the camera existed, so it is released here.
                        cameraImpl?.release()
                        cameraImpl = null
                    }
                }
            } catch (e: Exception) {
                // A failure while building the wrapper is only logged. The activity stays open
                // with cameraImpl possibly null, and the toggles then show camera_error.
                LogHelper.log("Failed to initialize camera: ", e.message, TAG)
            }
        }.start()

        MobileAds.initialize(this) { }

        adView = findViewById(R.id.adView)
        adView.loadAd(AdRequest.Builder().build())

        setupPreferenceListener(flashlightBtn, brightnessBar, strobeBar)

        // Both bars run from 0 to 100. Across the class, brightness defaults to 100 and strobe
        // frequency to 50.
        brightnessBar.max = 100
        strobeBar.max = 100

        // Apply strobe freq
        strobeBar.progress = prefs.getInt(KEY_STROBE_FREQ, 50)

        // loadTimer already sets the button text and background. The lines after it set them again
        // and also enable the button.
        loadTimer()
        timerBtn.text = formatTime(timerSeconds)
        timerBtn.isEnabled = true
        timerBtn.setBackgroundResource(if (timerSeconds > 0) R.drawable.strobe_active else R.drawable.strobe_disabled)

        val camera = cameraImpl
        // If the background thread has not set cameraImpl yet, the else branch runs and seeds the
        // progress. refreshUI later sets the bar's visibility from the actual support flag.
        if (camera != null && !camera.supportsBrightnessControl()) { // Hide brightness bar if brightness control is unsupported
            brightnessBar.visibility = SeekBar.GONE
        } else {
            brightnessBar.progress = localBrightnessLevel
        }
        // Refresh UI once the layout is ready
        handler.post {
            // Posted to run after onCreate returns and the layout exists. The finishing and
            // destroyed checks skip it if the activity is already closing.
            if (!isFinishing && !isDestroyed) {
                refreshUI(flashlightBtn, brightnessBar, strobeBar)
            }
        }

        // Delayed UI refresh
        handler.postDelayed({
            // A second pass 500 ms later picks up state changed in between by the camera thread or
            // the listeners. It runs under the lock like the toggles.
            synchronized(lock) {
                if (!isFinishing && !isDestroyed) {
                    refreshUI(flashlightBtn, brightnessBar, strobeBar)
                }
            }
        }, 500)

        // launchCount is read after handleLaunchCount. restoreState itself waits 2500 ms before
        // acting.
        if (prefs.getInt("launchCount", 0) > 0) { // Restore state only if not first launch
            restoreState(flashlightBtn, brightnessBar, strobeBar)
        }

        // Each listener captures the views found above. onConfigurationChanged inflates the layout
        // again and sets the listeners again with the new views.
        flashlightBtn.setOnClickListener { toggleFlashlight(flashlightBtn, brightnessBar, strobeBar, strobeBtn, timerBtn) }

        menuBtn.setOnClickListener { toggleColorPanel(colorSwitcherBtn, buttonContainer) }

        colorSwitcherBtn.setOnClickListener { cycleIcon(flashlightBtn, brightnessBar, strobeBar) }

        strobeBtn.setOnClickListener { toggleStrobe(flashlightBtn, brightnessBar, strobeBar, strobeBtn, timerBtn) }

        timerBtn.setOnClickListener { cycleTimer(timerBtn) }

        // Attached after the initial progress values are set above, so those assignments happen
        // before any listener is in place.
        configureSeekBars(brightnessBar,strobeBar)

    }


    // Re-sync the flashlight state that may have changed while the activity was paused

    override fun onResume() {
        super.onResume()
        val flashlightBtn = findViewById<ImageView>(R.id.flashlightBtn)
        val brightnessBar = findViewById<SeekBar>(R.id.brightnessSeekBar)
        val strobeBar = findViewById<SeekBar>(R.id.strobeSeekBar)
        val timerBtn = findViewById<Button>(R.id.timerBtn)
        // The resync only runs once the camera is ready. Before that, the camera thread's own UI
        // block applies the stored state.
        synchronized(lock) { // Synchronize state access

            if (isCameraReady && cameraImpl != null) {
                try {
                    // Example: a stored true with the field false switches the torch on through
                    // the plain toggle, not the brightness path that toggleFlashlight uses.
                    val prefsState = prefs.getBoolean(KEY_FLASHLIGHT_ON, false)
                    if (prefsState != isFlashlightOn) {
                        isFlashlightOn = prefsState
                        if (isFlashlightOn) {
                            cameraImpl?.toggleFlashlight(true)
                        } else {
                            cameraImpl?.toggleFlashlight(false)
                        }
                    }
                    // Called from the main thread, runOnUiThread runs the block at once, still
                    // inside the lock.
                    runOnUiThread {
                        if (!isFinishing && !isDestroyed) {
                            refreshUI(flashlightBtn, brightnessBar, strobeBar)
                            updateWidgetIfNeeded()
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to sync state in onResume: ${e.message}")
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Writes both mode flags back. onResume and restoreState later read them.
        prefs.edit()
            .putBoolean(KEY_FLASHLIGHT_ON, isFlashlightOn)
            .putBoolean("isStrobeActive", isStrobeActive)
            .apply()
        if (timerStartRunnable != null) {
            handler.removeCallbacks(timerStartRunnable!!)
        }
    }

    override fun onDestroy() {
        // Cancels the countdown, unregisters the listener and receiver, then releases the camera
        // wrapper. If the camera thread has not finished yet, its UI block sees isDestroyed and
        // releases the wrapper there instead.
        super.onDestroy()
        stopTimer()
        prefsListener?.let {
            prefs.unregisterOnSharedPreferenceChangeListener(it)
        }
        stateReceiver?.let {
            try {
                // Wrapped in try because unregistering a receiver that is not registered throws
                // IllegalArgumentException.
                unregisterReceiver(it)
            } catch (e: Exception) {
                Log.w(TAG, "Failed to unregister receiver: ${e.message}")
            }
        }
        if (timerStartRunnable != null) {
            handler.removeCallbacks(timerStartRunnable!!)
        }
        if (cameraManager != null && torchCallback != null) {
            try {
                cameraManager!!.unregisterTorchCallback(torchCallback!!)
            } catch (e: Exception) {
                Log.w(TAG, "Failed to unregister TorchCallback: ${e.message}")
            }
        }
        cameraImpl?.release()
        cameraImpl = null
    }

    //Timer handling for strobe/flashlight synced timer logic count down timer update ui

    private fun loadTimer() { // Load saved timer
        // Reads the stored length, 0 when never set, and mirrors it on the timer button, which
        // gets the active background for any positive value.
        timerSeconds = prefs.getLong("timerSeconds", 0)
        findViewById<Button>(R.id.timerBtn).text = formatTime(timerSeconds)
        findViewById<Button>(R.id.timerBtn).setBackgroundResource(
            if (timerSeconds > 0) R.drawable.strobe_active else R.drawable.strobe_disabled
        )
    }

    /**
     * Written with apply(), so the write happens asynchronously. Every change to timerSeconds made
     * in this class calls this afterwards.
     */
    fun saveTimer() {
        prefs.edit().putLong("timerSeconds", timerSeconds).apply()
    }

    /**
     * Moves to the entry after the one equal to timerSeconds. A value not in the table, such as 0,
     * gives index -1 and so the first step: 0 becomes 5. At the end, 3600 has index 14, and (14 +
     * 1) % 15 is 0, so it wraps back to 5.
     */
    private fun cycleTimerValue(): Long {
        val index = timerSteps.indexOfFirst { it.toLong() == timerSeconds }
        val nextIndex = (index + 1) % timerSteps.size
        return timerSteps[nextIndex].toLong()
    }

    /**
     * Splits the value into whole minutes and leftover seconds, both zero-padded: 125 gives
     * "02:05" and 3600 gives "60:00", because minutes are not capped at 59.
     */
    fun formatTime(seconds: Long): String {
        val mins = seconds / 60
        val secs = seconds % 60
        return String.format("%02d:%02d", mins, secs)
    }

    /**
     * Returns the smallest step strictly greater than the input, relying on ascending order: 45
     * gives 60 and 60 gives 120. Nothing is greater than 3600, so that wraps to 5.
     */
    private fun getNextTimerStep(seconds: Long): Long {
        for (step in timerSteps) {
            if (step > seconds) return step.toLong()
        }
        return timerSteps[0].toLong() // Cycle back to first (05s) after last (60m)
    }

    private fun startTimer() {
        // Cancels any earlier countdown first, so at most one runs. The length is converted to
        // milliseconds, so 30 s becomes 30000. A zero length starts nothing.
        stopTimer() // Reset any existing timer
        if (timerSeconds > 0) {
            countDownTimer = TimerCountdown(this,timerSeconds * 1000).start()
        }
    }

    private fun stopTimer() {
        // Does nothing when no countdown exists. Clearing the field matters because cycleTimer
        // tests it to choose its stepping rule.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    fun manageTimerBasedOnState(isOn: Boolean, timerBtn: Button) {
        // Turning on starts the stored countdown if one is set. Turning off cancels it and resets
        // the length to 0 on the button and in preferences, so the next switch-on starts without a
        // timer.
        if (isOn) {
            if (timerSeconds > 0) {
                startTimer()
            }
        } else {
            stopTimer()
            timerSeconds = 0
            timerBtn.text = formatTime(0)
            timerBtn.setBackgroundResource(R.drawable.strobe_disabled)
            saveTimer()
        }
    }

    //Flashlight states handling update ui on resume onpause etc

    private fun sendFlashlightStateBroadcast(state: Boolean) {
        val intent = Intent("com.elbevio.yikhgreduj.FLASHLIGHT_STATE_CHANGED").apply {
            putExtra("state", state)
        }
        sendBroadcast(intent, "4")
    }

    /**
     * Switches the steady torch, cancelling strobe first so only one mode is active. The new state
     * is worked out before the hardware call but stored only after it, so an exception leaves
     * isFlashlightOn, preferences and widgets unchanged. Switching on uses localBrightnessLevel
     * when supported, and switching off always uses the plain toggle.
     */
    private fun toggleFlashlight(
        flashlightBtn: ImageView,
        brightnessBar: SeekBar,
        strobeBar: SeekBar,
        strobeBtn: Button,
        timerBtn: Button
    ) {
        synchronized(lock) {
            // Reached when the camera thread has not finished or its initialization threw. The tap
            // is refused with a toast.
            if (cameraImpl == null) {
                Log.e(TAG, "Camera not initialized")
                Toast.makeText(this, R.string.camera_error, Toast.LENGTH_SHORT).show()
                return
            }

            try {
                // Reset Strobe if active
                if (isStrobeActive) {
                    cameraImpl?.stopStrobe()
                    isStrobeActive = false
                    strobeBtn.setBackgroundResource(R.drawable.strobe_disabled)
                    prefs.edit().putBoolean("isStrobeActive", false).apply()
                    // Leaving strobe this way clears the timer, the same reset toggleStrobe does
                    // when strobe is switched off.
                    timerSeconds = 0
                    timerBtn.text = formatTime(0)
                    timerBtn.setBackgroundResource(R.drawable.strobe_disabled)
                    stopTimer()
                    saveTimer()
                }

                val newFlashState = !isFlashlightOn
                if (!isFlashlightOn) {
                    if (cameraImpl?.supportsBrightnessControl() == true) {
                        cameraImpl?.changeTorchBrightness(localBrightnessLevel,true)
                    } else {
                        cameraImpl?.toggleFlashlight(true)
                    }
                } else {
                    cameraImpl?.toggleFlashlight(false)
                }

                isFlashlightOn = newFlashState
                // Writing this key also reaches the preference listener, which re-reads it and
                // redraws the views.
                prefs.edit().putBoolean(KEY_FLASHLIGHT_ON, isFlashlightOn).apply()
                sendFlashlightStateBroadcast(isFlashlightOn)

                // Runs after the flag is stored, so the timer follows the new state: on starts a
                // set countdown, and off clears it.
                manageTimerBasedOnState(isFlashlightOn, timerBtn)

                refreshUI(flashlightBtn, brightnessBar, strobeBar)
                updateWidgetIfNeeded()
            } catch (e: Exception) {
                Log.e(TAG, "Toggle failed: ${e.message}")
                Toast.makeText(this, R.string.camera_error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Flips strobe mode and stores it before touching the camera. Starting strobe switches the
     * steady torch off and flashes at the strobe bar's current progress. If anything throws, the
     * catch sets the flag and its stored value back to off.
     */
    private fun toggleStrobe(flashlightBtn: ImageView, brightnessBar: SeekBar, strobeBar: SeekBar, strobeBtn: Button, timerBtn: Button) {
        synchronized(lock) {
            if (cameraImpl == null) {
                Log.e(TAG, "Camera not initialized")
                Toast.makeText(this, R.string.camera_error, Toast.LENGTH_SHORT).show()
                return
            }

            try {
                isStrobeActive = !isStrobeActive
                prefs.edit().putBoolean("isStrobeActive", isStrobeActive).apply()
                strobeBtn.setBackgroundResource(if (isStrobeActive) R.drawable.strobe_active else R.drawable.strobe_disabled)

                if (isStrobeActive) {
                    // The torch is switched off and its stored flag cleared before strobing
                    // starts, keeping the two modes exclusive.
                    if (isFlashlightOn) {
                        cameraImpl?.toggleFlashlight(false)
                        isFlashlightOn = false
                        prefs.edit().putBoolean(KEY_FLASHLIGHT_ON, false).apply()
                    }
                    // The frequency is the bar's progress, 0 to 100, which onCreate and refreshUI
                    // seed from KEY_STROBE_FREQ.
                    cameraImpl?.startStrobe(strobeBar.progress)
                    // A timer that is already chosen starts counting as soon as strobe begins.
                    if (timerSeconds > 0) startTimer()
                } else {
                    cameraImpl?.stopStrobe()
                    // Stopping the strobe cancels the countdown and clears the saved timer to 0.
                    stopTimer()
                    timerSeconds = 0
                    timerBtn.text = formatTime(0)
                    timerBtn.setBackgroundResource(R.drawable.strobe_disabled)
                    saveTimer()
                }
                refreshUI(flashlightBtn, brightnessBar, strobeBar)
                updateWidgetIfNeeded()
            } catch (e: Exception) {
                Log.e(TAG, "Strobe toggle failed: ${e.message}")
                Toast.makeText(this, R.string.camera_error, Toast.LENGTH_SHORT).show()
                isStrobeActive = false
                prefs.edit().putBoolean("isStrobeActive", false).apply()
            }
        }
    }

    /**
     * Acts 2500 ms after being called. If cameraImpl is still null then, or the activity is
     * closing, nothing is restored. Otherwise each stored mode is turned back on only when its
     * field is still off, so a mode that is already active is not triggered again.
     */
    private fun restoreState(flashlightBtn: ImageView, brightnessBar: SeekBar, strobeBar: SeekBar) {
        handler.postDelayed({
            synchronized(lock) {
                // Validate camera and activity state to prevent crashes
                if (cameraImpl == null || isFinishing || isDestroyed) {
                    Log.e(TAG, "Camera not initialized or activity destroyed, skipping restore")
                    return@postDelayed
                }

                // Restore flashlight state if enabled in preferences
                if (prefs.getBoolean(KEY_FLASHLIGHT_ON, false) && !isFlashlightOn) {
                    // The flag is set even when the camera is not ready. In that case only the
                    // views change and the torch stays dark.
                    isFlashlightOn = true
                    if (isCameraReady) {
                        cameraImpl?.toggleFlashlight(true)
                    }
                }

                // Restore strobe state if enabled in preferences
                if (prefs.getBoolean("isStrobeActive", false) && !isStrobeActive) {
                    isStrobeActive = true // Set state
                    // Strobe restarts at the stored frequency, or 50 when none was saved, and the
                    // bar is moved to match.
                    cameraImpl?.startStrobe(prefs.getInt(KEY_STROBE_FREQ,50)) // Start strobe effect
                    strobeBar.progress = prefs.getInt(KEY_STROBE_FREQ,50) // Set strobe frequency
                }

                // Update UI and widget if activity is still alive
                if (!isFinishing && !isDestroyed) {
                    refreshUI(flashlightBtn, brightnessBar, strobeBar)
                    updateWidgetIfNeeded()
                }
            }
        }, 2500)
    }

    // Check if device has camera flash
    private fun hasCameraFlash(): Boolean {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    /**
     * Runs on the camera thread. The wrapper is built there with a FlashCallback holding this
     * activity, and only the view refresh is posted to the main thread.
     */
    private fun initializeCamera() {
        cameraImpl = CameraFlash(this, FlashCallback(1,this))
        handler.post {
            refreshUI(
                findViewById<ImageView>(R.id.flashlightBtn),
                findViewById<SeekBar>(R.id.brightnessSeekBar),
                findViewById<SeekBar>(R.id.strobeSeekBar)
            )
        }
    }

    /**
     * Derives every view from the two mode flags and iconIndex, so repeated calls give the same
     * result. The icon uses the on image while either mode is active. The brightness bar shows
     * only in steady mode with brightness support, and the strobe bar only while strobing.
     * Example: steady light without brightness control shows onIcons[iconIndex] with both bars
     * hidden.
     */
    fun refreshUI(flashlightBtn: ImageView, brightnessBar: SeekBar, strobeBar: SeekBar) {

        // Update icon

        val isAnyActive = isFlashlightOn || isStrobeActive
        val iconRes = if (isAnyActive) {
            onIcons[iconIndex]
        } else {
            offIcons[iconIndex]
        }

        flashlightBtn.setImageResource(iconRes)
        // A null cameraImpl counts as no brightness support, so the bar stays hidden until the
        // wrapper exists.
        val supportsBrightness = cameraImpl?.supportsBrightnessControl() ?: false

        brightnessBar.visibility = if (isFlashlightOn && !isStrobeActive && supportsBrightness) SeekBar.VISIBLE else SeekBar.GONE
        strobeBar.visibility = if (isStrobeActive) SeekBar.VISIBLE else SeekBar.GONE

        if (isFlashlightOn && !isStrobeActive && supportsBrightness) {
            brightnessBar.progress = localBrightnessLevel
        }
        if (isStrobeActive) {
            strobeBar.progress = prefs.getInt(KEY_STROBE_FREQ,50)
        }

        // Switching the light off resets the brightness toast flag for the next time it comes on.
        if (!isFlashlightOn) {
            hasShownBrightnessToast = false
        }
    }

    /**
     * Both bars get the same listener type with different integer arguments. This must run again
     * after each inflation, because the old listeners belong to the old views.
     */
    private fun configureSeekBars(brightnessBar: SeekBar, strobeBar: SeekBar) {
        brightnessBar.setOnSeekBarChangeListener(SeekBarChangeListener(this,0))
        strobeBar.setOnSeekBarChangeListener(SeekBarChangeListener(this,1))
    }

    /**
     * Listens for the state-changed action that this class broadcasts and for a response action.
     * On Android 13 and later, registration goes through NotificationHelper. Calling this again
     * replaces stateReceiver, so the previous receiver has to be unregistered first, as
     * onConfigurationChanged does.
     */
    private fun registerStateReceiver(timerBtn: Button, flashlightBtn: ImageView, brightnessBar: SeekBar, strobeBar: SeekBar) {
        stateReceiver = StateReceiver(this,timerBtn,flashlightBtn,brightnessBar,strobeBar)

        val filter = IntentFilter().apply {
            addAction("com.elbevio.yikhgreduj.FLASHLIGHT_STATE_CHANGED")
            addAction("com.elbevio.yikhgreduj.FLASHLIGHT_STATE_RESPONSE")
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationHelper.registerActivityReceiver(this, stateReceiver!!, filter)
        } else {
            registerReceiver(stateReceiver, filter)
        }
    }

    /**
     * Reacts to three keys and ignores all others. SharedPreferences holds its listeners weakly,
     * so the prefsListener field is what keeps this one alive.
     */
    private fun setupPreferenceListener(flashlightBtn: ImageView, brightnessBar: SeekBar, strobeBar: SeekBar) {
        prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            when (key) {
                KEY_FLASHLIGHT_ON -> synchronized(lock) {
                    // Treats the stored flag as the truth and only redraws; it never switches the
                    // torch here.
                    isFlashlightOn = prefs.getBoolean(KEY_FLASHLIGHT_ON, false)
                    refreshUI(flashlightBtn, brightnessBar, strobeBar)
                }
                KEY_BRIGHTNESS_LEVEL -> synchronized(lock) {
                    // Brightness is applied only in steady mode on a device that supports it;
                    // otherwise the change is ignored here.
                    if (isFlashlightOn && !isStrobeActive && cameraImpl?.supportsBrightnessControl() == true) {
                        brightnessBar.progress = prefs.getInt(KEY_BRIGHTNESS_LEVEL, 100)
                        if (isCameraReady) cameraImpl?.changeTorchBrightness(prefs.getInt(KEY_BRIGHTNESS_LEVEL,100),true)
                        refreshUI(flashlightBtn, brightnessBar, strobeBar)
                    }
                }
                KEY_STROBE_FREQ -> synchronized(lock) {
                    // A new frequency reaches the camera only while strobing; otherwise it is just
                    // left in preferences.
                    if (isStrobeActive) {
                        strobeBar.progress = prefs.getInt(KEY_STROBE_FREQ,50)
                        cameraImpl?.changeStrobeFrequency(strobeBar.progress)
                    }
                }
            }
        }
        prefs.registerOnSharedPreferenceChangeListener(prefsListener)
    }

    /**
     * Steps through the ten icon pairs and wraps, so 9 becomes 0. The index is stored at once so
     * onCreate reads it back.
     */
    private fun cycleIcon(flashlightBtn: ImageView, brightnessBar: SeekBar, strobeBar: SeekBar) { // Icon switch
        iconIndex = (iconIndex + 1) % offIcons.size
        prefs.edit().putInt("iconIndex", iconIndex).apply()
        refreshUI(flashlightBtn, brightnessBar, strobeBar)
    }

    // Strobe and timers handling

    private fun cycleTimer(timerBtn: Button) {
        // Two stepping rules apply. While a countdown exists, getNextTimerStep picks the next
        // larger step; otherwise cycleTimerValue moves past an exact match. They differ for values
        // outside the table: 45 gives 60 with the first and 5 with the second. The new length
        // starts counting at once only if a mode is active.
        synchronized(lock) {
            val nextSeconds = if (countDownTimer != null) {
                getNextTimerStep(timerSeconds)
            } else {
                cycleTimerValue()
            }
            timerSeconds = nextSeconds
            timerBtn.text = formatTime(timerSeconds)
            timerBtn.setBackgroundResource(
                if (timerSeconds > 0) R.drawable.strobe_active else R.drawable.strobe_disabled
            )
            saveTimer()
            if (timerSeconds > 0 && (isFlashlightOn || isStrobeActive)) {
                startTimer()
            } else {
                stopTimer()
            }
        }
    }

    /**
     * Sends the standard widget update broadcast to the provider with the ids of all placed
     * widgets. With no widgets placed, nothing is sent.
     */
    fun updateWidgetIfNeeded() { // Update widgets if any are placed
        val appWidgetManager = AppWidgetManager.getInstance(this)
        val componentName = ComponentName(this, FlashlightWidgetProvider::class.java)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
        if (appWidgetIds.isNotEmpty()) {
            val intent = Intent(this, FlashlightWidgetProvider::class.java).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
            }
            sendBroadcast(intent)
        }
    }

    /**
     * Flips and stores the panel flag and sets both views' visibility at once. Only
     * colorSwitcherBtn is animated: showing slides it in from 40 px to the right while fading in.
     * Hiding slides it out and fades it over the same 300 ms, with an end listener attached.
     */
    private fun toggleColorPanel(colorSwitcherBtn: ImageView, buttonContainer: LinearLayout) {
        isColorSwitcherVisible = !isColorSwitcherVisible
        prefs.edit().putBoolean("isColorSwitcherVisible", isColorSwitcherVisible).apply()
        val visibility = if (isColorSwitcherVisible) View.VISIBLE else View.GONE
        colorSwitcherBtn.visibility = visibility
        buttonContainer.visibility = visibility

        val anim = if (isColorSwitcherVisible) {
            AnimationSet(true).apply {
                addAnimation(TranslateAnimation(40f, 0f, 0f, 0f).apply { duration = 300 })
                addAnimation(AlphaAnimation(0f, 1f).apply { duration = 300 })
            }
        } else {
            AnimationSet(true).apply {
                addAnimation(TranslateAnimation(0f, 40f, 0f, 0f).apply { duration = 300 })
                addAnimation(AlphaAnimation(1f, 0f).apply { duration = 300 })
                setAnimationListener(AnimationEndListener(colorSwitcherBtn))
            }
        }
        colorSwitcherBtn.startAnimation(anim)
    }

    private fun configureNavigationBar() {
        // The colour is set on every call. The contrast helper is only used on Android 10 and
        // later.
        window.navigationBarColor = getColor(R.color.background_color)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WindowApiHelper.disableNavigationBarContrast(window)
        }
    }

    /**
     * Called instead of a restart for configuration changes the activity handles itself, so the
     * fields and the camera wrapper survive while the layout is inflated again. Every view held
     * elsewhere goes stale after setContentView, so listeners, the ad and the visual state are all
     * applied again from the fields.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setContentView(R.layout.activity_main)

        // Re-apply full UI structure

        val flashlightBtn = findViewById<ImageView>(R.id.flashlightBtn)
        val menuBtn = findViewById<ImageView>(R.id.menuBtn)
        val colorSwitcherBtn = findViewById<ImageView>(R.id.colorSwitcherBtn)
        val buttonContainer = findViewById<LinearLayout>(R.id.buttonContainer)
        val strobeBtn = findViewById<Button>(R.id.strobeBtn)
        val timerBtn = findViewById<Button>(R.id.timerBtn)
        val brightnessBar = findViewById<SeekBar>(R.id.brightnessSeekBar)
        val strobeBar = findViewById<SeekBar>(R.id.strobeSeekBar)

        // The ad view is looked up and loaded again because the previous one went away with the
        // old layout.
        adView = findViewById(R.id.adView)
        adView.loadAd(AdRequest.Builder().build())

        colorSwitcherBtn.visibility = if (isColorSwitcherVisible) View.VISIBLE else View.GONE
        buttonContainer.visibility = if (isColorSwitcherVisible) View.VISIBLE else View.GONE
        strobeBtn.setBackgroundResource(if (isStrobeActive) R.drawable.strobe_active else R.drawable.strobe_disabled)
        timerBtn.text = formatTime(timerSeconds)
        timerBtn.setBackgroundResource(if (timerSeconds > 0) R.drawable.strobe_active else R.drawable.strobe_disabled)
        // Strobe progress comes from preferences. The brightness bar is left to refreshUI, which
        // sets it only in steady mode.
        strobeBar.progress = prefs.getInt(KEY_STROBE_FREQ,50)

        refreshUI(flashlightBtn, brightnessBar, strobeBar)

        flashlightBtn.setOnClickListener {
            toggleFlashlight(flashlightBtn, brightnessBar, strobeBar, strobeBtn, timerBtn)
        }
        menuBtn.setOnClickListener { toggleColorPanel(colorSwitcherBtn, buttonContainer) }

        colorSwitcherBtn.setOnClickListener {
            cycleIcon(flashlightBtn, brightnessBar, strobeBar)
        }
        strobeBtn.setOnClickListener {
            toggleStrobe(flashlightBtn, brightnessBar, strobeBar, strobeBtn, timerBtn)
        }
        timerBtn.setOnClickListener { cycleTimer(timerBtn) }

        // Reconfigure SeekBar listeners
        configureSeekBars(brightnessBar, strobeBar)

        // The state receiver and the preference listener held the replaced views, so both are
        // bound again to the new ones.
        stateReceiver?.let { unregisterReceiver(it) }
        registerStateReceiver(timerBtn, flashlightBtn, brightnessBar, strobeBar)
        prefsListener?.let { prefs.unregisterOnSharedPreferenceChangeListener(it) }
        setupPreferenceListener(flashlightBtn, brightnessBar, strobeBar)

        // Update navigation bar
        configureNavigationBar()
    }

}
