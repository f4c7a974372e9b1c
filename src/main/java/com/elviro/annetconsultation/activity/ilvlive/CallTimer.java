/*
 * Counts call time from the first start() and, once a second on the main thread, hands the elapsed
 * time as hh:mm:ss to the TickListener and, while it is up, to a floating window. show() and
 * hide() put the floating window up or take it down, and a tap on it brings the call activity back
 * to the front. The tick loop keeps rescheduling itself until the activity is destroyed.
 */
package com.elviro.annetconsultation.activity.ilvlive;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.view.FloatWindow;
import com.elviro.hospital.szykyy.R;

import java.text.DecimalFormat;

/**
 * 通话计时：对方进入后开始，每秒把已通话时长（时:分:秒）交给监听者；
 * 通话界面退到后台时以悬浮窗显示时长，点击悬浮窗回到通话界面。
 */
public class CallTimer {

    public interface TickListener {
        void onTick(String time);
    }

    private final Activity activity;
    private final FloatWindow floatWindow;
    private final TextView timeView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TickListener tickListener;
    private long startMillis;
    private boolean started;

    /**
     * The click starts the activity's own class from the application context, which needs
     * NEW_TASK; REORDER_TO_FRONT brings the running instance forward instead of making a new one.
     */
    CallTimer(Activity activity) {
        this.activity = activity;
        View floatView = LayoutInflater.from(activity).inflate(R.layout.float_view, null);
        floatWindow = new FloatWindow(CCPApplication.getInstance());
        timeView = (TextView) floatView.findViewById(R.id.tv_float_time);
        floatWindow.setView(floatView);
        floatWindow.setOnClickListener(v -> {
            Intent intent = new Intent(CCPApplication.getInstance(), activity.getClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            CCPApplication.getInstance().startActivity(intent);
        });
    }

    public void setTickListener(TickListener listener) {
        tickListener = listener;
    }

    /** 开始计时（只开始一次） */
    public void start() {
        // A second call would start a second tick loop and reset the start time, so later calls
        // return at once.
        if (started) {
            return;
        }
        started = true;
        startMillis = System.currentTimeMillis();
        tick();
    }

    private void tick() {
        if (activity.isDestroyed()) {
            return;
        }
        // Elapsed time is recomputed from startMillis on every tick, so handler delays do not add
        // up from one tick to the next.
        String time = format((int) ((System.currentTimeMillis() - startMillis) / 1000));
        if (tickListener != null) {
            tickListener.onTick(time);
        }
        if (floatWindow.isShowing()) {
            timeView.setText(time);
        }
        handler.postDelayed(this::tick, 1000);
    }

    /**
     * Example: 3725 seconds gives 3725/3600=1, 125/60=2 and 3725%60=5, so 01:02:05. The "00"
     * pattern pads to at least two digits, so 100 hours shows as 100.
     */
    static String format(int sec) {
        DecimalFormat f = new DecimalFormat("00");
        return f.format(sec / 3600) + ":" + f.format(sec % 3600 / 60) + ":" + f.format(sec % 60);
    }

    public void show() {
        if (!floatWindow.isShowing()) {
            floatWindow.show();
            // Text is set at once so the window does not wait for the next tick; before start() it
            // reads 00:00:00.
            timeView.setText(started ? format((int) ((System.currentTimeMillis() - startMillis) / 1000)) : format(0));
        }
    }

    public void hide() {
        if (floatWindow.isShowing()) {
            floatWindow.hide();
        }
    }
}
