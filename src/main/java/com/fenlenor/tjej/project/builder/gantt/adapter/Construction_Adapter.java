/*
 * Serves a caller-owned fragment list to a ViewPager. The list is kept by reference, so it must
 * still hold every position the pager may ask for.
 */
package com.fenlenor.tjej.project.builder.gantt.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages a fixed list of fragments, one page each, in list order.
 */
public class Construction_Adapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> pages;

    public Construction_Adapter(FragmentManager fm, ArrayList<Fragment> pages) {
        // With this behaviour only the visible page reaches the resumed state; the other pages
        // stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pages = pages;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
