/*
 * Makes the status bar translucent and pads a top view down by the status bar's height, so the
 * view's content sits below the bar. setupNavView is the same call.
 */
package com.elviro.annetconsultation.util2;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：状态栏透明，页面顶部的标题栏向下让出状态栏的高度。
 */
public class StatusBarUtils {

    public static int getStatusBarHeight(Activity activity) {
        // Looks the height up by name among the platform's dimen resources. When it is not found
        // the id is 0, and the height returned is 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static void fitStatusBar(Activity activity, View topView) {
        if (activity == null || topView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Adds to the view's existing top padding rather than replacing it, so calling this
            // twice on one view pads it twice.
            topView.setPadding(topView.getPaddingLeft(), topView.getPaddingTop() + getStatusBarHeight(activity),
                    topView.getPaddingRight(), topView.getPaddingBottom());
        }
    }

    public static void setupNavView(Activity activity, View navView) {
        fitStatusBar(activity, navView);
    }
}
