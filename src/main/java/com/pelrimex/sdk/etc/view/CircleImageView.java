/*
 * Draws an ImageView clipped to the largest circle inside its padding. onSizeChanged rebuilds the
 * shared clip path on every resize and onDraw clips to it, so nothing shows until a size has been
 * set.
 */
package com.pelrimex.sdk.etc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：内容按控件内切圆裁剪
 */
public class CircleImageView extends ImageView {

    private final Path mClipPath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mClipPath.reset();
        float contentWidth = w - getPaddingLeft() - getPaddingRight();
        float contentHeight = h - getPaddingTop() - getPaddingBottom();
        // For example, 200x100 with 10px padding on every side gives 180x80 of content, radius 40
        // and centre (100, 50).
        float radius = Math.min(contentWidth, contentHeight) / 2f;
        mClipPath.addCircle(getPaddingLeft() + contentWidth / 2f, getPaddingTop() + contentHeight / 2f, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        // Restoring to the saved count drops the clip, so whatever draws after this view is not
        // clipped.
        canvas.restoreToCount(saveCount);
    }
}
