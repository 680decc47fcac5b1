/*
 * Tests the helper classes MyCameraImpl, FlashlightStateChecker and CameraFlash against the
 * LevelledCameraManager camera shadow. One listener records every torch report in reports, with
 * null standing for "torch unavailable", so tests check the latest report or count the failures.
 * flashesOver counts switch-ons while the main looper advances, so strobe rates are measured in
 * looper time. LevelledCameraManager.level and failing let tests check the torch strength and make
 * torch calls throw.
 */
package com.elbevio.yikhgreduj

import android.hardware.camera2.CameraManager
import android.os.Looper
import com.elbevio.yikhgreduj.helpers.CameraFlash
import com.elbevio.yikhgreduj.helpers.CameraTorchListener
import com.elbevio.yikhgreduj.helpers.FlashlightStateChecker
import com.elbevio.yikhgreduj.helpers.MyCameraImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LevelledCameraManager::class])
class HelpersTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use reads the shadow of the current main looper.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val reports = mutableListOf<Boolean?>() // null: torch unavailable
    private val listener = object : CameraTorchListener {
        override fun onTorchEnabled(enabled: Boolean) { reports += enabled }
        override fun onTorchUnavailable() { reports += null }
    }

    /** Counts the torch's switch-ons while the main looper runs for the given time. */
    private fun flashesOver(millis: Long): Int {
        var flashes = 0
        // The callback is registered only for the measuring window, so torch changes before or
        // after it are not counted.
        val counter = object : CameraManager.TorchCallback() {
            override fun onTorchModeChanged(cameraId: String, enabled: Boolean) { if (enabled) flashes++ }
        }
        Device.cameraManager.registerTorchCallback(counter, null)
        looper.idleFor(Duration.ofMillis(millis))
        Device.cameraManager.unregisterTorchCallback(counter)
        return flashes
    }

    @Test
    fun myCameraImplTogglesStrobesAndReleases() {
        Device.addFlashCamera()
        val camera = MyCameraImpl.newInstance(app, listener)
        camera.toggleFlashlight()
        looper.idle()
        assertTrue(Device.torchOn())
        assertEquals(true, reports.last())
        camera.startStrobe(10f)
        // 10 flashes a second over one second gives about 10; the range allows one flash either
        // way at the window's edges.
        assertTrue(flashesOver(1000) in 9..11)
        // Releasing switches the torch off, reports false and ends the strobe, so no more flashes
        // follow.
        camera.releaseCamera()
        looper.idle()
        assertFalse(Device.torchOn())
        assertEquals(false, reports.last())
        assertEquals(0, flashesOver(1000))
    }

    @Test
    fun myCameraImplSwitchedOffWhileStrobingStrobesAgainLater() {
        Device.addFlashCamera()
        val camera = MyCameraImpl.newInstance(app, listener)
        camera.toggleFlashlight()
        camera.startStrobe(10f)
        // Switching off during the strobe stops all flashes for a whole second; switching on and
        // strobing again flashes once more.
        camera.toggleFlashlight()
        assertEquals(0, flashesOver(1000))
        camera.toggleFlashlight()
        camera.startStrobe(10f)
        assertTrue(flashesOver(1000) > 5)
        camera.releaseCamera()
    }

    @Test
    fun stateCheckerReportsTorchChangesUntilStopped() {
        Device.addFlashCamera()
        val seen = mutableListOf<Boolean>()
        val checker = FlashlightStateChecker(app)
        // Only changes made while listening are reported: the switch-on is seen, and the
        // switch-off after stopListening is not.
        checker.startListening { seen += it }
        Device.cameraManager.setTorchMode(Device.CAMERA_ID, true)
        checker.stopListening()
        Device.cameraManager.setTorchMode(Device.CAMERA_ID, false)
        assertEquals(listOf(true), seen)
    }

    @Test
    fun stateCheckerWithoutAFlashCameraReportsOffAtOnce() {
        val seen = mutableListOf<Boolean>()
        // With no flash camera, the checker reports false once, as soon as listening starts.
        FlashlightStateChecker(app).startListening { seen += it }
        assertEquals(listOf(false), seen)
    }

    @Test
    fun cameraFlashMapsBrightnessOntoStrengthLevels() {
        Device.addFlashCamera(strengthLevels = 10)
        val flash = CameraFlash(app, listener)
        // On ten levels, 50 maps to level 5 and 100 to level 10; the call returns true when the
        // torch accepted it.
        assertTrue(flash.changeTorchBrightness(50))
        assertEquals(5, LevelledCameraManager.level)
        flash.changeTorchBrightness(100)
        assertEquals(10, LevelledCameraManager.level)
        flash.changeTorchBrightness(1, false) // 0 and 1 switch the torch plainly
        assertFalse(Device.torchOn())
        flash.enableFlashlightWithOptimalBrightness() // nothing saved: full strength
        assertEquals(10, LevelledCameraManager.level)
    }

    @Test
    fun cameraFlashReleasesItselfAfterAFailure() {
        Device.addFlashCamera(strengthLevels = 10)
        val flash = CameraFlash(app, listener)
        // The strength call also switches the torch on, so it throws; the call returns false and
        // the listener hears "unavailable".
        LevelledCameraManager.failing = setOf(true)
        assertFalse(flash.changeTorchBrightness(50))
        assertEquals(null, reports.last())
        LevelledCameraManager.failing = setOf()
        // Failures are cleared again, yet toggling still returns false and leaves the torch dark,
        // because the flash released itself after the failure.
        assertFalse(flash.toggleFlashlight(true))
        assertFalse(Device.torchOn())
    }

    @Test
    fun cameraFlashStrobeEndsWhenTheTorchFails() {
        Device.addFlashCamera()
        val flash = CameraFlash(app, listener)
        LevelledCameraManager.failing = setOf(true)
        // Every switch-on throws, yet over a full second only one "unavailable" report arrives, so
        // the strobe ends at the first failure.
        flash.startStrobe(100)
        looper.idleFor(Duration.ofMillis(1000))
        assertEquals(1, reports.count { it == null })
    }
}
