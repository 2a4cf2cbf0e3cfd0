package com.norviza.app.status_bar_set;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Transparent status bar with the content kept below it.
 */
public class StatusBarUtil {

    /**
     * Lets the root view (or, before setContentView, the content frame) leave room for the system
     * bars.
     */
    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // After setContentView this is the layout's root; before it, the empty content frame
        // itself.
        View root = content.getChildCount() > 0 ? content.getChildAt(0) : content;
        root.setFitsSystemWindows(fitSystemWindows);
    }

    /** Draws the app behind a transparent status bar (translucent bar on KitKat). */
    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A translucent-status flag would override setStatusBarColor, so it is cleared first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Content is laid out under the status bar; LAYOUT_STABLE keeps the insets fixed when
            // bars hide.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Needed for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat has no status bar color, so a translucent bar is the closest match.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
