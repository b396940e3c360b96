/*
 * Supplies a fixed list of record fragments to a ViewPager and labels each page by position from a
 * fixed title array.
 */
package com.pelrimex.sdk.etc.mine.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelrimex.sdk.etc.mine.fragment.ActiveRecodeFragment;

import java.util.List;

/**
 * 激活记录的四个分页：全部、待审核、已审核、已激活（与ActiveRecodesActivity添加的顺序一致）
 */
public class ActiveRecodeViewPagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"全部", "待审核", "已审核", "已激活"};

    private List<ActiveRecodeFragment> mFragmentList;

    public ActiveRecodeViewPagerAdapter(FragmentManager fm, List<ActiveRecodeFragment> fragmentList) {
        super(fm);
        this.mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt instance at that position rather than creating a new one.
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are looked up by the same index, so with a list longer than four, asking for the
        // fifth title throws ArrayIndexOutOfBoundsException.
        return TITLES[position];
    }
}
