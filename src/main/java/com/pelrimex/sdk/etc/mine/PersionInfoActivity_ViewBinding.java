/*
 * Fills the personal-info activity's three fields with the text and image views found by id in a
 * view tree, and nulls them again on unbind. The one-argument constructor searches the window's
 * decor view. A missing id or wrong view type makes the required lookup throw. unbind works once
 * only.
 */
package com.pelrimex.sdk.etc.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;

public class PersionInfoActivity_ViewBinding implements Unbinder {
  private PersionInfoActivity target;

  @UiThread
  public PersionInfoActivity_ViewBinding(PersionInfoActivity target) {
    // The decor view is the root of the whole window, so every id in the content layout can be
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersionInfoActivity_ViewBinding(PersionInfoActivity target, View source) {
    this.target = target;

    target.mPhoneTextView = Utils.findRequiredViewAsType(source, R.id.text_phone, "field 'mPhoneTextView'", TextView.class);
    target.mNickTextView = Utils.findRequiredViewAsType(source, R.id.text_nick, "field 'mNickTextView'", TextView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image_icon, "field 'mImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PersionInfoActivity target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhoneTextView = null;
    target.mNickTextView = null;
    target.mImageView = null;
  }
}
