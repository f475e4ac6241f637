/*
 * Hands a fixed list of fragments to a ViewPager and the matching titles to its tab strip, pairing
 * the two lists by index.
 */
package com.welverex.majiabao.moments.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welverex.majiabao.base.BaseFragment;

import java.util.List;

/**
 * Pages for a tab strip: one fragment per title, the two lists in the same order.
 */
public class ExamplePagerAdapter extends FragmentPagerAdapter {

    private List<String> titles;
    private List<BaseFragment> fragments;

    /**
     * Keeps the caller's lists by reference, without copying, so later changes to them show
     * through here.
     */
    public ExamplePagerAdapter(List<String> titles, List<BaseFragment> fragments, FragmentManager fm) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the fragment list alone, so the title list needs at least as
        // many entries or getPageTitle fails on the extra pages.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
