/*
 * config builds a new Config on every read, each over the same preferences file, so values are
 * never cached between reads.
 */
package com.elbevio.yikhgreduj.extensions

import android.content.Context
import com.elbevio.yikhgreduj.helpers.Config

val Context.config: Config get() = Config(this)

/**
 * Redraws the placed bright-display widgets. This program declares no bright-display widget, so
 * none is ever placed and there is nothing to redraw.
 */
fun Context.updateBrightDisplayWidget() {
}
