/*
 * Binds the failure text, the number input and the next button of OBUConnectActivity from a source
 * view, and routes debounced clicks on the button to onConnectClick. unbind() clears all three
 * fields and the listener and can run only once; a second call throws.
 */
package com.pelrimex.sdk.etc.obuactive.install;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;

public class OBUConnectActivity_ViewBinding implements Unbinder {
    private OBUConnectActivity target;

    /**
     * The next button, held so unbind() can detach its listener.
     */
    private View view2131689762;

    @UiThread
    public OBUConnectActivity_ViewBinding(OBUConnectActivity target) {
        // Searches the activity's decor view, so the activity's content must be set first.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public OBUConnectActivity_ViewBinding(final OBUConnectActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is missing or the view has the wrong type; the
        // quoted text names the field in that error.
        target.mConnectFailTxt = Utils.findRequiredViewAsType(source, R.id.connect_fail_txt, "field 'mConnectFailTxt'", TextView.class);
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.edit_laser_num, "field 'mEditText'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_next, "field 'mButton' and method 'onConnectClick'");
        target.mButton = Utils.castView(view, R.id.btn_next, "field 'mButton'", Button.class);
        view2131689762 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onConnectClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        OBUConnectActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mConnectFailTxt = null;
        target.mEditText = null;
        target.mButton = null;

        view2131689762.setOnClickListener(null);
        view2131689762 = null;
    }
}
