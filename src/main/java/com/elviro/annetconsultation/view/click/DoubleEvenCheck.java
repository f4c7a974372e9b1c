/*
 * Decides whether a click comes too soon after the previous one, comparing boot-relative times
 * against an interval of 300 ms unless another is given.
 */
package com.elviro.annetconsultation.view.click;

import android.os.SystemClock;

public class DoubleEvenCheck {

    /**
     * 两次点击按钮之间的点击间隔不能少于多少毫秒
     */
    private int clickTimeInterval = 300;
    /**
     * 上次点击时开机到现在经过的毫秒数
     */
    private long lastClickTime;

    public DoubleEvenCheck() {
    }

    public DoubleEvenCheck(int clickTimeInterval) {
        this.clickTimeInterval = clickTimeInterval;
    }

    /**
     * 是否需要禁用点击事件
     * @return 如果需要禁用点击时间则返回true   否则返回false
     */
    public boolean triggerEvent(){
        long nowTime = SystemClock.elapsedRealtime();
        // The stamp is saved on both paths, so each tap is measured from the tap before it: after
        // a pass, taps 200 and 400 ms later are both rejected.
        if (nowTime - lastClickTime < clickTimeInterval) {
            lastClickTime = nowTime;
            return true;
        }
        lastClickTime = nowTime;
        return false;
    }

    public void setClickTimeInterval(int clickTimeInterval) {
        this.clickTimeInterval = clickTimeInterval;
    }
}
