/*
 * Header row for pull-to-refresh: a centred progress bar and a hint text driven through the
 * refresh library's header callback states. The constructor inflates the layout into this view,
 * finds both children and starts in the normal state. Only the refreshing state shows the spinner.
 */
package com.pelrimex.sdk.etc.view.smileyloadingview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andview.refreshview.callback.IHeaderCallBack;
import com.pelrimex.sdk.etc.R;

/**
 * 列表顶部的下拉刷新提示
 */
public class SmileyHeaderView extends LinearLayout implements IHeaderCallBack {

    private ProgressBar mProgressBar;
    private TextView mHintTextView;

    public SmileyHeaderView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Converts 12dp to pixels, rounded to the nearest pixel: density 2.0 gives 24 + 0.5, which
        // is cast down to 24px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density + 0.5f);
        setPadding(0, padding, 0, padding);
        LayoutInflater.from(context).inflate(R.layout.module_etc_layout_smiley_header, this, true);
        mProgressBar = findViewById(R.id.smiley_header_progressbar);
        mHintTextView = findViewById(R.id.smiley_header_hint);
        // Sets the initial hint, so both fields must already be assigned before this call.
        onStateNormal();
    }

    @Override
    public void onStateNormal() {
        mProgressBar.setVisibility(View.GONE);
        mHintTextView.setText("下拉刷新");
    }

    @Override
    public void onStateReady() {
        mProgressBar.setVisibility(View.GONE);
        mHintTextView.setText("松开刷新");
    }

    @Override
    public void onStateRefreshing() {
        mProgressBar.setVisibility(View.VISIBLE);
        mHintTextView.setText("正在刷新...");
    }

    @Override
    public void onStateFinish() {
        mProgressBar.setVisibility(View.GONE);
        mHintTextView.setText("刷新完成");
    }
}
