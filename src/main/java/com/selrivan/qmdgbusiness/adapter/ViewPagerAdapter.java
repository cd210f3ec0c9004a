/*
 * Serves a pager with fragments and their titles from two lists that the caller hands in; the
 * lists are kept by reference, not copied. The page count comes from fragments alone, and the
 * pager looks up both lists by the same index.
 */
package com.selrivan.qmdgbusiness.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of fragments with a title each. titles and fragments are parallel lists.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<String> titles;
    private final ArrayList<Fragment> fragments;

    public ViewPagerAdapter(FragmentManager fm, ArrayList<String> titles,
                            ArrayList<Fragment> fragments) {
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
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Uses the same position as getItem, so a titles list shorter than fragments throws
        // IndexOutOfBoundsException for the extra pages.
        return titles.get(position);
    }
}
