package com.callevel.tourism.adapter;

import android.support.v4.a.h;
import android.support.v4.a.m;
import android.support.v4.a.q;

import java.util.List;

/**
 * Pager over a fixed list of fragments with one title per page.
 */
public class TabPagerAdapter extends q {

    private List<h> fragments;
    private String[] titles;

    public TabPagerAdapter(m fragmentManager, List<h> fragments, String[] titles) {
        super(fragmentManager);
        this.fragments = fragments;
        // titles must have at least fragments.size() entries, or getPageTitle throws
        // ArrayIndexOutOfBoundsException.
        this.titles = titles;
    }

    @Override
    public h a(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from fragments alone, not from titles.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
