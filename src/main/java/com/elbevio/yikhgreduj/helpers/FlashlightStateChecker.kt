/*
 * Reports on/off changes of the first flash-equipped camera's torch to one lambda, through a
 * CameraManager torch callback delivered on the main looper. The camera is chosen once at
 * construction. If none is found or the lookup throws, startListening reports false at once and
 * registers nothing. A new startListening replaces the earlier listener, and stopListening
 * unregisters and drops both callback and listener.
 */
package com.elbevio.yikhgreduj.helpers

import logging.LogHelper

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import android.util.Log

class FlashlightStateChecker(context: Context) {
    private val TAG = "FlashlightStateChecker"
    private val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    private var cameraId: String? = null
    private var callback: CameraManager.TorchCallback? = null
    private var listener: ((Boolean) -> Unit)? = null
    private var isListening = false

    init {
        try {
            // Here one camera whose characteristics throw ends the whole search, leaving cameraId
            // null.
            cameraId =
                cameraManager.cameraIdList.find {
                    cameraManager.getCameraCharacteristics(it)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
                }
        } catch (e: Exception) {
            LogHelper.log("Failed to initialize: ", e.message, TAG)
        }
    }

    fun startListening(stateListener: (Boolean) -> Unit) {
        if (cameraId == null) {
            Log.e(TAG, "No camera with flash found")
            stateListener(false)
            return
        }

        // A second start unregisters the first callback, so only the newest listener receives
        // events.
        if (isListening) {
            Log.w(TAG, "Already listening, stopping previous listener")
            stopListening()
        }

        this.listener = stateListener
        callback =
            object : CameraManager.TorchCallback() {
                override fun onTorchModeChanged(
                    cameraId: String,
                    enabled: Boolean,
                ) {
                    // Only events for the chosen camera are passed on; an unavailable torch is
                    // reported as off.
                    if (cameraId == this@FlashlightStateChecker.cameraId) {
                        this@FlashlightStateChecker.listener?.invoke(enabled)
                    }
                }

                override fun onTorchModeUnavailable(cameraId: String) {
                    if (cameraId == this@FlashlightStateChecker.cameraId) {
                        Log.w(TAG, "Torch unavailable")
                        this@FlashlightStateChecker.listener?.invoke(false)
                    }
                }
            }

        try {
            cameraManager.registerTorchCallback(callback!!, Handler(Looper.getMainLooper()))
            isListening = true
        } catch (e: Exception) {
            LogHelper.log("Failed to register callback: ", e.message, TAG)
            isListening = false
            // On registration failure the caller still gets a single false.
            stateListener(false)
        }
    }

    fun stopListening() {
        if (isListening && callback != null) {
            try {
                cameraManager.unregisterTorchCallback(callback!!)
            } catch (e: Exception) {
                LogHelper.log("Failed to unregister callback: ", e.message, TAG)
            }
            isListening = false
        }
        // Cleared even when not listening, so the instance keeps no reference to an old lambda.
        callback = null
        listener = null
    }

    fun isListening(): Boolean = isListening

    fun getCurrentState(): Boolean = false
}
