/*
 * StrobeController drives the LED unless SCREEN, and the screen unless LED.
 */
package com.elbevio.yikhgreduj;

/**
 * What FlashlightActivity lights: the camera's LED, the screen, or both.
 */
public enum LightSource {
    LED, SCREEN, SCREEN_AND_LED
}
