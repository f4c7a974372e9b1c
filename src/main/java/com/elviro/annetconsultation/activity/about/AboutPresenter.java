/*
 * Supplies version strings from CommonUtil to the view. It counts two icon taps less than one
 * second apart as a toggle between the two version display formats.
 */
package com.elviro.annetconsultation.activity.about;

import android.content.Context;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.util2.CommonUtil;

public class AboutPresenter extends BasePresenterImpl<AboutView> {

    /**
     * Both times are 0 when no tap is pending.
     */
    private long firstClickTime = 0L;
    private long secondClickTime = 0L;
    private boolean showingBuild = false;

    String getVersionCode(Context context){
        return CommonUtil.getVersionCodeString(context);
    }
    String getVersionName(Context context){
        return CommonUtil.getVersionName(context);
    }

    // 一秒内连续点击两次，在版本名与带版本号的显示之间切换
    public void onIconClick() {
        // On the first tap both times are 0, so delta is 0 and only the start is recorded. On the
        // next tap delta is negative, so it reaches the timing check.
        long delta = secondClickTime - firstClickTime;
        if (delta == 0 || delta > 1000) {
            firstClickTime = System.currentTimeMillis();
            secondClickTime = 0;
            return;
        }
        secondClickTime = System.currentTimeMillis();
        delta = secondClickTime - firstClickTime;
        // For example, taps at 5000 ms and 5400 ms give 400 and toggle. Taps at 5000 ms and 6500
        // ms give 1500 and do nothing.
        if (delta < 1000) {
            if (showingBuild) {
                showingBuild = false;
                view.showVersion();
            } else {
                showingBuild = true;
                view.showVersionWithCode();
            }
        }
        // Reset after every pair, toggled or not, so the next tap always starts a new pair.
        firstClickTime = 0;
        secondClickTime = 0;
    }

}
