package com.elviro.annetconsultation.util;

import android.widget.TextView;

/**
 * The names some screens give {@link UiUtils}' text setters.
 */
public class ViewUtils {

    public static void setText(TextView textView, Object text) {
        UiUtils.setTextSafe(textView, text);
    }

    /** 颜色资源 id */
    public static void setTextColor(TextView textView, int colorRes) {
        UiUtils.setTextColorRes(textView, colorRes);
    }
}
