/*
 * A VideoView that, once both video dimensions are set, measures to the largest box with the
 * video's aspect ratio that fits the space offered. Until then it measures like a plain VideoView.
 * Each setter requests a new layout.
 */
package com.pelrimex.sdk.etc.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that measures itself from the video size set by the player screens, so the video
 * fills the view in its own proportions.
 */
public class VideoPlayView extends VideoView {

    private int mVideoWidth;
    private int mVideoHeight;

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoWidth(int width) {
        mVideoWidth = width;
        requestLayout();
    }

    public void setVideoHeight(int height) {
        mVideoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mVideoWidth <= 0 || mVideoHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // getDefaultSize takes the offered size for EXACTLY and AT_MOST specs, and the video size
        // when the spec is unspecified.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        // 按视频宽高比缩放到可用区域内
        if (mVideoWidth * height > width * mVideoHeight) {
            height = width * mVideoHeight / mVideoWidth;
        } else if (mVideoWidth * height < width * mVideoHeight) {
            width = height * mVideoWidth / mVideoHeight;
        }
        setMeasuredDimension(width, height);
    }
}
