package com.elviro.annetconsultation;

import android.support.v4.content.ContextCompat;

/**
 * The older screens' name for {@link ThemeResources}: which theme is on (1 the purple one) and the
 * colours and backgrounds that follow it.
 */
public class SkinTheme {

    public static int getTheme() {
        return ThemeResources.getThemeStyle();
    }

    /** 主题文字颜色（颜色值） */
    public static int AppTextColorSelect() {
        return ContextCompat.getColor(CCPApplication.getInstance(), ThemeResources.getHeaderColor());
    }

    /** 主题背景颜色（颜色资源 id） */
    public static int AppBackgroundColorSelect() {
        return ThemeResources.getHeaderColor();
    }

    /** 标题栏背景（资源 id） */
    public static int tittle() {
        return ThemeResources.getTopBackground();
    }

    /** 医院卡片底部背景（资源 id） */
    public static int accountHospitalHottom() {
        return ThemeResources.getHospitalBottomBackground();
    }
}
