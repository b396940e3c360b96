/*
 * Shows four kinds of activation records in tabs, one ActiveRecodeFragment per kind, paged by a
 * ViewPager that the TabLayout is linked to. onCreate reads the "TAG" extra from the launching
 * intent before initView builds the pages, so the tab matching that tag is opened first. Each
 * creation also stores the activity in the static mInstance field.
 */
package com.pelrimex.sdk.etc.mine;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.pelrimex.sdk.common.arch.mvp.MvpPresenter;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.base.BaseActivity;
import com.pelrimex.sdk.etc.mine.adapter.ActiveRecodeViewPagerAdapter;
import com.pelrimex.sdk.etc.mine.fragment.ActiveRecodeFragment;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/module_etc/mine/active_recode")
public class ActiveRecodesActivity extends BaseActivity {

    @BindView(R.id.tablayout)
    TabLayout mTabLayout;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    /**
     * These keys both pick each fragment's kind and are the values accepted in the TAG extra; the
     * order in which initView adds the fragments fixes each key's tab index.
     */
    private static String ALL_RECODE = "all_recode";
    private static String NO_ASSESS_RECODE = "no_assess_recode";
    private static String ALREADY_ASSESS_RECODE = "allready_assess_recode";
    private static String ALREADY_ACTIVE_RECODE = "allready_active_recode";
    private List<ActiveRecodeFragment> mFragmentList = new ArrayList<>();
    private String mTag;
    public static ActiveRecodesActivity mInstance;

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_etc_activity_active_recodes);
        setDefaultTitle(R.string.module_etc_active_recode_title);
        // Overwritten on every creation and not cleared anywhere in this class.
        mInstance = this;
        setBack();
        // Null when the extra is absent; selectedTab then leaves the pager on its first page.
        mTag = getIntent().getStringExtra("TAG");
        initView();
    }

    private void initView() {
        ActiveRecodeFragment allRecodeFragment = ActiveRecodeFragment.getInstance(ALL_RECODE);
        mFragmentList.add(allRecodeFragment);
        ActiveRecodeFragment noAssessFragment = ActiveRecodeFragment.getInstance(NO_ASSESS_RECODE);
        mFragmentList.add(noAssessFragment);
        ActiveRecodeFragment alreadyAssessFragment = ActiveRecodeFragment.getInstance(ALREADY_ASSESS_RECODE);
        mFragmentList.add(alreadyAssessFragment);
        ActiveRecodeFragment alreadyActiveFragment = ActiveRecodeFragment.getInstance(ALREADY_ACTIVE_RECODE);
        mFragmentList.add(alreadyActiveFragment);
        ActiveRecodeViewPagerAdapter activeRecodeViewPagerAdapter = new ActiveRecodeViewPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(activeRecodeViewPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Runs after setAdapter, since the pager needs its pages before a current item can be
        // chosen.
        selectedTab(mTag);
    }

    private void selectedTab(String tag) {
        // Indexes follow the order fragments were added: "no_assess_recode" selects index 1, the
        // second tab. A null or unknown tag changes nothing, and calling equals on the constant
        // keeps a null tag from throwing.
        if (ALL_RECODE.equals(tag)) {
            mViewPager.setCurrentItem(0);
        } else if (NO_ASSESS_RECODE.equals(tag)) {
            mViewPager.setCurrentItem(1);
        } else if (ALREADY_ASSESS_RECODE.equals(tag)) {
            mViewPager.setCurrentItem(2);
        } else if (ALREADY_ACTIVE_RECODE.equals(tag)) {
            mViewPager.setCurrentItem(3);
        }
    }
}
