/*
 * Bound Android service that connects a page to the shared SameScreenServer. onCreate installs a
 * listener that rebroadcasts each received ScreenTask locally as ACTION_TASK with the extra
 * "TASK". The binder lets the bound page switch serving on or off and post its own tasks.
 */
package com.elviro.annetconsultation.samescreen;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.elviro.annetconsultation.bean.ScreenTask;

/**
 * 同屏服务：会诊病历页绑定后，本页的同屏任务经它发往同屏服务器，收到的他人任务以本地广播
 * "SAMESCREEN.SAMESCREENCONTROL.TASKFROMSERVICE"（"TASK"）交回病历页。
 */
public class SameScreenService extends Service {
    public static final String ACTION_TASK = "SAMESCREEN.SAMESCREENCONTROL.TASKFROMSERVICE";

    private final ScreenBinder binder = new ScreenBinder();

    public class ScreenBinder extends Binder {
        /** 打开或关闭同屏响应；未连接同屏服务器时不能打开，返回 false */
        public boolean setResponseState(boolean serving) {
            SameScreenServer server = SameScreenServer.getInstance();
            // Serving can be switched on only while isMeeting is true. Switching it off always
            // succeeds.
            if (serving && !server.isMeeting()) {
                return false;
            }
            server.setResponseState(serving);
            return true;
        }

        /** 发出一条同屏任务 */
        public void postTask(ScreenTask task, Boolean isNew) {
            // The send result is discarded, so a task dropped while serving is off goes unnoticed
            // here.
            SameScreenServer.getInstance().sendTask(task);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SameScreenServer.getInstance().setTaskListener(task -> {
            Intent intent = new Intent(ACTION_TASK);
            // This runs on the server's reader thread. LocalBroadcastManager delivers the intent
            // to receivers on the main thread.
            intent.putExtra("TASK", task);
            LocalBroadcastManager.getInstance(SameScreenService.this).sendBroadcast(intent);
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Clears the listener so the reader thread stops broadcasting for a destroyed service.
        SameScreenServer.getInstance().setTaskListener(null);
        super.onDestroy();
    }
}
