/*
 * A static check with no state; the private constructor keeps the class from being instantiated.
 */
package com.elbevio.commons.extensions;

import android.content.Context;

/**
 * Purchase checks.
 */
public final class r_2 {
    private r_2() {
    }

    /**
     * Whether the user has bought the Pro version. Nothing in this program can prove a purchase
     * (it has no store or billing), so the answer is false.
     */
    public static boolean R(Context context) {
        return false;
    }
}
