/*
 * Shows the call's elapsed time in a floating window, and reopens the call screen when that window
 * is tapped. The constructor records the start time and starts a once-per-second update that
 * reposts itself on the time view. It then installs the view and the click handler.
 * showFloatWindow and hideFloatWindow switch the window on and off. The text changes only while
 * the window is showing, and the update chain stops once the owning activity is destroyed.
 */
package com.elviro.annetconsultation.activity.ilvlive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.view.FloatWindow;
import com.elviro.hospital.szykyy.R;

import java.text.DecimalFormat;

public class FloatCallTimer {
    private final FloatWindow floatWindow;
    private final TextView timeView;
    /**
     * Wall-clock time at construction. Every shown duration is measured from here, so hiding and
     * showing the window does not reset the clock.
     */
    private final long startMillis;
    private Activity activity;

    FloatCallTimer(Activity activity) {
        this.activity = activity;
        View floatView = LayoutInflater.from(activity).inflate(R.layout.float_view, null);
        floatWindow = new FloatWindow(CCPApplication.getInstance());
        timeView = (TextView) floatView.findViewById(R.id.tv_float_time);
        startMillis = System.currentTimeMillis();
        startTimer();
        floatWindow.setView(floatView);
        floatWindow.setOnClickListener(v -> {
            Intent intent = new Intent(CCPApplication.getInstance(), ILVLiveActivity.class);
            // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
            // FLAG_ACTIVITY_CLEAR_TASK also finishes the activities already in that task before
            // the call screen starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            CCPApplication.getInstance().startActivity(intent);

            LogUtils.logMessage("重新启动活动");
        });
    }

    //开启timer
    private void startTimer() {
        // Ends the repost chain after the activity is destroyed. Without this check the runnable
        // would reschedule itself every second with no end.
        if (activity.isDestroyed()) {
            return;
        }

        updateTimeText();

        FloatCallTimer that = this;
        // Each tick redraws, then schedules the next tick 1000 ms later on the view's handler.
        // Ticks keep running while the window is hidden; only the text update is skipped.
        timeView.postDelayed(() ->
                that.startTimer(), 1000);
    }

    //更新时间
    @SuppressLint("SetTextI18n")
    private void updateTimeText() {
        if (timeView != null && floatWindow.isShowing()) {
            DecimalFormat decimalFormat = new DecimalFormat("00");
            // Example: 3725 s elapsed gives 3725/3600 = 1 hour, 3725%3600/60 = 2 minutes and
            // 3725%60 = 5 seconds, shown as 01:02:05. The "00" pattern pads the value but does not
            // cap hours at two digits.
            int sec = (int) ((System.currentTimeMillis() - startMillis) / 1000);

            timeView.setText(decimalFormat.format(sec / 3600) + ":"
                    + decimalFormat.format(sec % 3600 / 60) + ":"
                    + decimalFormat.format(sec % 60));
        }
    }

    public void hideFloatWindow() {
        if (floatWindow == null) return;
        if (floatWindow.isShowing()) {
            floatWindow.hide();
        }
    }

    public void showFloatWindow() {
        if (!floatWindow.isShowing()) {
            floatWindow.show();
            // Refreshes at once on show. The periodic tick skips updates while the window is
            // hidden, so the text could otherwise be up to a second stale.
            updateTimeText();
        }
    }
}
