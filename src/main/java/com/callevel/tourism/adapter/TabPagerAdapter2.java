package com.callevel.tourism.adapter;

import android.support.v4.a.h;
import android.support.v4.a.m;
import android.support.v4.a.q;

import java.util.List;

/**
 * 适配器 管理fragment
 */
public class TabPagerAdapter2 extends q {
	private List<h> fragments;
	private  String[] titles;

	public TabPagerAdapter2(m fm, List<h> fragments,String[] titles) {
		super(fm);
		this.fragments = fragments;
		this.titles=titles;
	}

	@Override
	public h a(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

}
