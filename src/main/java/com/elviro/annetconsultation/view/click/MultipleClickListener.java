/*
 * Counts clicks that arrive less than 300 ms apart, reporting each running count to clicking and
 * the final count to interruptionClick once the taps stop.
 */
package com.elviro.annetconsultation.view.click;

import android.os.Handler;
import android.view.View;

/**
 * 重写此处的方法实现多次点击
 */
public abstract class MultipleClickListener implements View.OnClickListener {
    /**
     * 两次点击按钮之间的点击间隔不能少于多少毫秒
     */
    private final static int DOUBLE_CLICK_TIME = 300;

    private final Handler handler = new Handler();
    private int count = 0; //记录点击的次数



    private final Runnable executionEnd = () -> {
        interruptionClick(count);
        // Reset after reporting so the next burst starts counting from one.
        count = 0;
    };


    @Override
    public void onClick(View v) {
        clicking(++count);
        // Removing and then reposting restarts the 300 ms wait, so a burst of three quick taps
        // yields a single interruptionClick(3).
        handler.removeCallbacks(executionEnd);
        handler.postDelayed(executionEnd, DOUBLE_CLICK_TIME);

    }


    /**
     * 用户正在点击
     * @param count 用户点击的次数
     */
    public void clicking(int count) {

    }

    /**
     * 用户点击结束
     * @param count 用户点击的次数
     */
    public void interruptionClick(int count) {

    }
}
