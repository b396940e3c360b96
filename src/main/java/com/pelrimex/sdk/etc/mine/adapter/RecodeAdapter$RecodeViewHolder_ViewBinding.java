/*
 * Fills a record row holder's five views, the item container and four text views, by id from the
 * row's view, and clears them on unbind. The adapter's holder constructor triggers this when it
 * binds. A missing id or wrong type throws during lookup. unbind may run only once.
 */
package com.pelrimex.sdk.etc.mine.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;

public class RecodeAdapter$RecodeViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as cleared.
   */
  private RecodeAdapter.RecodeViewHolder target;

  @UiThread
  public RecodeAdapter$RecodeViewHolder_ViewBinding(RecodeAdapter.RecodeViewHolder target,
      View source) {
    this.target = target;

    // Each lookup is required, so the row layout must contain all five ids.
    target.mItemLinearLayout = Utils.findRequiredViewAsType(source, R.id.linear_item_active_recode, "field 'mItemLinearLayout'", LinearLayout.class);
    target.mCarNumberTxt = Utils.findRequiredViewAsType(source, R.id.txt_item_recode_car_number, "field 'mCarNumberTxt'", TextView.class);
    target.mLaserNum = Utils.findRequiredViewAsType(source, R.id.txt_item_recode_laser_number, "field 'mLaserNum'", TextView.class);
    target.mRecodeTime = Utils.findRequiredViewAsType(source, R.id.txt_item_recode_time, "field 'mRecodeTime'", TextView.class);
    target.mStatus = Utils.findRequiredViewAsType(source, R.id.txt_item_recode_assess_status, "field 'mStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecodeAdapter.RecodeViewHolder target = this.target;
    // Called twice, unbind throws rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mItemLinearLayout = null;
    target.mCarNumberTxt = null;
    target.mLaserNum = null;
    target.mRecodeTime = null;
    target.mStatus = null;
  }
}
