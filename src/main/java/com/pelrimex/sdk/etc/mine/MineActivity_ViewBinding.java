/*
 * Connects MineActivity's bound fields and click handlers to the views of a layout. The
 * constructor finds each required view in the source view, casts it into the matching field, and
 * for click targets attaches a debouncing listener that calls the matching handler method. Each
 * click-target view is also kept in a field of this class, so unbind can detach its listener
 * later. unbind clears the activity's fields and those listeners, and it may run only once.
 */
package com.pelrimex.sdk.etc.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.view.CircleImageView;

public class MineActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses it to detect a second unbind call.
   */
  private MineActivity target;

  /**
   * Each of these fields keeps one view that got a click listener, so unbind can remove that
   * listener and drop the reference.
   */
  private View view2131689741;

  private View view2131689742;

  private View view2131689758;

  private View view2131689747;

  private View view2131689748;

  private View view2131689750;

  private View view2131689751;

  private View view2131689752;

  private View view2131689753;

  private View view2131689754;

  private View view2131689755;

  private View view2131689756;

  @UiThread
  public MineActivity_ViewBinding(MineActivity target) {
    // Binds against the activity's window decor view, so the content view must already be set when
    // this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MineActivity_ViewBinding(final MineActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field in the error that is raised when the id is missing
    // from the layout or has the wrong view type.
    target.mVersionTxt = Utils.findRequiredViewAsType(source, R.id.txt_mine_version, "field 'mVersionTxt'", TextView.class);
    target.mUesrIconCircleImage = Utils.findRequiredViewAsType(source, R.id.image_user, "field 'mUesrIconCircleImage'", CircleImageView.class);
    target.mUserNickTxt = Utils.findRequiredViewAsType(source, R.id.txt_mine_nick, "field 'mUserNickTxt'", TextView.class);
    target.mUserPhoneTxt = Utils.findRequiredViewAsType(source, R.id.txt_mine_phone, "field 'mUserPhoneTxt'", TextView.class);
    // Views that are both a field and a click target are found once, cast into the field, and then
    // reused for the listener.
    view = Utils.findRequiredView(source, R.id.imagebtn_mine_back, "field 'mMineBackImageBtn' and method 'onBackClick'");
    target.mMineBackImageBtn = Utils.castView(view, R.id.imagebtn_mine_back, "field 'mMineBackImageBtn'", ImageButton.class);
    view2131689741 = view;
    // The debouncing listener merges clicks that come in quick succession into one call of the
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.linear_mine_user_info, "field 'mUserInfo' and method 'onGoUserInfoClick'");
    target.mUserInfo = Utils.castView(view, R.id.linear_mine_user_info, "field 'mUserInfo'", LinearLayout.class);
    view2131689742 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoUserInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_out_login, "field 'mOutLoginTxt' and method 'onOutLogin'");
    target.mOutLoginTxt = Utils.castView(view, R.id.txt_out_login, "field 'mOutLoginTxt'", TextView.class);
    view2131689758 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOutLogin();
      }
    });
    // The unread marker has no click handler, so it needs only a typed lookup and no kept view.
    target.mUnreadImageView = Utils.findRequiredViewAsType(source, R.id.image_unread, "field 'mUnreadImageView'", ImageView.class);
    // The menu entries from here on have click handlers but no field in the activity, so only the
    // view for the listener is kept.
    view = Utils.findRequiredView(source, R.id.txt_mine_no_assess, "method 'onNoAssessClick'");
    view2131689747 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoAssessClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_mine_already_assess, "method 'onAlreadyAssessClick'");
    view2131689748 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlreadyAssessClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_mine_already_active, "method 'onAlreadyActiveClick'");
    view2131689750 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlreadyActiveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_mine_active_notes, "method 'onActiveNotesClick'");
    view2131689751 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActiveNotesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_mine_change_passward, "method 'onChangePasswardClick'");
    view2131689752 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangePasswardClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_mine_help, "method 'onHelpClick'");
    view2131689753 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_mine_ideas, "method 'onIdeasClick'");
    view2131689754 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIdeasClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_mine_about, "method 'onAboutClick'");
    view2131689755 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_mine_error_report, "method 'onErrorReportClick'");
    view2131689756 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onErrorReportClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MineActivity target = this.target;
    // A second unbind fails here because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's view fields are nulled so the activity no longer holds its views after
    // unbinding.
    target.mVersionTxt = null;
    target.mUesrIconCircleImage = null;
    target.mUserNickTxt = null;
    target.mUserPhoneTxt = null;
    target.mMineBackImageBtn = null;
    target.mUserInfo = null;
    target.mOutLoginTxt = null;
    target.mUnreadImageView = null;

    // Removing each listener drops the anonymous listener that captured the activity, and nulling
    // the field drops this object's hold on the view.
    view2131689741.setOnClickListener(null);
    view2131689741 = null;
    view2131689742.setOnClickListener(null);
    view2131689742 = null;
    view2131689758.setOnClickListener(null);
    view2131689758 = null;
    view2131689747.setOnClickListener(null);
    view2131689747 = null;
    view2131689748.setOnClickListener(null);
    view2131689748 = null;
    view2131689750.setOnClickListener(null);
    view2131689750 = null;
    view2131689751.setOnClickListener(null);
    view2131689751 = null;
    view2131689752.setOnClickListener(null);
    view2131689752 = null;
    view2131689753.setOnClickListener(null);
    view2131689753 = null;
    view2131689754.setOnClickListener(null);
    view2131689754 = null;
    view2131689755.setOnClickListener(null);
    view2131689755 = null;
    view2131689756.setOnClickListener(null);
    view2131689756 = null;
  }
}
