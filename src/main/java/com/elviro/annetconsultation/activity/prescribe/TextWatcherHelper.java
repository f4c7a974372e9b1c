/*
 * Holds the static bodies behind SimpleTextWatcher's default methods. Both ignore every argument
 * and return at once.
 */
package com.elviro.annetconsultation.activity.prescribe;

/**
 * 类名：TextWatcherHelper
 * 功能：textWatcher 中有些方法的实现可有可无，为了代码简洁进行统一封装。
 */
public final class TextWatcherHelper {
    
    /**
     * Called from beforeTextChanged; does nothing.
     */
    public static void notifyBeforeTextChanged(SimpleTextWatcher simpleTextWatcher, CharSequence s, int start, int count, int after) {
    }
    
    public static void notifyTextChanged(SimpleTextWatcher simpleTextWatcher, CharSequence s, int start, int before, int count) {
    }
}
