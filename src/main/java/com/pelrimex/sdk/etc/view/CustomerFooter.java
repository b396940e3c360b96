/*
 * Footer row for a pull-to-load list: a centred progress bar and a hint text that the refresh
 * library switches through its footer callback states. The constructor inflates the layout into
 * this view, looks up both children and starts in the normal state. Each state method then sets
 * the spinner's visibility and the hint, and the spinner shows only while loading.
 */
package com.pelrimex.sdk.etc.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andview.refreshview.callback.IFooterCallBack;
import com.pelrimex.sdk.etc.R;

/**
 * 列表底部的加载更多提示
 */
public class CustomerFooter extends LinearLayout implements IFooterCallBack {

    private ProgressBar mProgressBar;
    private TextView mHintTextView;

    public CustomerFooter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Converts 12dp to pixels, rounded to the nearest pixel: density 2.625 gives 31.5 + 0.5,
        // which is cast to 32px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density + 0.5f);
        setPadding(0, padding, 0, padding);
        LayoutInflater.from(context).inflate(R.layout.module_etc_layout_customer_footer, this, true);
        mProgressBar = findViewById(R.id.customer_footer_progressbar);
        mHintTextView = findViewById(R.id.customer_footer_hint);
        onStateNormal();
    }

    @Override
    public void onStateNormal() {
        mProgressBar.setVisibility(View.GONE);
        mHintTextView.setText("上拉加载更多");
    }

    @Override
    public void onStateReady() {
        mProgressBar.setVisibility(View.GONE);
        mHintTextView.setText("松开加载更多");
    }

    @Override
    public void onStateRefreshing() {
        mProgressBar.setVisibility(View.VISIBLE);
        mHintTextView.setText("正在加载...");
    }

    @Override
    public void onStateFinish() {
        mProgressBar.setVisibility(View.GONE);
        mHintTextView.setText("加载完成");
    }
}
