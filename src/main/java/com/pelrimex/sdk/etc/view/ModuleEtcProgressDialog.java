/*
 * A modal spinner dialog with an optional message. The main constructor builds the window, fills
 * in the text and sets the cancel behaviour; the shorter one passes a null message, so the
 * layout's own text stays.
 */
package com.pelrimex.sdk.etc.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.pelrimex.sdk.etc.R;

/**
 * 加载中对话框：转圈 + 提示文字
 */
public class ModuleEtcProgressDialog extends Dialog {

    /**
     * @param message        提示文字，为空时显示默认的“加载中”
     * @param cancelable     是否可按返回键取消
     * @param cancelListener 取消时的回调，可为null
     */
    public ModuleEtcProgressDialog(Context context, String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context);
        // This must come before setContentView, because requesting a window feature after content
        // has been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.module_etc_dialog_progress);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!TextUtils.isEmpty(message)) {
            ((TextView) findViewById(R.id.txt_progress_message)).setText(message);
        }
        setCancelable(cancelable);
        // Touches outside never cancel it, even when cancelable lets the back key do so.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(cancelListener);
    }

    public ModuleEtcProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        this(context, null, cancelable, cancelListener);
    }
}
