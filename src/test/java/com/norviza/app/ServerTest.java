package com.norviza.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norviza.app.utils.Constants;
import com.norviza.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: a fresh stub server per test, with the app's server setting pointed at it; shared helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // The app reads its server base from this property, so changing it mid-test redirects
        // later requests.
        System.setProperty(Constants.SERVER_PROPERTY, server.origin());
        newLocationManager();
        // FileProvider keeps its roots in a static cache, but every test has its own data dir.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** LocationManager is a process singleton: each test's new Application needs its own. */
    static void newLocationManager() throws Exception {
        // A reflection write to the static field. init then builds a manager bound to this test's
        // Application.
        java.lang.reflect.Field manager = com.norviza.app.location.LocationManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
        com.norviza.app.location.LocationManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        // Cleared so that no later test reaches this server once it has stopped.
        System.clearProperty(Constants.SERVER_PROPERTY);
        server.stop();
    }

    /** Logs in through the launcher's form; returns the launcher, whose next started activity tells the outcome. */
    protected static LoginActivity submitLogin(String phone, String password) throws Exception {
        org.robolectric.shadows.ShadowToast.reset();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_edt)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password_edt)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        // Success finishes the login screen and failure toasts, so either one ends the wait.
        waitFor(() -> login.isFinishing() || org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        return login;
    }

    /** The seeded agent logged in from the launcher, with every permission granted: MainActivity. */
    protected static MainActivity loginToMain() throws Exception {
        LoginActivity login = submitLogin("13800000001", "123456");
        return startMain(shadowOf(login).getNextStartedActivity());
    }

    /** The controller of the MainActivity that startMain made last, to take it on to its end. */
    protected static ActivityController<MainActivity> mainController;

    /** MainActivity with every permission it asks for (AbsActivity.needPermissions) granted. */
    protected static MainActivity startMain(Intent intent) throws Exception {
        // Kept static so that a test can take the last MainActivity through pause, stop and
        // destroy.
        ActivityController<MainActivity> controller = mainController = Robolectric.buildActivity(MainActivity.class, intent);
        // Granted before setup, so that onCreate finds every permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(controller.get().needPermissions);
        MainActivity main = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper until the condition holds, as replies arrive from other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 s. The looper idles every 20 ms, so callbacks posted from network
        // threads run.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** As waitFor, with the clock running: Picasso hands its finished images over in timed batches. */
    protected static void waitForImages(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            // Moves the clock 50 ms per poll. A plain idle never advances time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    /** The pull gesture as it ends: the spinner shows and the layout calls its listener (its end is never drawn here). */
    protected static void pull(View swipeRefreshLayout) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) swipeRefreshLayout;
        // The layout keeps its listener private, so it is read by reflection.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Set first, as the gesture would, so the code that ends the refresh finds it running.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    protected static ShadowLocationManager locations() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /** GPS on, and the device's fix at latitude 31.23, longitude 121.47, taken now. */
    protected static void deviceFix() {
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        locations().simulateLocation(fix);
    }

    /** The bytes the stub server serves at that path. */
    protected byte[] served(String path) throws Exception {
        try (InputStream in = new URL(server.origin() + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads to the end, one byte at a time.
            for (int b; (b = in.read()) >= 0; ) out.write(b);
            return out.toByteArray();
        }
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(View textView) {
        return String.valueOf(((TextView) textView).getText());
    }

    /** The texts of the views with these ids under root (an Activity, a Dialog or a View), space-separated. */
    protected static String text(Object root, int... ids) {
        // Activities and dialogs are searched from their decor view. Anything else must already be
        // a View.
        View v = root instanceof Activity ? ((Activity) root).getWindow().getDecorView()
                : root instanceof Dialog ? ((Dialog) root).getWindow().getDecorView() : (View) root;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            sb.append(i > 0 ? " " : "").append(text(v.findViewById(ids[i])));
        }
        return sb.toString();
    }

    /** The first RecyclerView in the view's tree. */
    protected static RecyclerView recycler(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = recycler(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    /** The texts of the list's rows as laid out on screen, one string per row. */
    protected static String[] rowTexts(RecyclerView list) {
        // A fixed 1080×4000 frame. Rows that don't fit in 4000 px are not laid out and are left
        // out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        String[] out = new String[list.getChildCount()];
        for (int i = 0; i < out.length; i++) {
            out[i] = allText(list.getChildAt(i)).trim();
        }
        return out;
    }

    private static String allText(View v) {
        if (v instanceof TextView) {
            // The trailing space separates the texts. rowTexts trims the last one.
            return ((TextView) v).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup adds nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(allText(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
