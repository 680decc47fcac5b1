/*
 * Drives FlashlightActivity under Robolectric by clicking its views, then checks the torch, which
 * views are visible, the "FLASHLIGHT_ADS" preferences, dialogs, the ad banner and analytics hits.
 * Nearly every test calls launchWithFlash so that a flash camera exists before the activity
 * starts. Tests then let the main looper run with idle or idleFor, so posted work has happened
 * before they assert. The static countdownSeconds is cleared before each test and billing
 * purchases after each, so neither carries into the next test. The strobe runs on a real thread,
 * so strobe tests wait in wall-clock time as well as advancing the looper.
 */
package com.elbevio.yikhgreduj

import android.content.Context
import android.content.DialogInterface
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.elbevio.yikhgreduj.analytics.Analytics
import com.google.android.gms.ads.AdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class FlashlightActivityTest {
    /**
     * The activity's own preference file: tests seed keys such as KEY_VIEW_COUNTER before launch
     * and read the saved choices afterwards.
     */
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FLASHLIGHT_ADS", Context.MODE_PRIVATE)

    @Before
    fun noCountdownLeft() {
        // countdownSeconds belongs to the class, not to an instance, so a value set by one test
        // would otherwise reach the next launch.
        FlashlightActivity.countdownSeconds = 0
    }

    @After
    fun noPurchaseLeft() {
        // Leaves no purchases, so the premium state from aPurchaseHidesTheBanner does not hide the
        // banner in later tests.
        BillingClient.setPurchases()
    }

    /**
     * The order matters: the flash camera must exist before the activity starts, or the activity
     * shows the no-LED warning instead of lighting the torch.
     */
    private fun launchWithFlash(): FlashlightActivity {
        Device.addFlashCamera()
        return Device.startFlashlightActivity()
    }

    private fun FlashlightActivity.click(id: Int) = findViewById<View>(id).performClick()

    private fun FlashlightActivity.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Compares the resource id the drawable was created from, so tests check which icon was set
     * without comparing bitmaps.
     */
    private fun FlashlightActivity.iconOf(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    private fun FlashlightActivity.textOf(id: Int) = findViewById<TextView>(id).text.toString()

    /** Lets the main looper run, a frame at a time, so that animations start. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Waits in real time, running the main looper, until the condition holds. */
    private fun waitFor(condition: () -> Boolean) {
        // Five-second real-time deadline, so a strobe that never flashes ends the wait instead of
        // looping forever.
        val end = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < end) {
            // The sleep gives the strobe thread real time to run, and idling the main looper then
            // runs whatever was posted to it in the meantime.
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Checks once more after the loop, so running out of time fails the test instead of
        // returning quietly.
        assertTrue(condition())
    }

    @Test
    fun opensWithTheTorchOnOrWarnsAndLightsTheScreen() {
        // No flash camera has been added yet, so the activity warns with no_led_msg, and
        // confirming the warning lights the screen (displayLight) instead.
        var activity = Device.startFlashlightActivity()
        val warning = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.no_led_msg), shadowOf(warning).message)
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.shows(R.id.displayLight))

        // The second launch has a flash, so the torch is lit at start and the "on" button, which
        // is shown while the light is lit, is visible.
        activity = launchWithFlash()
        assertTrue(Device.torchOn())
        assertTrue(activity.shows(R.id.on))
        // Each launch adds one to KEY_VIEW_COUNTER, so this test's two launches leave it at 2.
        assertEquals(2, prefs.getInt("KEY_VIEW_COUNTER", 0))
    }

    @Test
    fun lightSwitchesOnAndOffWithTheChosenSource() {
        val activity = launchWithFlash()
        // Clicking "on", the button shown while the light is lit, switches the light off and
        // brings up "off".
        activity.click(R.id.on)
        assertFalse(Device.torchOn())
        assertTrue(activity.shows(R.id.off))

        // Choosing the screen source while the light is dark and then clicking "off" lights the
        // screen and not the torch; the screen button turns green to mark the choice.
        activity.click(R.id.screen_light_red)
        activity.click(R.id.off)
        idle()
        assertFalse(Device.torchOn())
        assertTrue(activity.shows(R.id.displayLight))
        assertTrue(activity.shows(R.id.screen_light_green))

        // The duo source lights the torch and the screen together.
        activity.click(R.id.duo_light_red)
        activity.click(R.id.on)
        activity.click(R.id.off)
        idle()
        assertTrue(Device.torchOn())
        assertTrue(activity.shows(R.id.displayLight))

        // With the LED source, the buttons switch only the torch.
        activity.click(R.id.led_light_red)
        activity.click(R.id.on)
        assertFalse(Device.torchOn())
        activity.click(R.id.off)
        assertTrue(Device.torchOn())
        assertTrue(activity.shows(R.id.led_light_green))

        // Opening the menu shows the options panel and saves KEY_MENU_NEW_STATE as true.
        activity.click(R.id.rl_menuLayout)
        assertTrue(activity.shows(R.id.rl_options))
        assertTrue(prefs.getBoolean("KEY_MENU_NEW_STATE", false))
    }

    @Test
    fun theLedChosenWhileTheScreenIsLitTakesOverAndBothGoOff() {
        val activity = launchWithFlash()
        // The screen is lit first, then choosing the LED turns the torch on while the screen is
        // still lit; one switch-off ends both.
        activity.click(R.id.screen_light_red)
        idle()
        activity.click(R.id.led_light_red)
        assertTrue(Device.torchOn())
        activity.click(R.id.on)
        // A second of looper time lets the screen light's posted steps finish before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(activity.shows(R.id.displayLight))
        assertFalse(Device.torchOn())
    }

    @Test
    fun strobeButtonCyclesModesAndFlashesTheTorch() {
        val activity = launchWithFlash()
        val torchChanges = AtomicInteger()
        // Counts every torch change, both on and off, so the count shows the strobe thread
        // flashing.
        Device.cameraManager.registerTorchCallback(object : CameraManager.TorchCallback() {
            override fun onTorchModeChanged(cameraId: String, enabled: Boolean) {
                torchChanges.incrementAndGet()
            }
        }, null)
        // The disabled icon starts the strobe at mode 1, and each click on the active icon raises
        // the mode by one: two clicks bring it to "3". One more click wraps it to "0" and shows
        // the disabled icon again.
        activity.click(R.id.iv_strobe_disabled)
        assertTrue(activity.shows(R.id.iv_strobe_active))
        activity.click(R.id.iv_strobe_active)
        activity.click(R.id.iv_strobe_active)
        assertEquals("3", activity.textOf(R.id.strobe_value))
        // Four changes are two on/off cycles; waitFor is used because the strobe thread runs in
        // real time.
        waitFor { torchChanges.get() >= 4 }

        activity.click(R.id.iv_strobe_active)
        assertEquals("0", activity.textOf(R.id.strobe_value))
        assertTrue(activity.shows(R.id.iv_strobe_disabled))
        // Gives the strobe thread time to take its last step; the torch, lit before strobing
        // began, is left lit.
        Thread.sleep(400)
        assertTrue(Device.torchOn())
    }

    @Test
    fun strobeStartsOnTheScreenChosenWhileTheLightIsOn() {
        // The screen is chosen while the light is lit and the strobe is started; switching the
        // light off through "on" also ends the strobe.
        val activity = launchWithFlash()
        activity.click(R.id.screen_light_red)
        activity.click(R.id.iv_strobe_disabled)
        assertTrue(activity.shows(R.id.iv_strobe_active))
        activity.click(R.id.on)
        assertTrue(activity.shows(R.id.iv_strobe_disabled))
    }

    @Test
    fun countdownPresetsWhileOffThenSwitchesTheLightOffAtZero() {
        val activity = launchWithFlash()
        // The light is switched off first: while it is off, two clicks on the stopwatch preset the
        // countdown to 20 s without starting it.
        activity.click(R.id.on)
        activity.click(R.id.stopWatchLayout)
        activity.click(R.id.stopWatchLayout)
        assertEquals("20s", activity.textOf(R.id.tv_stopwatch))

        // Switching the light on starts the preset countdown, and after 20 s of looper time the
        // countdown switches the light off again.
        activity.click(R.id.off)
        assertTrue(Device.torchOn())
        assertTrue(activity.shows(R.id.iv_stopwatch_active))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertFalse(Device.torchOn())
        assertTrue(activity.shows(R.id.off))
    }

    @Test
    fun aCountdownPendingWhenBackLeavesTheScreenDoesNotRunAfterIt() {
        // A counter of 2 makes this the third launch, on which switching off brings up a dialog
        // (see rateDialogAfterSwitchingOffOnTheThirdLaunch).
        prefs.edit().putInt("KEY_VIEW_COUNTER", 2).apply()
        Device.addFlashCamera()
        val controller = Robolectric.buildActivity(FlashlightActivity::class.java).setup()
        // The light is lit, so this click starts a countdown; if it still fired after destroy, it
        // would switch the light off and show that dialog.
        controller.get().click(R.id.stopWatchLayout)
        controller.get().onBackPressed()
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun colourSwitcherCyclesAndSaves() {
        // Starting at index 8, one click moves to 9 (on9, menu9) and the next wraps to 0, which
        // has the green icons; 0 is what gets saved.
        prefs.edit().putInt("COLOR_NUMBER_KEY", 8).apply()
        val activity = launchWithFlash()
        activity.click(R.id.rl_colorswitcher)
        assertEquals(R.drawable.on9, activity.iconOf(R.id.on))
        assertEquals(R.drawable.menu9, activity.iconOf(R.id.iv_menu))
        activity.click(R.id.rl_colorswitcher)
        assertEquals(R.drawable.poweron_new, activity.iconOf(R.id.on))
        assertEquals(R.drawable.menu_green, activity.iconOf(R.id.iv_menu))
        assertEquals(0, prefs.getInt("COLOR_NUMBER_KEY", -1))
    }

    private fun FlashlightActivity.bannerShown(): Boolean {
        // Counts as shown only when the frame is visible and holds exactly one child, and that
        // child is an AdView.
        val banner = findViewById<FrameLayout>(R.id.fl_banner)
        return banner.visibility == View.VISIBLE && banner.childCount == 1 && banner.getChildAt(0) is AdView
    }

    @Test
    @Config(qualifiers = "de-rDE")
    fun inTheEeaTheConsentDialogSavesTheChoice() {
        ShadowPausedAsyncTask.overrideExecutor { } // offline: the online region check never answers
        // In the EEA no banner is shown before consent; agreeing to personalised ads saves
        // PERSONAL_CONSENT, and the banner then appears.
        val activity = launchWithFlash()
        assertFalse(activity.bannerShown())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnAgreenPersonalized).performClick()
        assertEquals("PERSONAL_CONSENT", prefs.getString("KEY_CONSENT_FOR_PERSONALIZED_ADS", null))
        assertTrue(activity.bannerShown())
    }

    @Test
    fun outsideTheEeaTheUnpaidBannerShowsWithoutDialog() {
        // With the default locale no consent dialog appears, NOT_EEA is saved, and the banner
        // shows at once.
        val activity = launchWithFlash()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals("NOT_EEA", prefs.getString("KEY_CONSENT_FOR_PERSONALIZED_ADS", null))
        assertTrue(activity.bannerShown())
    }

    @Test
    fun aPurchaseHidesTheBanner() {
        // The no-ads product is purchased before launch, so the banner stays hidden and
        // KEY_IS_PREMIUM is saved as 1.
        BillingClient.setPurchases(Purchase("green_premium_no_ads"))
        val activity = launchWithFlash()
        assertFalse(activity.bannerShown())
        assertEquals(1, prefs.getInt("KEY_IS_PREMIUM", 0))
    }

    @Test
    fun rateDialogAfterSwitchingOffOnTheThirdLaunch() {
        // A counter of 2 makes this the third launch, so switching the light off brings up the
        // rate dialog; "no time for this" closes it and saves the choice.
        prefs.edit().putInt("KEY_VIEW_COUNTER", 2).apply()
        val activity = launchWithFlash()
        activity.click(R.id.on)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.noTimeForThis).performClick()
        assertFalse(dialog.isShowing)
        assertEquals("NO_TIME_FOR_THIS", prefs.getString("KEY_RATE2_CHOICE", null))
    }

    @Test
    fun eventsReachTheApplicationsTracker() {
        val activity = launchWithFlash()
        activity.click(R.id.rl_menuLayout)
        // The application is the Analytics class; its app tracker keeps each hit as a map, which
        // is searched for the menu click's category and action.
        val tracker = (activity.application as Analytics).getTracker(Analytics.TrackerName.APP_TRACKER)
        assertTrue(tracker.hits.any { it["category"] == "Menu feature" && it["action"] == "Menu clicked" })
    }

    /**
     * Runs the activity's strobe controller on a thread of its own until the light is the opposite
     * of what stop(keepLightOn, …) is to leave: lit for long before a stop that darkens it, dark for
     * long before a stop that keeps it lit.
     */
    private fun strobeBeforeStop(controller: StrobeController, source: LightSource, keepLightOn: Boolean) {
        controller.setLightSource(source)
        // Cleared before every start, so the same controller runs again in the second round after
        // stop.
        controller.stopped = false
        // With keepLightOn, the light is on for 5 ms and off for 60 s, so it is dark at stop time.
        // Without it, the light is on for 60 s and off for 5 ms, so it is lit at stop time.
        controller.onDurationMs = if (keepLightOn) 5 else 60_000
        controller.offDurationMs = if (keepLightOn) 60_000 else 5
        Thread(controller).start()
        // 300 ms of real time is long past the 5 ms phase and well inside the 60 s phase.
        Thread.sleep(300)
    }

    @Test
    fun strobeStopKeepsTheLedOnOrSwitchesItOff() {
        val controller = launchWithFlash().strobeController
        // Both rounds reuse one controller: with true, the torch is dark before stop and lit after
        // it; with false, it is lit before and dark after.
        for (keepLightOn in listOf(true, false)) {
            strobeBeforeStop(controller, LightSource.LED, keepLightOn)
            assertEquals(!keepLightOn, Device.torchOn())
            controller.stop(keepLightOn, false)
            assertEquals(keepLightOn, Device.torchOn())
        }
    }

    @Test
    fun strobeStopKeepsTheScreenLitOrLeavesItDarkAfterTheStepsStillQueued() {
        val activity = launchWithFlash()
        for (keepLightOn in listOf(true, false)) {
            strobeBeforeStop(activity.strobeController, LightSource.SCREEN, keepLightOn)
            activity.strobeController.stop(keepLightOn, false)
            // The screen steps are posted to the main looper, so idling runs the ones still
            // queued; neither those steps nor stop may leave the black overlay showing.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(keepLightOn, activity.shows(R.id.displayLight))
            assertFalse(activity.shows(R.id.displayLightBlack))
        }
    }
}
