/*
 * Feedback form with a contact field and a suggestion field. A submit label in the title bar only
 * shows a not-supported toast, so nothing is sent. A text watcher on the suggestion field keeps a
 * character counter in the form "n/300" up to date.
 */
package com.pelrimex.sdk.etc.mine;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.pelrimex.sdk.common.arch.mvp.MvpPresenter;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.base.BaseActivity;

/**
 * 意见反馈
 */
@Route(path = "/module_etc/mine/suggestion")
public class SuggestionActivity extends BaseActivity {

    @BindView(R.id.editText_phone_email)
    EditText mEmailEditTxt;
    @BindView(R.id.editText_suggestion)
    EditText mSuggesstionEditTxt;
    @BindView(R.id.txt_word_count)
    TextView mWordCountTxt;


    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_etc_activity_suggestion);
        setDefaultTitle(R.string.module_etc_suggestion_title);
        // Right-hand title text, drawn in the given hex colour.
        setRightTilte(R.string.module_etc_suggestion_submit, "#3dcc76");
        setBack();


        mSuggesstionEditTxt.addTextChangedListener(mTextWatcher);

        // The submit action only shows a notice, and the entered text is never read.
        getRightTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToast("暂不支持该功能！");
            }
        });
    }


    /**
     * Reacts to every edit of the suggestion field; only the counter and the limit toast depend on
     * it.
     */
    public TextWatcher mTextWatcher = new TextWatcher() {

        private CharSequence text;

        // Keeps the sequence passed before the change; afterTextChanged measures this stored
        // reference, not its own argument.
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            text = s;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // For example, 42 characters shows "42/300".
            mWordCountTxt.setText(text.length() + "/300");
            // The toast fires only when the length is exactly 300, not above it.
            if(text.length() == 300){
                showToast("已达最大字数限制！");
            }
        }
    };
}
