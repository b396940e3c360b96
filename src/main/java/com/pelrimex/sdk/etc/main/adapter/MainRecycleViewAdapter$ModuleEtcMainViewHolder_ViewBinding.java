/*
 * Binds the two views of a main-menu item holder: the constructor looks up the label text and the
 * surrounding relative layout under the item view and stores them in the holder's fields, and
 * unbind clears them again. A binding can be unbound once only, because the target reference is
 * cleared before the fields are.
 */
package com.pelrimex.sdk.etc.main.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;

public class MainRecycleViewAdapter$ModuleEtcMainViewHolder_ViewBinding implements Unbinder {
  private MainRecycleViewAdapter.ModuleEtcMainViewHolder target;

  @UiThread
  public MainRecycleViewAdapter$ModuleEtcMainViewHolder_ViewBinding(
      MainRecycleViewAdapter.ModuleEtcMainViewHolder target, View source) {
    this.target = target;

    target.mNameTxt = Utils.findRequiredViewAsType(source, R.id.module_etc_item_main_txt, "field 'mNameTxt'", TextView.class);
    target.mItemRelativeLayout = Utils.findRequiredViewAsType(source, R.id.module_etc_item_main_relative, "field 'mItemRelativeLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainRecycleViewAdapter.ModuleEtcMainViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameTxt = null;
    target.mItemRelativeLayout = null;
  }
}
