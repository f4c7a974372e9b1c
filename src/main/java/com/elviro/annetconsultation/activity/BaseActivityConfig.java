/*
 * Base activity that suppresses repeated launches of the same target and, when its flags allow,
 * registers with the default EventBus for its lifetime. Each launch routed through
 * startActivityForResult is checked by shouldStartActivity, which remembers the last target and
 * its uptime. onCreate applies the StartFlags before registering, and onDestroy unregisters under
 * the same flag.
 */
package com.elviro.annetconsultation.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivityConfig extends AppCompatActivity {

    private final StartFlags config = new StartFlags();
    private String lastTarget;
    private long lastStartTime;

    private void applyConfig(StartFlags config) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    private void onEvenBus(Object object) {

    }

    /**
     * 同一目标在500毫秒内重复启动时返回false
     */
    private boolean shouldStartActivity(Intent intent) {
        if (!config.preventDoubleStart) return true;
        String className;
        // The target key is the component class name, else the action; an intent with neither is
        // always allowed and leaves the stored target unchanged.
        if (intent.getComponent() != null) {
            className = intent.getComponent().getClassName();
        } else if (intent.getAction() != null) {
            className = intent.getAction();
        } else {
            return true;
        }
        boolean isStartActivity = true;
        // Example: a target launched at uptime 1000 and again at 1300 gives 1000 >= 800, so the
        // second launch is dropped. The stored time is refreshed even when blocked, so taps every
        // 300 ms keep being dropped.
        if (className.equals(lastTarget) && lastStartTime >= (SystemClock.uptimeMillis() - 500)) {
            isStartActivity = false;
        }
        lastTarget = className;
        lastStartTime = SystemClock.uptimeMillis();
        return isStartActivity;
    }

    static class StartFlags {
         boolean preventDoubleStart = true;
         boolean eventBusEnabled = false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before the eventBusEnabled check below reads the flags.
        applyConfig(config);
        super.onCreate(savedInstanceState);
        if (config.eventBusEnabled) {
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        }
    }
    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (config.eventBusEnabled) {
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
        }
    }
    @SuppressLint("RestrictedApi")
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Activity.startActivity forwards here with request code -1, so plain starts are filtered
        // too; a blocked launch is silently ignored.
        if (shouldStartActivity(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
