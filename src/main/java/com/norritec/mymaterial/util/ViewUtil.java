/*
 * Static view helpers: a one-frame delay constant, ID generation delegated to View.generateViewId,
 * a state-array lookup and background setting.
 */
package com.norritec.mymaterial.util;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtil {

    // one frame at 60 Hz, in milliseconds
    public static final long FRAME_DURATION = 1000 / 60;

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * A linear scan of the array; a null array counts as not holding the state.
     */
    public static boolean hasState(int[] states, int state) {
        if (states == null) {
            return false;
        }
        for (int s: states) {
            if (s == state) {
                return true;
            }
        }
        return false;
    }

    public static void setBackground(View v, Drawable d) {
        v.setBackground(d);
    }
}
