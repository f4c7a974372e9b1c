/*
 * Posts custom-layout progress notifications keyed by an integer id and keeps each Notification in
 * a map so its progress bar can be updated and the notification posted again. showNotification
 * creates and posts one only for an id not yet in the map, updateProgress changes the bar of a
 * known id and re-posts it, and cancel removes it from both the system and the map. Calls for an
 * unknown id in updateProgress do nothing.
 */
package com.elviro.annetconsultation.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.WelcomeActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.HashMap;
import java.util.Map;

public class NotificationUtil {

    private final Context mContext;
    private final NotificationManager manager;
    /**
     * Posted notifications by id; the presence of an id stops showNotification from building a
     * second one.
     */
    private final Map<Integer, Notification> map;


    public NotificationUtil(Context context) {
        this.mContext = context;
        manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        map = new HashMap<>();
    }


    public void showNotification(int noId) {
        Notification mNotification;

        if (!map.containsKey(noId)) {
            mNotification = new Notification();
            mNotification.tickerText = "开始下载xx文件";
            mNotification.when = System.currentTimeMillis();

            mNotification.icon = ViewTools.getAppIcon();
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            Intent in = new Intent(mContext, WelcomeActivity.class);
            // Request code 0 with equal intents makes the pause and cancel PendingIntents resolve
            // to the same one, so both buttons open MainActivity alike.
            PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, in,
                    0);
            mNotification.contentIntent = pIntent;

            RemoteViews rv = new RemoteViews(mContext.getPackageName(),
                    R.layout.notification_contentview);

            Intent in2 = new Intent(mContext, MainActivity.class);
            PendingIntent pIntent2 = PendingIntent.getActivity(mContext, 0, in2,
                    0);
            rv.setOnClickPendingIntent(R.id.pause, pIntent2);

            Intent in3 = new Intent(mContext, MainActivity.class);
            PendingIntent pIntent3 = PendingIntent.getActivity(mContext, 0, in3,
                    0);
            rv.setOnClickPendingIntent(R.id.cancel, pIntent3);
            mNotification.contentView = rv;

            manager.notify(noId, mNotification);
            // Stored after posting so updateProgress can later reach its content view.
            map.put(noId, mNotification);
        }

    }

    public void cancel(int noId) {
        manager.cancel(noId);
        // Removing the entry lets a later showNotification with the same id build a fresh
        // notification.
        map.remove(noId);
    }

    public void updateProgress(int noId, int progress) {
        Notification mNotification = map.get(noId);
        if (mNotification != null) {
            // The maximum is 100, so progress is a percentage, e.g. 40 fills 40 percent of the
            // bar; the change appears only once notify posts it again.
            mNotification.contentView.setProgressBar(R.id.pBar, 100, progress, false);
            manager.notify(noId, mNotification);
        }
    }

}
