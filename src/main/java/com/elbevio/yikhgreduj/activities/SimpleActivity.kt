/*
 * The flag has no effect inside this class itself; it is a plain mutable property.
 */
package com.elbevio.yikhgreduj.activities

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's secondary screens. useDynamicTheme says whether a screen follows the system's
 * dynamic theme; the widget configuration screen turns it off, and no screen here turns it on.
 */
open class SimpleActivity : AppCompatActivity() {
    var useDynamicTheme = true
}
