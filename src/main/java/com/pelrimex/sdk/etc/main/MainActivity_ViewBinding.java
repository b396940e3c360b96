/*
 * Implements ButterKnife's Unbinder for MainActivity. The constructor looks up the required views
 * and assigns them to the activity's fields, and unbind clears them again. unbind may run only
 * once.
 */
package com.pelrimex.sdk.etc.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;

/**
 * Binds MainActivity's grid and the top "mine" icon, whose click runs onMineClick.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View imgTopMineView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Without an explicit root, views are searched from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.module_etc_main_recycleview, "field 'mRecyclerView'", RecyclerView.class);
    // findRequiredView throws if the id is missing. The raw view is kept so that unbind can remove
    // its listener.
    view = Utils.findRequiredView(source, R.id.img_top_mine, "field 'mTopMineImg' and method 'onMineClick'");
    target.mTopMineImg = Utils.castView(view, R.id.img_top_mine, "field 'mTopMineImg'", ImageView.class);
    imgTopMineView = view;
    // DebouncingOnClickListener drops clicks that come in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMineClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mTopMineImg = null;

    imgTopMineView.setOnClickListener(null);
    imgTopMineView = null;
  }
}
