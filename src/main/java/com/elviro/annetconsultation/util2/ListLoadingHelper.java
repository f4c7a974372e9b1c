/*
 * Lays a text watermark background over a view by passing every call to the inherited
 * setWaterMarkTextBg. attach and show make the same call, and load adds a background colour to it.
 */
package com.elviro.annetconsultation.util2;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.utils.WaterMarkTextUtil;

/**
 * 给列表、页面铺上水印背景（医院名 科室 姓名），新版调用处的名称，绘制交给 {@link WaterMarkTextUtil}。
 */
public class ListLoadingHelper extends WaterMarkTextUtil {

    public void attach(Context context, View view, String text, int width, int height) {
        setWaterMarkTextBg(context, view, text, width, height);
    }

    public void show(Context context, View view, String text, int width, int height) {
        setWaterMarkTextBg(context, view, text, width, height);
    }

    /**
     * load is the only method here that forwards a background colour, through the parent's
     * six-argument overload.
     */
    public void load(Context context, View view, String text, int width, int height, int backGroundColor) {
        setWaterMarkTextBg(context, view, text, width, height, backGroundColor);
    }
}
