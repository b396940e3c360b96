/*
 * Wires ActiveRecodeFragment's mXRefreshView and mRecyclerView to views found in the inflated
 * fragment layout, and clears both fields again on unbind. The constructor must run after
 * inflation. unbind works once only: it drops the target reference, so a second call throws.
 */
package com.pelrimex.sdk.etc.mine.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;
import com.pelrimex.sdk.etc.R;

/**
 * Binds ActiveRecodeFragment's refresh container and its record list in the inflated fragment
 * layout.
 */
public class ActiveRecodeFragment_ViewBinding implements Unbinder {
  private ActiveRecodeFragment target;

  @UiThread
  public ActiveRecodeFragment_ViewBinding(ActiveRecodeFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws instead of returning null when the id is missing or the view
    // has the wrong class, so both fields are non-null after construction.
    target.mXRefreshView = Utils.findRequiredViewAsType(source, R.id.refreshView, "field 'mXRefreshView'", XRefreshView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycleview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActiveRecodeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mXRefreshView = null;
    target.mRecyclerView = null;
  }
}
