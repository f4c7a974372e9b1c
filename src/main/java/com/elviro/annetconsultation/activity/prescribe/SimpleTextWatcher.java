/*
 * Text watcher whose before-change and on-change callbacks forward to the empty TextWatcherHelper
 * methods. This leaves afterTextChanged as the one abstract method implementations must provide.
 */
package com.elviro.annetconsultation.activity.prescribe;

import android.text.TextWatcher;

/**
 * 类名：SimpleTextWatcher
 * 功能：文字变化回调函数，只有 afterTextChanged 方法，其他两个默认实现为空。
 */
public interface SimpleTextWatcher extends TextWatcher {
    default void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextWatcherHelper.notifyBeforeTextChanged(this, s, start, count, after);
    }
    
    default void onTextChanged(CharSequence s, int start, int before, int count) {
        TextWatcherHelper.notifyTextChanged(this, s, start, before, count);
    }
}
