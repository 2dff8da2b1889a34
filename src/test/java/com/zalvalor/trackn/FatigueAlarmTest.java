package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zalvalor.Classes.AlarmPopUp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Collections;
import java.util.List;

/**
 * With fatigue management on, the login sets the day's break reminders; when the 5-hour
 * reminder goes off the driver is warned by a notification and a pop-up, and the server gets the
 * fatigue alert.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FatigueAlarmTest.SnapshotPendingIntent.class)
public class FatigueAlarmTest extends ServerTest {

    /**
     * Android keeps a copy of the intent a PendingIntent is made from; Robolectric keeps the
     * caller's object, so an intent reused for several alarms would carry the last extras in all.
     */
    @Implements(PendingIntent.class)
    public static class SnapshotPendingIntent extends ShadowPendingIntent {
        @Implementation
        protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
            return ShadowPendingIntent.getBroadcast(context, requestCode, new Intent(intent), flags);
        }
    }

    @Before
    public void setUp() throws Exception {
        server.setSetting("fatigueType", "1");
        // the driver has let the app set exact alarms
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    @Test
    public void breakReminderWarnsTheDriverAndReportsTheAlert() throws Exception {
        long loggedIn = System.currentTimeMillis();
        JobListTest jobList = AppRun.loginToJobList(server);
        AppRun.runBackgroundService();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) AppRun.app().getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> reminders = alarms.getScheduledAlarms();
        assertEquals(12, reminders.size());
        Collections.sort(reminders);
        long firstIn = reminders.get(0).getTriggerAtMs() - loggedIn;
        assertTrue("first reminder after " + firstIn + " ms", firstIn > (4 * 60 + 29) * 60000L && firstIn < (4 * 60 + 31) * 60000L);

        // the app is in front when the 5-hour reminder ("30 minutes left") goes off
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(AppRun.app(), LoginProcessActivity.class);
        task.topActivity = new ComponentName(AppRun.app(), JobListTest.class);
        shadowOf((ActivityManager) AppRun.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        alarms.fireAlarm(reminders.get(2));
        AppRun.idle();

        String warning = "Within the next 30 minutes you need to take your mandatory break";
        List<Notification> shown = shadowOf((NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(warning, shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        AlarmPopUp popUp = AppRun.open(AlarmPopUp.class, shadowOf(AppRun.app()).getNextStartedActivity());
        assertEquals(warning, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString());
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.txtOk));
        assertTrue(popUp.isFinishing());

        AppRun.waitUntil("the fatigue alert at the server", () -> count("/api/reportDriverFatigue.php") > 0);
        JSONObject alert = server.calls("/api/reportDriverFatigue.php").get(0);
        assertEquals("alert", alert.getString("fatigueAlertType"));
        assertEquals("1", alert.getString("fatigueType"));
        assertEquals("breach", alert.getString("breachStatus"));
    }
}
