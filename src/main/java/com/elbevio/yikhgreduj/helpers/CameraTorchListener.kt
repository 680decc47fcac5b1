/*
 * One callback carries the torch's new state, the other that the torch cannot be used.
 */
package com.elbevio.yikhgreduj.helpers

/**
 * Receives the torch reports of CameraFlash and MyCameraImpl.
 */
interface CameraTorchListener {
    fun onTorchEnabled(enabled: Boolean)

    fun onTorchUnavailable()
}
