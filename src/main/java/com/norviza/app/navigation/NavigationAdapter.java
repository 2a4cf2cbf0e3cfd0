/*
 * Feeds a ViewPager from a caller-owned list of fragments: getItem returns list.get(position), and
 * getCount returns the list size. As a FragmentStatePagerAdapter, it removes fragments that move
 * out of range, saving their state, and calls getItem again when they come back.
 */
package com.norviza.app.navigation;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * 导航条适配器
 */
public class NavigationAdapter extends FragmentStatePagerAdapter {
    /**
     * Kept by reference, not copied. getCount treats a null list as zero pages.
     */
    private List<Fragment> list;

    public NavigationAdapter(FragmentManager manager, List<Fragment> list) {
        super(manager);
        this.list = list;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        if(list != null)
            return list.size();
        else
            return 0;
    }
}
