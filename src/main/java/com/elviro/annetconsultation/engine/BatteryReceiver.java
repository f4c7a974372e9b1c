package com.elviro.annetconsultation.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.elviro.annetconsultation.engine.event.BatteryEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered for ACTION_BATTERY_CHANGED while the record viewer is open: posts the battery level
 * in per cent (an Integer in a {@link BatteryEvent}) for the top bar.
 */
public class BatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level < 0 || scale <= 0) {
            return;
        }
        EventBus.getDefault().post(new BatteryEvent(level * 100 / scale));
    }
}
