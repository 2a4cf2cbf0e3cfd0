package com.norviza.app;

import android.app.Activity;
import android.location.Location;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The location manager on the device's fix, and the list's pull-down and push-up loading. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final List<AMapLocation> fixes = new ArrayList<>();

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
        android.location.LocationManager system = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        locate();
        assertTrue(fixes.isEmpty());

        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(31.23);
        location.setLongitude(121.47);
        shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(system).simulateLocation(location);
        locate();
        assertEquals(1, fixes.size());
        assertEquals(121.47, fixes.get(0).getLongitude(), 1e-6);
        assertEquals(31.23, fixes.get(0).getLatitude(), 1e-6);
        assertEquals(fixes.get(0), LocationManager.getSelf().getLoc());
    }

    private int refreshes;
    private int loads;

    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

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
        list(view).scrollBy(0, 100000);
        list(view).scrollBy(0, 100);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void scrolledToTheEndItAsksForMoreOnce() {
        PullLoadMoreRecyclerView view = showList();
        scrollToEnd(view);
        assertEquals(1, loads);
        assertTrue(view.isLoadMore());
        view.setPullLoadMoreCompleted();
        list(view).scrollBy(0, -300);
        scrollToEnd(view);
        assertEquals(2, loads);
    }

    @Test
    public void noLoadMoreWhileRefreshingOrWithPushOff() throws Exception {
        PullLoadMoreRecyclerView view = showList();
        java.lang.reflect.Field pull = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) pull.get(list(view).getParent())).onRefresh();
        assertEquals(1, refreshes);
        scrollToEnd(view);
        assertEquals(0, loads);

        view.setPullLoadMoreCompleted();
        view.setPushRefreshEnable(false);
        list(view).scrollBy(0, -300);
        scrollToEnd(view);
        assertEquals(0, loads);
    }
}
