/*
 * Fills SuggestionActivity's two edit fields and its word-count text from the view tree. unbind
 * sets all three back to null so the activity no longer holds the views. Every lookup is required,
 * so a missing id fails at bind time.
 */
package com.pelrimex.sdk.etc.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;

/**
 * Binds SuggestionActivity's two input fields and its word counter.
 */
public class SuggestionActivity_ViewBinding implements Unbinder {
  private SuggestionActivity target;

  @UiThread
  public SuggestionActivity_ViewBinding(SuggestionActivity target) {
    // With only the activity given, the decor view is the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SuggestionActivity_ViewBinding(SuggestionActivity target, View source) {
    this.target = target;

    // Each call throws if its id is missing or the view is not the expected type.
    target.mEmailEditTxt = Utils.findRequiredViewAsType(source, R.id.editText_phone_email, "field 'mEmailEditTxt'", EditText.class);
    target.mSuggesstionEditTxt = Utils.findRequiredViewAsType(source, R.id.editText_suggestion, "field 'mSuggesstionEditTxt'", EditText.class);
    target.mWordCountTxt = Utils.findRequiredViewAsType(source, R.id.txt_word_count, "field 'mWordCountTxt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SuggestionActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmailEditTxt = null;
    target.mSuggesstionEditTxt = null;
    target.mWordCountTxt = null;
  }
}
