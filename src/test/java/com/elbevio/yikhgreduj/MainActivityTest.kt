/*
 * Drives MainActivity under Robolectric: its flashlight, strobe, timer, menu and colour buttons,
 * its brightness and strobe seek bars, lifecycle and configuration changes, state broadcasts and
 * the rate prompt. Its state is kept in FlashlightPrefs, which tests seed before launch and read
 * afterwards. launch waits on Device.awaitCamera after setup, so taps reach a camera that is
 * ready. Timers and the strobe run on the main looper, so tests advance its clock with idleFor and
 * check text and counts at chosen times.
 */
package com.elbevio.yikhgreduj

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LevelledCameraManager::class])
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("FlashlightPrefs", Context.MODE_PRIVATE)
    private val looper get() = shadowOf(Looper.getMainLooper())

    private fun launch(): MainActivity {
        // setup takes the activity through create, start and resume; the camera wait comes after
        // it and before any tap.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Device.awaitCamera(activity)
        return activity
    }

    private fun iconOf(activity: MainActivity) =
        shadowOf(activity.findViewById<ImageView>(R.id.flashlightBtn).drawable).createdFromResId

    private fun MainActivity.tap(id: Int) = findViewById<View>(id).performClick()

    private fun MainActivity.timerText() = findViewById<Button>(R.id.timerBtn).text.toString()

    @Test
    fun opensWithSavedIconColourAndTimer() {
        Device.addFlashCamera()
        // Icon index 3 gives the off3 icon, and 90 saved seconds are shown in minutes and seconds
        // as 01:30.
        prefs.edit().putInt("iconIndex", 3).putLong("timerSeconds", 90).apply()
        val activity = launch()
        assertEquals(R.drawable.off3, iconOf(activity))
        assertEquals("01:30", activity.timerText())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun withoutFlashToastsAndFinishes() {
        // No flash camera is added and the camera is not awaited, because the activity finishes
        // during setup.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(activity.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun flashlightButtonSwitchesTheTorch() {
        Device.addFlashCamera()
        val activity = launch()
        activity.tap(R.id.flashlightBtn)
        assertTrue(Device.torchOn())
        assertEquals(R.drawable.on, iconOf(activity))
        assertTrue(prefs.getBoolean("flashlightOn", false))
        // The camera was added without strength levels, so the brightness bar stays hidden.
        assertEquals(View.GONE, activity.findViewById<SeekBar>(R.id.brightnessSeekBar).visibility)
        activity.tap(R.id.flashlightBtn)
        assertFalse(Device.torchOn())
        assertEquals(R.drawable.off, iconOf(activity))
        assertFalse(prefs.getBoolean("flashlightOn", true))
    }

    @Test
    fun brightnessBarSetsTheTorchStrength() {
        Device.addFlashCamera(strengthLevels = 10)
        val activity = launch()
        val bar = activity.findViewById<SeekBar>(R.id.brightnessSeekBar)
        activity.tap(R.id.flashlightBtn)
        assertEquals(View.VISIBLE, bar.visibility)
        // With nothing saved, switching on uses full strength (10 of 10); moving the bar to 50
        // sets level 5 and saves 50.
        assertEquals(10, LevelledCameraManager.level)
        bar.progress = 50
        assertEquals(5, LevelledCameraManager.level)
        assertEquals(50, prefs.getInt("brightnessLevel", 0))
    }

    @Test
    fun strobeFlashesAtTheBarsSpeedUntilTappedAgain() {
        Device.addFlashCamera()
        val activity = launch()
        var flashes = 0
        Device.cameraManager.registerTorchCallback(object : CameraManager.TorchCallback() {
            override fun onTorchModeChanged(cameraId: String, enabled: Boolean) { if (enabled) flashes++ }
        }, null)
        // The strobe starts lit, and after 600 ms at the default speed it is dark. At bar value
        // 100, more than 20 switch-ons in 2 s means over ten a second.
        activity.tap(R.id.strobeBtn)
        looper.idle()
        assertTrue(Device.torchOn())
        looper.idleFor(Duration.ofMillis(600))
        assertFalse(Device.torchOn())
        activity.findViewById<SeekBar>(R.id.strobeSeekBar).progress = 100
        assertEquals(100, prefs.getInt("strobeFrequency", 0))
        flashes = 0
        looper.idleFor(Duration.ofMillis(2000))
        assertTrue("flashes: $flashes", flashes > 20)
        activity.tap(R.id.strobeBtn)
        looper.idleFor(Duration.ofMillis(500))
        assertFalse(Device.torchOn())
    }

    @Test
    fun timerCountsDownAndSwitchesTheLightOff() {
        Device.addFlashCamera()
        val activity = launch()
        activity.tap(R.id.flashlightBtn)
        // The first tap sets 5 s. After 2.1 s the timer shows 00:03, and 3.5 s later it has passed
        // zero: the light is off and 0 is saved.
        activity.tap(R.id.timerBtn)
        assertEquals("00:05", activity.timerText())
        looper.idleFor(Duration.ofMillis(2100))
        assertEquals("00:03", activity.timerText())
        looper.idleFor(Duration.ofMillis(3500))
        assertFalse(Device.torchOn())
        assertEquals(R.drawable.off, iconOf(activity))
        assertEquals("00:00", activity.timerText())
        assertEquals(0L, prefs.getLong("timerSeconds", -1))
        // Stopping the strobe ends its countdown, so a light switched on after it stays on.
        activity.tap(R.id.strobeBtn)
        activity.tap(R.id.timerBtn)
        activity.tap(R.id.strobeBtn)
        activity.tap(R.id.flashlightBtn)
        looper.idleFor(Duration.ofMillis(6000))
        assertTrue(Device.torchOn())
    }

    @Test
    fun timerSteps() {
        Device.addFlashCamera()
        val activity = launch()
        // Sixteen taps walk through all fifteen steps and then wrap from 60:00 back to 00:05.
        val shown = (1..16).map { activity.tap(R.id.timerBtn); activity.timerText() }
        assertEquals(listOf("00:05", "00:10", "00:20", "00:30", "01:00", "02:00", "03:00", "04:00", "05:00",
            "10:00", "15:00", "20:00", "30:00", "45:00", "60:00", "00:05"), shown)
        // While counting down, a tap moves to the first step above the time left.
        activity.tap(R.id.timerBtn) // 10 s
        activity.tap(R.id.flashlightBtn)
        // 6.1 s into a 10 s countdown leaves less than 4 s, so the next tap moves to 00:05, the
        // first step above that.
        looper.idleFor(Duration.ofMillis(6100))
        activity.tap(R.id.timerBtn)
        assertEquals("00:05", activity.timerText())
    }

    @Test
    fun menuShowsTheColourPanelAndTheSwitcherCyclesColours() {
        Device.addFlashCamera()
        val activity = launch()
        activity.tap(R.id.menuBtn)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.buttonContainer).visibility)
        // The colour switcher moves the icon index from 0 to 1 (off1) and saves it, so the
        // relaunched activity also shows off1.
        activity.tap(R.id.colorSwitcherBtn)
        assertEquals(R.drawable.off1, iconOf(activity))
        val again = launch()
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.colorSwitcherBtn).visibility)
        assertEquals(R.drawable.off1, iconOf(again))
        // The relaunch starts with the switcher shown; a menu tap hides the switcher and the panel
        // within 400 ms of looper time.
        again.tap(R.id.menuBtn)
        looper.idleFor(Duration.ofMillis(400))
        assertEquals(View.GONE, again.findViewById<View>(R.id.colorSwitcherBtn).visibility)
        assertEquals(View.GONE, again.findViewById<View>(R.id.buttonContainer).visibility)
    }

    @Test
    fun lightComesBackAfterPauseAndRelaunchAndButtonsActAfterAConfigurationChange() {
        Device.addFlashCamera()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        Device.awaitCamera(controller.get())
        controller.get().tap(R.id.flashlightBtn)
        // The light stays on through pause and resume and goes off on destroy; the relaunched
        // activity lights it again.
        controller.pause().resume()
        assertTrue(Device.torchOn())
        controller.pause().stop().destroy()
        assertFalse(Device.torchOn())
        val relaunched = Robolectric.buildActivity(MainActivity::class.java).setup()
        Device.awaitCamera(relaunched.get())
        assertTrue(Device.torchOn())
        // Changing the orientation recreates the activity; later taps must act on the new views.
        relaunched.configurationChange(Configuration(app.resources.configuration).apply {
            orientation = Configuration.ORIENTATION_LANDSCAPE
        })
        relaunched.get().tap(R.id.flashlightBtn)
        assertFalse(Device.torchOn())
        assertEquals(R.drawable.off, iconOf(relaunched.get()))
        // State broadcasts and preference changes reach the new views.
        prefs.edit().putBoolean("flashlightOn", true).apply()
        assertEquals(R.drawable.on, iconOf(relaunched.get()))
        app.sendBroadcast(Intent("com.elbevio.yikhgreduj.FLASHLIGHT_STATE_CHANGED").putExtra("state", false))
        looper.idle()
        assertEquals(R.drawable.off, iconOf(relaunched.get()))
    }

    @Test
    fun followsStateBroadcastsAndRedrawsPlacedWidgets() {
        Device.addFlashCamera()
        // The placed widget is drawn yellow when the activity switches the torch on; a broadcast
        // saying "off" then clears the activity's state and its icon.
        val widgetId = shadowOf(AppWidgetManager.getInstance(app))
            .createWidgets(FlashlightWidgetProvider::class.java, R.layout.flashlight_widget, 1)[0]
        val activity = launch()
        activity.tap(R.id.flashlightBtn)
        looper.idle()
        val button = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId)
            .findViewById<ImageView>(R.id.flashlight_button)
        assertEquals(PorterDuffColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP), button.colorFilter)
        app.sendBroadcast(Intent("com.elbevio.yikhgreduj.FLASHLIGHT_STATE_CHANGED").putExtra("state", false))
        looper.idle()
        assertFalse(activity.isFlashlightOn)
        assertEquals(R.drawable.off, iconOf(activity))
    }

    @Test
    fun ratePromptOnTheTenthLaunchOpensTheStoreForFiveStars() {
        Device.addFlashCamera()
        // A stored count of 9 makes this the tenth launch. Five stars opens the store page for
        // this package, closes the dialog and saves hasRated.
        prefs.edit().putInt("launchCount", 9).apply()
        launch()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<RatingBar>(R.id.ratingBar).rating = 5f
        assertEquals(Uri.parse("market://details?id=com.elbevio.yikhgreduj"), shadowOf(app).nextStartedActivity.data)
        assertFalse(dialog.isShowing)
        assertTrue(prefs.getBoolean("hasRated", false))
    }

    @Test
    fun ratePromptRules() {
        Device.addFlashCamera()
        val manager = RateAppManager(launch())
        fun promptsOver(launches: Int) = (1..launches).count {
            // The dialog record is reset before each call, so only a dialog shown by that call is
            // counted.
            ShadowDialog.reset()
            manager.handleLaunchCount()
            ShadowDialog.getLatestDialog()?.isShowing == true
        }
        // launch() already counted launch 1, so these eight calls are launches 2 to 9.
        assertEquals(0, promptsOver(8)) // launches 2 to 9
        assertEquals(1, promptsOver(1)) // launch 10: "later" postpones by ten launches
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.laterButton).performClick()
        // "Later" moves the next prompt ten launches on, so launches 11 to 19 show nothing.
        assertEquals(0, promptsOver(9))
        assertEquals(1, promptsOver(1)) // launch 20: a rating below five stops the prompts
        ShadowDialog.getLatestDialog().findViewById<RatingBar>(R.id.ratingBar).rating = 3f
        // A rating of three opens no store page, and thirty more launches never prompt again.
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(0, promptsOver(30))
    }
}
