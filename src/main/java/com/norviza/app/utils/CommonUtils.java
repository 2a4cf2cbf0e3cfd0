/*
 * Reads the screen width in pixels from the context's display metrics.
 */
package com.norviza.app.utils;

import android.content.Context;

public class CommonUtils {
    /** Screen width in pixels. */
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
