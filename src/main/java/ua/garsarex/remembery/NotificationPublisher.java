package ua.garsarex.remembery;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import t.p_2;

import ua.garsarex.remembery.activities.GameMenuActivity;

public class NotificationPublisher extends BroadcastReceiver {

    public static String NOTIFICATION_ID = "rememberyid";
    public static String NOTIFICATION = "rememberynotification";

    /**
     * On boot the channel is created and the notifications are scheduled again, since scheduled
     * alarms do not survive a reboot.
     */
    public void onReceive(Context context, Intent intent) {

        // If reboot of device, reschedule the notifications
        if (intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            GameMenuActivity gameMenuActivity = new GameMenuActivity();
            gameMenuActivity.createNotificationChannel(context);
            gameMenuActivity.scheduleNotifications(context);

        // otherwise notify normally
        } else {
            Notification notification = intent.getParcelableExtra(NOTIFICATION);
            // Falls back to id 51324 when the intent carries none.
            int id = intent.getIntExtra(NOTIFICATION_ID, 51324);
            // Nothing is posted when the intent has no notification or the notification has no
            // extras.
            if (notification == null || notification.extras == null) {
                return;
            }

            p_2 notificationManagerCompat = new p_2(context);
            Bundle extras = notification.extras;
            if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
                // Side-channel notifications are delivered through the side-channel service
                p_2.a_2 task = new p_2.a_2(context.getPackageName(), id, null, notification);
                // p_2.g is created at most once, under the lock on p_2.f, and reused afterwards.
                synchronized (p_2.f) {
                    if (p_2.g == null) {
                        p_2.g = new p_2.c_2(context.getApplicationContext());
                    }
                    p_2.g.j.obtainMessage(0, task).sendToTarget();
                }
                notificationManagerCompat.b_4.cancel(null, id);
            } else {
                notificationManagerCompat.b_4.notify(null, id, notification);
            }
        }
    }
}
