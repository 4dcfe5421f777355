/*
 * A LengthFilter caps the text at CODE_LENGTH, so reaching that length is the whole completeness
 * test made by the watcher from setOnCompleteListener.
 */
package com.teldera.salescentre.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * 定长（6 位数字）验证码输入框：输满时回调 onComplete，否则回调 notComplete。
 */
public class VerificationCodeInput extends AppCompatEditText {

    private static final int CODE_LENGTH = 6;

    public interface Listener {
        void onComplete(String content);

        void notComplete();
    }

    public VerificationCodeInput(Context context) {
        this(context, null);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Pasting more than six digits keeps only as many as fit.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
    }

    public void setOnCompleteListener(final Listener listener) {
        // Adds a watcher on each call rather than replacing one, so two calls notify both
        // listeners.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // E.g. deleting one of six digits leaves 5 and calls notComplete.
                if (s.length() == CODE_LENGTH) {
                    listener.onComplete(s.toString());
                } else {
                    listener.notComplete();
                }
            }
        });
    }
}
