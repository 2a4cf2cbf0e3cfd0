/*
 * Checks two pieces with Robolectric. The app's location manager, fed a device fix through
 * ServerTest's helpers, must deliver exactly one result per start and keep it. The pull-to-refresh
 * list must call onLoadMore once per arrival at the bottom, and never while refreshing or with
 * push loading off. Each test counts callbacks in instance fields, and each step drains the main
 * looper because results arrive as posted messages.
 */
package com.norviza.app;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.hm.library.pullloadmore.PullLoadMoreRecyclerView;
import com.norviza.app.location.LocationCallback;
import com.norviza.app.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.norviza.app.ServerTest.deviceFix;
import static com.norviza.app.ServerTest.pull;
import static com.norviza.app.ServerTest.recycler;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The location manager on the device's fix, and the list's pull-down and push-up loading. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Every delivered result, in order. JUnit builds a new test instance per method, so this list
     * starts empty in each test.
     */
    private final List<AMapLocation> fixes = new ArrayList<>();

    /**
     * Sets the collecting listener before starting, then idles the main looper so that a result
     * posted by the start is delivered before the caller asserts.
     */
    private void locate() {
        LocationManager.getSelf().setLocationListener(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation loc) {
                fixes.add(loc);
            }
        });
        LocationManager.getSelf().startLocation();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void locationDeliversTheDeviceFix() throws Exception {
        ServerTest.newLocationManager();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        ServerTest.locations().setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        locate();
        assertTrue(fixes.isEmpty());   // GPS on, no fix yet: it waits

        // Two device fixes are fed, but the assertions below require a single delivery, and it
        // must be the first fix.
        deviceFix();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        deviceFix();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, fixes.size());
        assertEquals(121.47, fixes.get(0).getLongitude(), 1e-6);
        assertEquals(31.23, fixes.get(0).getLatitude(), 1e-6);
        // The manager must also keep the delivered result and return it from getLoc.
        assertEquals(fixes.get(0), LocationManager.getSelf().getLoc());

        ServerTest.newLocationManager();   // started with no listener set: the fix is kept
        // No new fix is fed here, so the longitude checked below must come from the fix the device
        // already reported, read on this start.
        LocationManager.getSelf().startLocation();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(121.47, LocationManager.getSelf().getLoc().getLongitude(), 1e-6);
    }

    /**
     * Counts of onRefresh and onLoadMore calls, zero at the start of each test.
     */
    private int refreshes;
    private int loads;

    /**
     * Shows the list alone in a bare activity with both pull-down refresh and push-up loading on.
     * Its 40 rows of 100 pixels make it far taller than the window, so the end can only be reached
     * by scrolling.
     */
    private PullLoadMoreRecyclerView showList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullLoadMoreRecyclerView view = new PullLoadMoreRecyclerView(activity);
        view.setLinearLayout();
        view.setPullRefreshEnable(true);
        view.setPushRefreshEnable(true);
        view.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        view.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView text = new TextView(parent.getContext());
                text.setHeight(100);
                return new RecyclerView.ViewHolder(text) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 40;
            }
        });
        activity.setContentView(view);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return view;
    }

    private void scrollToEnd(PullLoadMoreRecyclerView view) {
        // The large scroll is clamped at the last row, and the second scroll is made while already
        // at the bottom; the tests expect only one onLoadMore from both.
        recycler(view).scrollBy(0, 100000);
        recycler(view).scrollBy(0, 100);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void scrolledToTheEndItAsksForMoreOnce() {
        PullLoadMoreRecyclerView view = showList();
        scrollToEnd(view);
        // Both scrolls reached the bottom, yet only one load was requested, because the load-more
        // state, asserted true below, holds back further requests.
        assertEquals(1, loads);
        assertTrue(view.isLoadMore());
        // The state must be cleared and the list moved off the bottom before reaching it again
        // counts as a new request.
        view.setPullLoadMoreCompleted();
        recycler(view).scrollBy(0, -300);
        scrollToEnd(view);
        assertEquals(2, loads);
    }

    @Test
    public void noLoadMoreWhileRefreshingOrWithPushOff() throws Exception {
        PullLoadMoreRecyclerView view = showList();
        // The pull is made on the list's parent view and must start exactly one refresh; while
        // that refresh runs, reaching the bottom must not load.
        pull((View) recycler(view).getParent());
        assertEquals(1, refreshes);
        scrollToEnd(view);
        assertEquals(0, loads);

        view.setPullLoadMoreCompleted();
        // After completion, turning push loading off must on its own keep the bottom from asking
        // for more.
        view.setPushRefreshEnable(false);
        recycler(view).scrollBy(0, -300);
        scrollToEnd(view);
        assertEquals(0, loads);
    }
}
