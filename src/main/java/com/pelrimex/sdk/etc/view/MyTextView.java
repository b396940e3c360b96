/*
 * A TextView that shows text with every non-overlapping occurrence of a keyword coloured, built as
 * a SpannableString.
 */
package com.pelrimex.sdk.etc.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可将文字中的关键字标成指定颜色的TextView
 */
public class MyTextView extends TextView {

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 显示text，并把其中每一处key用color着色
     */
    public void setTextKeyword(String text, String key, int color) {
        SpannableString spannable = new SpannableString(text);
        // An empty key is skipped because indexOf of an empty string matches at the search start,
        // so end would never advance and the loop would not end.
        if (!TextUtils.isEmpty(key)) {
            int start = text.indexOf(key);
            while (start >= 0) {
                int end = start + key.length();
                spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after the match: "abcab" with "ab" colours [0,2) and [3,5),
                // and "aaa" with "aa" colours only [0,2).
                start = text.indexOf(key, end);
            }
        }
        setText(spannable);
    }
}
