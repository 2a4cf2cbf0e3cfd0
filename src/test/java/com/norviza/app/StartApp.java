/*
 * Resolves the app's launch intent from the package manager, builds and sets up that activity with
 * Robolectric, drains the main looper, then prints every visible text or hint in its window,
 * walking the view tree depth-first with each parent before its children.
 */
package com.norviza.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): starts the stub server, points the server setting at it, launches the
 * manifest's launcher activity under Robolectric and prints the texts its first screen shows.
 */
public class StartApp extends ServerTest {
    @Test
    public void start() throws Exception {
        // This intent is null when the manifest declares no launcher activity, and the next line
        // would then throw NullPointerException.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs messages that setup posted to the main thread, so the printed texts include what
        // those callbacks set.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("== " + launcher.getSimpleName() + " (server " + server.origin() + ")");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An INVISIBLE or GONE view ends the walk for its whole subtree, even where a child is
        // itself visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint; a TextView with neither prints nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
