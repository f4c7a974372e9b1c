/*
 * Reacts to the two notification actions it defines. A click starts the app's launcher activity
 * and passes the sessionId extra along. Both a click and a cancel remove the notification whose id
 * is in the extras.
 */
package com.elviro.annetconsultation.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the new-message notification (UiUtils.showNotification): a tap brings the app to the
 * front with the conversation's id ("sessionId"); both a tap and a swipe-away clear the
 * notification.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_CLICKED = "notification_clicked";
    public static final String ACTION_CANCELLED = "notification_cancelled";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // −1 marks a missing id, in which case nothing is cancelled.
        int notificationId = intent.getIntExtra("notificationId", -1);
        if (ACTION_CLICKED.equals(action)) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Null when the package has no launcher activity; then only the cancel below runs.
            if (launch != null) {
                // NEW_TASK is required when an activity is started from a receiver's context.
                launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                launch.putExtra("sessionId", intent.getStringExtra("sessionId"));
                context.startActivity(launch);
            }
        }
        if ((ACTION_CLICKED.equals(action) || ACTION_CANCELLED.equals(action)) && notificationId != -1) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(notificationId);
            }
        }
    }
}
