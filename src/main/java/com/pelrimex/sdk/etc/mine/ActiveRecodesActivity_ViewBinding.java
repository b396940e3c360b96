/*
 * Assigns ActiveRecodesActivity's tab layout and view pager fields from the view tree and sets
 * them to null on unbind. Both lookups are required, so a layout lacking either id fails at bind
 * time.
 */
package com.pelrimex.sdk.etc.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;

/**
 * Binds ActiveRecodesActivity's tab strip and the pager holding the record pages.
 */
public class ActiveRecodesActivity_ViewBinding implements Unbinder {
  private ActiveRecodesActivity target;

  @UiThread
  public ActiveRecodesActivity_ViewBinding(ActiveRecodesActivity target) {
    // Searches from the decor view when no root is passed.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActiveRecodesActivity_ViewBinding(ActiveRecodesActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or belongs to another view type.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActiveRecodesActivity target = this.target;
    // unbind works only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
