/*
 * Robolectric tests for the reminder alarms. Launching the menu schedules five RTC_WAKEUP alarms,
 * firing one delivers a broadcast that NotificationPublisher turns into a notification, and a boot
 * broadcast schedules them again from the last stored launch time. assertFiveAlarms pairs each
 * alarm with DAYS in scheduled order and works back from its trigger time to the launch time it
 * was scheduled from.
 */
package ua.garsarex.remembery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

import ua.garsarex.remembery.activities.GameMenuActivity;

/**
 * Job 17: the five daily reminders, their notification and their rescheduling after a reboot.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * The reminder days, in the order the alarms are expected in the scheduled list.
     */
    private static final int[] DAYS = {1, 2, 3, 5, 7};

    private final Application app = RuntimeEnvironment.getApplication();

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The five alarms, one a reminder day, 5 minutes before a launch time in [from, to]. */
    private List<ScheduledAlarm> assertFiveAlarms(long from, long to) {
        List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(5, scheduled.size());
        for (int i = 0; i < DAYS.length; i++) {
            ScheduledAlarm alarm = scheduled.get(i);
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            // Example: a launch at T gives a day-2 alarm at T + 2 days − 5 min; adding the 5
            // minutes and taking off 2 days gives T back.
            long anchor = alarm.getTriggerAtMs() + 5 * 60 * 1000 - DAYS[i] * DAY;
            // A range, because the menu takes the launch time at some moment during setup.
            assertTrue(anchor >= from && anchor <= to);
        }
        return scheduled;
    }

    @Test
    public void menuSchedulesFiveRemindersThatPostTheNotification() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        long start = System.currentTimeMillis();
        Robolectric.buildActivity(GameMenuActivity.class, launch).setup();
        List<ScheduledAlarm> scheduled = assertFiveAlarms(start, System.currentTimeMillis());

        // The alarm of day 3 goes off: its broadcast reaches the publisher, which posts.
        alarms().fireAlarm(scheduled.get(2));
        shadowOf(Looper.getMainLooper()).idle();
        // The notification id is 51324 plus the reminder day, so day 3 posts under 51327.
        Notification posted = shadowOf(notifications()).getNotification(51324 + 3);
        assertNotNull(posted);
        assertEquals(app.getString(R.string.notification1),
                posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Posted on the app's REMEMBERY_NOTIF channel.
        assertEquals("REMEMBERY_NOTIF", posted.getChannelId());
    }

    @Test
    public void publisherPostsNothingWithoutANotification() {
        Intent intent = new Intent(app, NotificationPublisher.class);
        // The intent carries only an id and no notification, so the publisher has nothing to post.
        intent.putExtra(NotificationPublisher.NOTIFICATION_ID, 51325);
        new NotificationPublisher().onReceive(app, intent);
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void bootSchedulesTheRemindersAgainFromTheLastLaunch() {
        // A launch one day before now.
        long lastLaunch = System.currentTimeMillis() - DAY;
        // Stored where the boot handling reads the last launch time.
        SharedPrefManager.GetInstance().SetLastSessionLaunchTime(app, lastLaunch);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // from equals to: the alarms are anchored exactly at the stored launch, not at the moment
        // of the boot.
        assertFiveAlarms(lastLaunch, lastLaunch);
        // Boot handling also creates the notification channel.
        assertNotNull(notifications().getNotificationChannel("REMEMBERY_NOTIF"));
    }
}
