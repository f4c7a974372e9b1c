/*
 * A numeric EditText capped at CODE_LENGTH characters by a length filter; a text watcher calls the
 * listener with the text whenever, after any change, its length is exactly CODE_LENGTH.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 验证码输入框
 * Takes the digits of an SMS code; once all of them are in, hands the code to the listener.
 */
public class VerifyEditText extends EditText {

    /** 验证码位数 */
    public static final int CODE_LENGTH = 6;

    public interface OnInputCompleteListener {
        void onInputComplete(String code);
    }

    private OnInputCompleteListener onInputCompleteListener;

    public VerifyEditText(Context context) {
        this(context, null);
    }

    public VerifyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter cuts longer input, such as a pasted seven-digit string, to six characters, so
        // the full length is reached but not passed.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change that leaves six characters, so deleting one digit and
                // typing it again reports the code a second time; with no listener set nothing
                // happens.
                if (s.length() == CODE_LENGTH && onInputCompleteListener != null) {
                    onInputCompleteListener.onInputComplete(s.toString());
                }
            }
        });
    }

    public void setOnInputCompleteListener(OnInputCompleteListener listener) {
        this.onInputCompleteListener = listener;
    }
}
