/*
 * Shadows CameraManager to add the torch strength call and to make torch calls throw on request.
 * The last strength and the set of failing states are kept in the companion object, so they
 * outlive a test until clear resets them.
 */
package com.elbevio.yikhgreduj

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCameraManager

/**
 * Test-side camera shadow: the torch strength call that Robolectric lacks, and a torch that fails
 * while `failing` holds the state asked for.
 */
@Implements(CameraManager::class)
class LevelledCameraManager : ShadowCameraManager() {
    companion object {
        /**
         * The last strength passed to turnOnTorchWithStrengthLevel; setTorchMode leaves it
         * unchanged.
         */
        var level = 0
        var failing = setOf<Boolean>()

        /** Robolectric runs no resetter of a test's own shadow, so Device.addFlashCamera calls this. */
        fun clear() {
            level = 0
            failing = setOf()
        }
    }

    @Implementation
    protected fun turnOnTorchWithStrengthLevel(cameraId: String, torchStrength: Int) {
        // The strength call always switches the torch on, so it fails whenever true is in failing.
        if (true in failing) throw CameraAccessException(CameraAccessException.CAMERA_ERROR)
        level = torchStrength
        // Calls the base shadow rather than this class's override, so the failing check is not
        // applied a second time.
        super.setTorchMode(cameraId, true)
    }

    @Implementation
    override fun setTorchMode(cameraId: String, enabled: Boolean) {
        // For example, with failing = setOf(true), switching on throws while switching off still
        // works.
        if (enabled in failing) throw CameraAccessException(CameraAccessException.CAMERA_ERROR)
        super.setTorchMode(cameraId, enabled)
    }
}
