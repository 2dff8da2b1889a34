/*
 * Handles alarm broadcasts for driver fatigue and work-time limits, and acts only when the intent
 * carries extras and the stored login status is true. For a fatigue alarm with no break in
 * progress, it compares the break count with the limit parsed from fatigueType. It then speaks the
 * message if the base activity exists, reports alert types to the server, posts a notification and
 * opens AlarmPopUp. A work-time alarm either reports a breach or gets the same speech,
 * notification and popup. Exceptions are recorded in Crashlytics instead of leaving onReceive.
 */
package com.zalvalor.Receiver;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.Classes.AlarmPopUp;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.helper.LocationHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.R;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
    Context mContext;

    /**
     * These keep the last alarm's values. Each onReceive with extras overwrites all four, falling
     * back to the defaults shown when a key is missing.
     */
    String message = "", type = "", fatigueType = "", alarmType = "fatigue";
    SharedPreferences loginPreferences;
    Request request;
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // mContext must be set before sendNotification runs, because markNotificationReceived
            // reads preferences through it.
            mContext = context;
            loginPreferences = context.getSharedPreferences("logindata", Context.MODE_PRIVATE);
            request = Request.getInstance(context);
            Bundle bundle = intent.getExtras();
            if (bundle != null) {

                message = bundle.getString("message", "You Need To Take Your Mandatory Break");
                type = bundle.getString("type", "normal");
                fatigueType = bundle.getString("fatigueType", "1");
                alarmType = bundle.getString("alarmType", "fatigue");

                if (loginPreferences.getBoolean("login_status", false)) {

                    if (!loginPreferences.getBoolean("isBreakInProgress", false) && alarmType.matches("fatigue")) {
                        // parseInt throws on a non-numeric fatigueType. The catch below then ends
                        // handling with nothing spoken or shown.
                        int maxBreak = Integer.parseInt(fatigueType);
                        // With fatigueType 2 and breakCount 2, 2 >= 2 and 2 < 4 hold, so the empty
                        // branch runs and the alarm is dropped. With fatigueType 4 the limit test
                        // is false for any count, so the break count never suppresses the alarm.
                        if ((loginPreferences.getInt("breakCount", 0) >= maxBreak && maxBreak < 4) || !alarmType.matches("fatigue")) {

                        } else {
                            if (BaseActivity.instance != null) {
                                BaseActivity.speaker.allow(true);
                                BaseActivity.speaker.speak(message);
                            }
                            // Only alert and alertBreach types are reported to the server. A
                            // normal fatigue alarm is only spoken, notified and shown.
                            if (type.matches("alert") || type.matches("alertBreach")) {
                                reportDriverFatigue(type);
                            }

                            Intent alarmPopupIntent = new Intent(Intent.ACTION_MAIN);
                            alarmPopupIntent.setClass(context, AlarmPopUp.class);
                            alarmPopupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // AlarmID defaults to -1. The same value goes to the popup and becomes
                            // the notification id and pending-intent request code.
                            alarmPopupIntent.putExtra("AlarmID", intent.getIntExtra("AlarmID", -1));
                            alarmPopupIntent.putExtra("AlarmMessage", message);
                            sendNotification(context, message, intent.getIntExtra("AlarmID", -1));

                            context.startActivity(alarmPopupIntent);
                        }
                    }else if (alarmType.matches("workTime")){
                        // A work-time breach is only reported. No speech, notification or popup
                        // follows it.
                        if (type.matches("alertBreach")){
                            reportDriverFatigue(type);
                        }else {
                            if (BaseActivity.instance!=null){
                                BaseActivity.speaker.allow(true);
                                BaseActivity.speaker.speak(message);
                            }
                            Intent alarmPopupIntent = new Intent(Intent.ACTION_MAIN);
                            alarmPopupIntent.setClass(context, AlarmPopUp.class);
                            alarmPopupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            alarmPopupIntent.putExtra("AlarmID", intent.getIntExtra("AlarmID", -1));
                            alarmPopupIntent.putExtra("AlarmMessage", message);
                            sendNotification(context, message, intent.getIntExtra("AlarmID", -1));

                            context.startActivity(alarmPopupIntent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends the current position as latitude,longitude with an encoded timestamp. The fatigueType
     * sent is the one saved in preferences, not the alarm's own extra.
     */
    public void reportDriverFatigue(String reportType){
        LocationHelper locationHelper = LocationHelper.getInstance();
        String locationLatLong = locationHelper.getLatitude()
                + "," + locationHelper.getLongitude();
        request.reportDriverFatigue(locationLatLong,
                loginPreferences.getString("fatigueType", "1"),
                MyHelper.encodedString(MyHelper.getDateTime()),reportType);
    }

    /**
     * The received flag is written before the notification is built, so it is set even when no
     * matching task is found and nothing is posted.
     */
    private void sendNotification(Context context, String msg, int notifId) {
        markNotificationReceived();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O onward. Re-creating an existing channel id does not
        // add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(
                    "alarm_channel", "Alarms", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "alarm_channel")
                        .setContentTitle("AlloTrack")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg)
                        .setAutoCancel(true);

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
        Intent curIntent;

        for (ActivityManager.RunningTaskInfo task : taskInfo) {
            // The notification is posted only if a running task's top activity belongs to
            // com.zalvalor.trackn. Otherwise the method returns without notifying.
            if (task.topActivity.getPackageName().equals("com.zalvalor.trackn")) {

                curIntent = new Intent(context, AlarmPopUp.class);
                curIntent.putExtra("AlarmID", notifId);
                curIntent.putExtra("AlarmMessage", msg);
                // isRemoveActivity is set only on popups opened from the notification, which
                // distinguishes them from the direct launch in onReceive.
                curIntent.putExtra("isRemoveActivity", true);
                curIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The request code is notifId, so each AlarmID keeps its own pending intent and
                // FLAG_UPDATE_CURRENT only refreshes alarms sharing that AlarmID.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context,notifId, curIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

                mBuilder.setContentIntent(resultPendingIntent);
                notificationManager.notify(notifId, mBuilder.build());
                break;
            }
        }
    }

    private void markNotificationReceived() {
        SharedPreferences loginPreferences = mContext.getSharedPreferences("logindata", Context.MODE_PRIVATE);
        SharedPreferences.Editor loginPrefsEditor = loginPreferences.edit();
        // apply updates the in-memory preferences at once and writes to disk in the background.
        loginPrefsEditor.putBoolean("isNotificationReceive",true).apply();
    }
}
