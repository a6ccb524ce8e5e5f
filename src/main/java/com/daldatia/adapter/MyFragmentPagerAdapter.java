/*
 * Pairs tab titles with fragments by index. addTitlesAndFragments appends to both lists and then
 * refreshes the pager, so the two lists must be passed in matching order and, ideally, with equal
 * lengths.
 */
package com.daldatia.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播页标签页适配器：标题与页面一一对应
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<String> mTitles = new ArrayList<>();
    private List<Fragment> mFragments = new ArrayList<>();

    public MyFragmentPagerAdapter(FragmentManager fm) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches RESUMED, and
        // the other pages stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addTitlesAndFragments(List<String> titles, List<Fragment> fragments) {
        mTitles.addAll(titles);
        mFragments.addAll(fragments);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A fragment beyond the last title gets a null title instead of an index error.
        return position < mTitles.size() ? mTitles.get(position) : null;
    }
}
