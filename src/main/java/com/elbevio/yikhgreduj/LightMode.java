/*
 * A plain enum of the two modes, with no fields or behaviour.
 */
package com.elbevio.yikhgreduj;

/**
 * A steady light, or a strobe run by StrobeController.
 */
public enum LightMode {
    FLASHLIGHT, STROBE
}
