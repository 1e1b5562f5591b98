/*
 * Handles two kinds of broadcast. On boot completion it recreates the notification channel and
 * reschedules notifications through GameMenuActivity helpers. Any other intent must carry a ready
 * Notification and an int id, which it then posts.
 */
package ua.garsarex.remembery;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import ua.garsarex.remembery.activities.GameMenuActivity;

public class NotificationPublisher extends BroadcastReceiver {

    public static String NOTIFICATION_ID = "rememberyid";
    public static String NOTIFICATION = "rememberynotification";

    public void onReceive(Context context, Intent intent) {

        // If reboot of device, reschedule the notifications
        if (intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            // Built with new rather than launched, only to call its two helpers with the
            // receiver's context.
            GameMenuActivity gameMenuActivity = new GameMenuActivity();
            gameMenuActivity.createNotificationChannel(context);
            gameMenuActivity.scheduleNotifications(context);

        // otherwise notify normally
        } else {
            Notification notification = intent.getParcelableExtra(NOTIFICATION);
            // When the id extra is missing, a fixed default is used, so such notifications replace
            // one another.
            int id = intent.getIntExtra(NOTIFICATION_ID, 51324);
            // Without a notification or its extras, nothing is posted.
            if (notification == null || notification.extras == null) {
                return;
            }

            NotificationManagerCompat.from(context).notify(id, notification);
        }
    }
}
