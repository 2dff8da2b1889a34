/*
 * Runs a driver's break flows: a menu to start a break, refuelling or truck wash, the countdown on
 * the break screen, and the steps that end a break. Picking a menu item stamps start times into
 * shared MyHelper fields, reports the start through the Request singleton and opens the matching
 * screen. The timer methods each cancel the CountDownTimer held by TakeBreak.instance and replace
 * it, drawing hours, minutes and seconds into that screen's text views, and on expiry they show
 * the extension menu. Ending a break measures time since MyHelper.startingTime, cancels the break
 * alarm, speaks a summary, saves the end time and moves to the next screen. TakeBreak.instance and
 * its views must exist before any timer or end-of-break method runs.
 */
package com.zalvalor.model;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.AdapterMenu;
import com.zalvalor.adapters.AdapterMenuBreakType;
import com.zalvalor.helper.HourlyTimerHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.helper.MyPlayer;
import com.zalvalor.job.breakModule.Refueling;
import com.zalvalor.job.breakModule.TakeBreak;
import com.zalvalor.job.breakModule.WashTruck;
import com.zalvalor.services.LocationService;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.JobAcceptanceActivity;
import com.zalvalor.trackn.JobListTest;
import com.zalvalor.trackn.R;

import java.util.List;

/**
 * Two constructors serve two uses: the Context one feeds the break-type menu and the screen
 * launchers, and the Activity one feeds the timer, extension and confirmation dialogs, which read
 * the activity field.
 */
public class FatigueManagement {

    Activity activity;
    MyPlayer myPlayer;
    Context context;
    /**
     * startTime and gpsLocation are sent with every break start; driverId and truckId are stored,
     * but sendStartTime reads the ids from the Request singleton instead.
     */
    String driverId, startTime, gpsLocation, truckId;
    /**
     * Holds the "breakPreference" store, whose isAppForcedClosed key is reset to "0" when a break
     * completes.
     */
    SharedPreferences prefBreak = null;
    SharedPreferences.Editor editorprefBreak = null;

    /**
     * Static, so each new instance overwrites the value seen by every other instance.
     */
    static String mainUrl;
    /**
     * 30,000 ms threshold: once remaining time drops below it, the digits turn red and the bell
     * rings once per timer.
     */
    public static long timeBlinkInMilliseconds = 30 * 1000; //Take it as 0.5 min


    /**
     * Leaves activity unset; dialogPermission2 copes by falling back to BaseActivity.instance.
     */
    public FatigueManagement(Context context, String driverId, String startTime, String gpsLocation, String truckId, String mainUrl) {

        this.context = context;
        this.driverId = driverId;
        this.startTime = startTime;
        this.gpsLocation = gpsLocation;
        this.truckId = truckId;
        FatigueManagement.mainUrl = mainUrl;

        myPlayer = new MyPlayer();

        // Opens the editor once here so later writes can call apply on it directly.
        prefBreak = context.getSharedPreferences("breakPreference", Context.MODE_PRIVATE);
        editorprefBreak = prefBreak.edit();
    }

    /**
     * Leaves context, startTime and gpsLocation unset, so this form suits the timer and
     * end-of-break paths rather than the start menu.
     */
    public FatigueManagement(Activity activity, String mainUrl) {
        this.activity = activity;
        FatigueManagement.mainUrl = mainUrl;
        myPlayer = new MyPlayer();

        prefBreak = activity.getSharedPreferences("breakPreference", Context.MODE_PRIVATE);
        editorprefBreak = prefBreak.edit();
    }

    /**
     * Shows a four-column, non-cancellable menu of break types; since back cannot close it, an
     * item click is the only way out, and position 3 just closes it.
     */
    public void NormalListDialogAdapter() {
        GridHolder holder = new GridHolder(4);
        AdapterMenuBreakType adapterMenu = new AdapterMenuBreakType(context, true);

        DialogPlus dialog = DialogPlus.newDialog(context)
                .setCancelable(false)
                .setAdapter(adapterMenu)
                .setHeader(R.layout.menu_header_breaktype)
                .setGravity(Gravity.CENTER)
                .setContentBackgroundResource(R.color.grey_light)
                .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentHolder(holder)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {

                        switch (position) {

                            case 0:
                                //Take a Break
                                MyHelper.totalTimeCountInMilliseconds = 15 * 60 * 1000; //15minutes
                                MyHelper.startingTime = MyHelper.getTime();

                                takeBreak();

                                SharedPreferences preferences = context.getSharedPreferences("logindata", Context.MODE_PRIVATE);
                                SharedPreferences.Editor prefsEditor = preferences.edit();

                                // Counts breaks in "logindata": a stored 2 becomes 3; a missing
                                // key counts as 0, so the first break stores 1.
                                int breakCount = preferences.getInt("breakCount", 0);
                                prefsEditor.putInt("breakCount", breakCount + 1).apply();

                                // Marks the break as running until dialogPermission2 clears this
                                // flag; break checking in LocationService starts alongside and is
                                // stopped in completeBreakAndPublishStatus.
                                prefsEditor.putBoolean("isBreakInProgress", true).apply();
                                LocationService.startBreakChecking();

                                // Type codes follow the comment in completeBreakAndPublishStatus:
                                // 1 break, 2 wash, 3 refuelling.
                                sendStartTime(1); //TakeABreak
                                break;

                            case 1:
                                //Refueling
                                MyHelper.startRefuelingTime = System.currentTimeMillis();
                                MyHelper.startingTime = MyHelper.getTime();
                                sendStartTime(3); //Refueling
                                refueling();
                                break;

                            case 2:
                                //Washing Truck
                                MyHelper.startWashingTime = System.currentTimeMillis();
                                MyHelper.startingTime = MyHelper.getTime();
                                sendStartTime(2);    //WashingTruck
                                washingTruck();
                                break;

                            case 3:

                                break;

                            default:
                                // An unlisted position returns before the dismiss below, so the
                                // menu stays open.
                                return;
                        }

                        // Reached only for positions 0 to 3; closes the menu after the chosen flow
                        // has started.
                        if (dialog.isShowing()) dialog.dismiss();
                    }
                })
                .setExpanded(false)
                .create();
        dialog.show();
    }

    /**
     * The type number is sent as a string; the truck and driver ids come from the Request
     * singleton's fields, while startTime and gpsLocation come from this object.
     */
    private void sendStartTime(int type) {
        Request request = Request.getInstance(context);
        request.saveBreakStartTime(request.truckID, request.driverId, type + "", startTime, gpsLocation);
    }


    /**
     * Shown whenever a countdown ends; positions 0 to 2 add the minutes written on the tapped item
     * and restart the countdown, and position 3 asks to end the break.
     */
    public void extendTimer() {
        GridHolder holder = new GridHolder(4);
        AdapterMenu adapterMenu = new AdapterMenu(activity, true);

        DialogPlus dialog = DialogPlus.newDialog(activity)
                .setCancelable(false)
                .setAdapter(adapterMenu)
                .setHeader(R.layout.menu_header)
                .setGravity(Gravity.CENTER)
                .setContentBackgroundResource(R.color.grey_light)
                .setContentWidth(900)
                .setContentHolder(holder)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        // Reads the label of the tapped grid cell, so the minutes come from the
                        // adapter's text rather than from the position number.
                        TextView tv = (TextView) view.findViewById(R.id.text_view);
                        // Only the first space-separated word is used: a label of "10 min" splits
                        // into ["10", "min"] and newCountDown parses "10"; a first word that is
                        // not a number makes that parse throw.
                        String time = tv.getText().toString(); //Minutes to extend, processed in newCountDown()

                        switch (position) {
                            case 0:
                                Toast.makeText(activity, "" + time, Toast.LENGTH_SHORT).show();
                                newCountDown(time.split(" "));
                                // Each branch sets the break screen's flag before the menu closes.
                                TakeBreak.instance.flag = true;
                                break;

                            case 1:
                                Toast.makeText(activity, "" + time, Toast.LENGTH_SHORT).show();
                                newCountDown(time.split(" "));
                                TakeBreak.instance.flag = true;
                                break;

                            case 2:
                                Toast.makeText(activity, "" + time, Toast.LENGTH_SHORT).show();
                                newCountDown(time.split(" "));
                                TakeBreak.instance.flag = true;
                                break;

                            case 3:
                                // Instead of extending, this path opens the end-of-break
                                // confirmation.
                                TakeBreak.instance.flag = true;
                                dialogPermission2();
                                break;

                            default:
                                return;
                        }
                        if (dialog.isShowing()) dialog.dismiss();
                    }

                })
                .setExpanded(false)
                .create();
        dialog.show();
    }


    /**
     * Restarts the break countdown from the time shown on screen plus time[0] minutes; after
     * onFinish the display reads 00:00:00, so choosing "10" gives exactly 600,000 ms.
     */
    public void newCountDown(final String[] time) {
        // Re-arms the one-shot bell and silences any bell still ringing from the previous timer.
        TakeBreak.instance.soundFlag = true;
        TakeBreak.instance.myPlayer.stop();

        // The on-screen digits are the source of the remaining time; each must parse as a number
        // or Long.valueOf throws.
        String timeHour = TakeBreak.instance.txtHour.getText().toString(); //Get hrs
        String timeMinute = TakeBreak.instance.txtMinute.getText().toString(); //Get mins
        String timeSec = TakeBreak.instance.txtSec.getText().toString(); //Get secs

        // Example: 01:02:03 gives 3,600,000 + 120,000 + 3,000 = 3,723,000 ms; adding "5" minutes
        // brings it to 4,023,000 ms.
        long sumLong = Long.valueOf(timeHour) * 3600 * 1000 + Long.valueOf(timeMinute) * 60 * 1000 + Long.valueOf(timeSec) * 1000;
        sumLong += Long.valueOf(time[0]) * 60 * 1000; //Add the chosen minutes

        // Cancelling first keeps the old timer from ticking the same views alongside the new one.
        TakeBreak.instance.countDownTimer.cancel();
        // Ticks once per second, so the display moves in whole seconds.
        TakeBreak.instance.countDownTimer = new CountDownTimer(sumLong, 1000) {

            public void onTick(long millisUntilFinished) {
                // Publishes the remaining time to MyHelper on every tick for other code to read.
                MyHelper.totalTimeCountInMilliseconds = millisUntilFinished;
                long millis = millisUntilFinished;
                // Example: 3,723,000 ms is 3,723 s, giving second 3, minute 62 % 60 = 2 and hour
                // 1; hours are not wrapped, so 100 or more hours shows three digits.
                long second = (millis / 1000) % 60;
                long minute = ((millis / 1000) / 60) % 60;
                long hour = ((millis / 1000) / 60) / 60;

                try {
                    // Inside the last 30 seconds the timer plays the bell once and paints every
                    // digit, title and colon red.
                    if (millisUntilFinished < timeBlinkInMilliseconds) {
                        // soundFlag lets the bell start on the first warning tick only; the flag
                        // stays false until a method here re-arms it.
                        if (TakeBreak.instance.soundFlag == true) {
                            TakeBreak.instance.soundFlag = false;
                            // A bell chosen on the break screen wins; otherwise the bundled
                            // clock_timer sound plays.
                            if (TakeBreak.instance.customBell != null)
                                TakeBreak.instance.myPlayer.playRingtone(activity, TakeBreak.instance.customBell);
                            else TakeBreak.instance.myPlayer.play(activity, R.raw.clock_timer);
                        }

                        TakeBreak.instance.txtHour.setTextColor(activity.getResources().getColor(R.color.red));
                        TakeBreak.instance.txtMinute.setTextColor(activity.getResources().getColor(R.color.red));
                        TakeBreak.instance.txtSec.setTextColor(activity.getResources().getColor(R.color.red));

                        TakeBreak.instance.txtHourTitle.setTextColor(activity.getResources().getColor(R.color.red));
                        TakeBreak.instance.txtMinuteTitle.setTextColor(activity.getResources().getColor(R.color.red));
                        TakeBreak.instance.txtSecTitle.setTextColor(activity.getResources().getColor(R.color.red));

                        TakeBreak.instance.txtColon1.setTextColor(activity.getResources().getColor(R.color.red));
                        TakeBreak.instance.txtColon2.setTextColor(activity.getResources().getColor(R.color.red));


                    } else {

                        // Above the threshold the theme colour is applied on every tick, which
                        // also clears any red left from the previous timer.
                        TakeBreak.instance.txtHour.setTextColor(activity.getResources().getColor(R.color.appTheme2));
                        TakeBreak.instance.txtMinute.setTextColor(activity.getResources().getColor(R.color.appTheme2));
                        TakeBreak.instance.txtSec.setTextColor(activity.getResources().getColor(R.color.appTheme2));

                        TakeBreak.instance.txtHourTitle.setTextColor(activity.getResources().getColor(R.color.appTheme2));
                        TakeBreak.instance.txtMinuteTitle.setTextColor(activity.getResources().getColor(R.color.appTheme2));
                        TakeBreak.instance.txtSecTitle.setTextColor(activity.getResources().getColor(R.color.appTheme2));

                        TakeBreak.instance.txtColon1.setTextColor(activity.getResources().getColor(R.color.appTheme2));
                        TakeBreak.instance.txtColon2.setTextColor(activity.getResources().getColor(R.color.appTheme2));


                    }

                } catch (Exception e) {
                    // A failure in sound or colouring is reported and logged, and the digit update
                    // after the catch still runs.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("asd", "" + e.getMessage());
                }
                // Zero-padded to two places, so 5 seconds shows as "05".
                TakeBreak.instance.txtHour.setText(String.format("%02d", hour));
                TakeBreak.instance.txtMinute.setText(String.format("%02d", minute % 60));
                TakeBreak.instance.txtSec.setText(String.format("%02d", second % 60));
            }

            @Override
            public void onFinish() {
                // The extension menu opens, and the display is zeroed so a later extension adds
                // only the chosen minutes.
                extendTimer();

                TakeBreak.instance.txtHour.setText("00");
                TakeBreak.instance.txtMinute.setText("00");
                TakeBreak.instance.txtSec.setText("00");
            }
        }.start();

    }

    /**
     * Restarts the countdown at exactly totalTime ms, ignoring what the screen shows; ticks and
     * expiry behave as in newCountDown.
     */
    public void refreshTimer(long totalTime) {
        TakeBreak.instance.soundFlag = true;
        TakeBreak.instance.myPlayer.stop();

        // Same cancel-then-replace order as the other restart methods, so only one timer drives
        // the views.
        TakeBreak.instance.countDownTimer.cancel();
        TakeBreak.instance.countDownTimer = new CountDownTimer(totalTime, 1000) {

            public void onTick(long millisUntilFinished) {
                // Ticks behave as in newCountDown: publish remaining time, warn below 30 s, redraw
                // the digits.
                MyHelper.totalTimeCountInMilliseconds = millisUntilFinished;
                long millis = millisUntilFinished;
                long second = (millis / 1000) % 60;
                long minute = ((millis / 1000) / 60) % 60;
                long hour = ((millis / 1000) / 60) / 60;

                try {
                    if (millisUntilFinished < timeBlinkInMilliseconds) {
                        if (TakeBreak.instance.soundFlag == true) {
                            TakeBreak.instance.soundFlag = false;
                            if (TakeBreak.instance.customBell != null)
                                TakeBreak.instance.myPlayer.playRingtone(activity, TakeBreak.instance.customBell);
                            else TakeBreak.instance.myPlayer.play(activity, R.raw.clock_timer);
                        }

                        TakeBreak.instance.txtHour.setTextColor(activity.getResources().getColor(R.color.red));
                        TakeBreak.instance.txtMinute.setTextColor(activity.getResources().getColor(R.color.red));
                        TakeBreak.instance.txtSec.setTextColor(activity.getResources().getColor(R.color.red));

                        TakeBreak.instance.txtHourTitle.setTextColor(activity.getResources().getColor(R.color.red));
                        TakeBreak.instance.txtMinuteTitle.setTextColor(activity.getResources().getColor(R.color.red));
                        TakeBreak.instance.txtSecTitle.setTextColor(activity.getResources().getColor(R.color.red));

                        TakeBreak.instance.txtColon1.setTextColor(activity.getResources().getColor(R.color.red));
                        TakeBreak.instance.txtColon2.setTextColor(activity.getResources().getColor(R.color.red));


                    } else {

                        TakeBreak.instance.txtHour.setTextColor(activity.getResources().getColor(R.color.appTheme2));
                        TakeBreak.instance.txtMinute.setTextColor(activity.getResources().getColor(R.color.appTheme2));
                        TakeBreak.instance.txtSec.setTextColor(activity.getResources().getColor(R.color.appTheme2));

                        TakeBreak.instance.txtHourTitle.setTextColor(activity.getResources().getColor(R.color.appTheme2));
                        TakeBreak.instance.txtMinuteTitle.setTextColor(activity.getResources().getColor(R.color.appTheme2));
                        TakeBreak.instance.txtSecTitle.setTextColor(activity.getResources().getColor(R.color.appTheme2));

                        TakeBreak.instance.txtColon1.setTextColor(activity.getResources().getColor(R.color.appTheme2));
                        TakeBreak.instance.txtColon2.setTextColor(activity.getResources().getColor(R.color.appTheme2));

                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("asd", "" + e.getMessage());

                }

                TakeBreak.instance.txtHour.setText(String.format("%02d", hour));
                TakeBreak.instance.txtMinute.setText(String.format("%02d", minute % 60));
                TakeBreak.instance.txtSec.setText(String.format("%02d", second % 60));
            }

            @Override
            public void onFinish() {
                // Expiry likewise opens the extension menu and zeroes the display.
                extendTimer();

                TakeBreak.instance.txtHour.setText("00");
                TakeBreak.instance.txtMinute.setText("00");
                TakeBreak.instance.txtSec.setText("00");
            }
        }.start();

    }

    /**
     * Adds minutes to the time left, taking the displayed value as the base.
     */
    public void addTimer(long time) { //addTimer() adds the given minutes to the remaining time
        TakeBreak.instance.soundFlag = true;
        TakeBreak.instance.myPlayer.stop();

        // After the cancel the display stays frozen at its last tick, which oldTime then reads.
        TakeBreak.instance.countDownTimer.cancel();

        // Example: 00:05:00 plus 10 minutes gives 300,000 + 600,000 = 900,000 ms.
        long totalTime = oldTime();
        totalTime += time * 60 * 1000;

        // Ticks and expiry behave as in newCountDown.
        TakeBreak.instance.countDownTimer = new CountDownTimer(totalTime, 1000) {

            public void onTick(long millisUntilFinished) {
                MyHelper.totalTimeCountInMilliseconds = millisUntilFinished;
                long millis = millisUntilFinished;
                long second = (millis / 1000) % 60;
                long minute = ((millis / 1000) / 60) % 60;
                long hour = ((millis / 1000) / 60) / 60;

                try {
                    if (millisUntilFinished < timeBlinkInMilliseconds) {
                        if (TakeBreak.instance.soundFlag == true) {
                            TakeBreak.instance.soundFlag = false;
                            if (TakeBreak.instance.customBell != null)
                                TakeBreak.instance.myPlayer.playRingtone(activity, TakeBreak.instance.customBell);
                            else TakeBreak.instance.myPlayer.play(activity, R.raw.clock_timer);
                        }

                        TakeBreak.instance.txtHour.setTextColor(activity.getResources().getColor(R.color.red));
                        TakeBreak.instance.txtMinute.setTextColor(activity.getResources().getColor(R.color.red));
                        TakeBreak.instance.txtSec.setTextColor(activity.getResources().getColor(R.color.red));

                        TakeBreak.instance.txtHourTitle.setTextColor(activity.getResources().getColor(R.color.red));
                        TakeBreak.instance.txtMinuteTitle.setTextColor(activity.getResources().getColor(R.color.red));
                        TakeBreak.instance.txtSecTitle.setTextColor(activity.getResources().getColor(R.color.red));

                        TakeBreak.instance.txtColon1.setTextColor(activity.getResources().getColor(R.color.red));
                        TakeBreak.instance.txtColon2.setTextColor(activity.getResources().getColor(R.color.red));


                    } else {

                        TakeBreak.instance.txtHour.setTextColor(activity.getResources().getColor(R.color.appTheme2));
                        TakeBreak.instance.txtMinute.setTextColor(activity.getResources().getColor(R.color.appTheme2));
                        TakeBreak.instance.txtSec.setTextColor(activity.getResources().getColor(R.color.appTheme2));

                        TakeBreak.instance.txtHourTitle.setTextColor(activity.getResources().getColor(R.color.appTheme2));
                        TakeBreak.instance.txtMinuteTitle.setTextColor(activity.getResources().getColor(R.color.appTheme2));
                        TakeBreak.instance.txtSecTitle.setTextColor(activity.getResources().getColor(R.color.appTheme2));

                        TakeBreak.instance.txtColon1.setTextColor(activity.getResources().getColor(R.color.appTheme2));
                        TakeBreak.instance.txtColon2.setTextColor(activity.getResources().getColor(R.color.appTheme2));

                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("asd", "" + e.getMessage());

                }

                TakeBreak.instance.txtHour.setText(String.format("%02d", hour));
                TakeBreak.instance.txtMinute.setText(String.format("%02d", minute % 60));
                TakeBreak.instance.txtSec.setText(String.format("%02d", second % 60));
            }

            @Override
            public void onFinish() {
                extendTimer();

                TakeBreak.instance.txtHour.setText("00");
                TakeBreak.instance.txtMinute.setText("00");
                TakeBreak.instance.txtSec.setText("00");
            }
        }.start();

    }


    /**
     * Converts the on-screen hh:mm:ss back to milliseconds; the running timer's own sub-second
     * remainder is lost, so the result is a whole number of seconds.
     */
    public long oldTime() {
        String timeHour = TakeBreak.instance.txtHour.getText().toString(); //Get hrs
        String timeMinute = TakeBreak.instance.txtMinute.getText().toString(); //Get mins
        String timeSec = TakeBreak.instance.txtSec.getText().toString(); //Get secs

        // Example: 00:02:30 gives 0 + 120,000 + 30,000 = 150,000 ms.
        return Long.valueOf(timeHour) * 3600 * 1000 +
                Long.valueOf(timeMinute) * 60 * 1000 +
                Long.valueOf(timeSec) * 1000;
    }

    /**
     * Example: 00:05:00 minus 2 minutes gives 300,000 − 120,000 = 180,000 ms; subtracting more
     * minutes than remain yields a negative value, since nothing clamps it.
     */
    public long newTime(long time) { //New time is always taken from the currently displayed time

        long oldTime = oldTime();
        oldTime -= time * 60 * 1000;  //Subtract the given minutes
        return oldTime;
    }

    /**
     * Mirror of addTimer: cancels the current timer and restarts it with the given minutes taken
     * off the displayed time.
     */
    public void subTimer(long time) { //subTimer() subtracts the given minutes from the remaining time
        TakeBreak.instance.soundFlag = true;
        TakeBreak.instance.myPlayer.stop();

        TakeBreak.instance.countDownTimer.cancel();

        long totalTime = newTime(time);
        // Ticks and expiry behave as in newCountDown.
        TakeBreak.instance.countDownTimer = new CountDownTimer(totalTime, 1000) {

            public void onTick(long millisUntilFinished) {
                MyHelper.totalTimeCountInMilliseconds = millisUntilFinished;
                long millis = millisUntilFinished;
                long second = (millis / 1000) % 60;
                long minute = ((millis / 1000) / 60) % 60;
                long hour = ((millis / 1000) / 60) / 60;
                try {
                    if (millisUntilFinished < timeBlinkInMilliseconds) {
                        if (TakeBreak.instance.soundFlag == true) {
                            TakeBreak.instance.soundFlag = false;
                            if (TakeBreak.instance.customBell != null)
                                TakeBreak.instance.myPlayer.playRingtone(activity, TakeBreak.instance.customBell);
                            else TakeBreak.instance.myPlayer.play(activity, R.raw.clock_timer);
                        }

                        TakeBreak.instance.txtHour.setTextColor(activity.getResources().getColor(R.color.red));
                        TakeBreak.instance.txtMinute.setTextColor(activity.getResources().getColor(R.color.red));
                        TakeBreak.instance.txtSec.setTextColor(activity.getResources().getColor(R.color.red));

                        TakeBreak.instance.txtHourTitle.setTextColor(activity.getResources().getColor(R.color.red));
                        TakeBreak.instance.txtMinuteTitle.setTextColor(activity.getResources().getColor(R.color.red));
                        TakeBreak.instance.txtSecTitle.setTextColor(activity.getResources().getColor(R.color.red));

                        TakeBreak.instance.txtColon1.setTextColor(activity.getResources().getColor(R.color.red));
                        TakeBreak.instance.txtColon2.setTextColor(activity.getResources().getColor(R.color.red));


                    } else {

                        TakeBreak.instance.txtHour.setTextColor(activity.getResources().getColor(R.color.appTheme2));
                        TakeBreak.instance.txtMinute.setTextColor(activity.getResources().getColor(R.color.appTheme2));
                        TakeBreak.instance.txtSec.setTextColor(activity.getResources().getColor(R.color.appTheme2));

                        TakeBreak.instance.txtHourTitle.setTextColor(activity.getResources().getColor(R.color.appTheme2));
                        TakeBreak.instance.txtMinuteTitle.setTextColor(activity.getResources().getColor(R.color.appTheme2));
                        TakeBreak.instance.txtSecTitle.setTextColor(activity.getResources().getColor(R.color.appTheme2));

                        TakeBreak.instance.txtColon1.setTextColor(activity.getResources().getColor(R.color.appTheme2));
                        TakeBreak.instance.txtColon2.setTextColor(activity.getResources().getColor(R.color.appTheme2));

                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("asd", "" + e.getMessage());

                }

                TakeBreak.instance.txtHour.setText(String.format("%02d", hour));
                TakeBreak.instance.txtMinute.setText(String.format("%02d", minute % 60));
                TakeBreak.instance.txtSec.setText(String.format("%02d", second % 60));
            }

            @Override
            public void onFinish() {
                extendTimer();

                TakeBreak.instance.txtHour.setText("00");
                TakeBreak.instance.txtMinute.setText("00");
                TakeBreak.instance.txtSec.setText("00");
            }
        }.start();

    }

    //Start TakeBreak Module
    private void takeBreak() {
        // Starts the break screen from the stored context, which only the Context constructor
        // sets.
        Intent intent = new Intent(context, TakeBreak.class);
        context.startActivity(intent);
    }

    private void refueling() {
        // Opens the refuelling screen the same way.
        Intent intent = new Intent(context, Refueling.class);
        context.startActivity(intent);
    }

    private void washingTruck() {
        // Opens the truck-wash screen the same way.
        Intent intent = new Intent(context, WashTruck.class);
        context.startActivity(intent);
    }

    /**
     * First of two confirmations: "Yes" leads on to dialogPermission2, which does the actual
     * ending, and "No" only closes the dialog.
     */
    public void dialogPermission() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(activity.getResources().getString(R.string.takeaBreakQuery));
        dialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialogPermission2();
                    }
                });
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Final confirmation to end the break; "Yes" clears the running flag, measures the break,
     * cancels its alarm and completes it, while "No" changes nothing.
     */
    public void dialogPermission2() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(activity.getResources().getString(R.string.takeaBreak));
        dialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Covers instances built with the Context constructor, whose activity
                        // field is null.
                        if (activity == null) {
                            activity = BaseActivity.instance;
                        }
                        SharedPreferences loginPreferences = activity.getSharedPreferences("logindata", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = loginPreferences.edit();
                        // Clears the flag set when the break was picked from the menu.
                        editor.putBoolean("isBreakInProgress", false).apply();

                        // Elapsed time from MyHelper.startingTime to now; it is 0 when no start
                        // time was recorded.
                        long total = totalTime(MyHelper.getTime());
                        //Cancel the break alarm
                        long totalSeconds = total / 1000;
                        // The alarm is cancelled with the elapsed time in whole seconds: 125,400
                        // ms becomes 125.
                        BaseActivity.instance.cancelBreakAlarm(totalSeconds);
                        // The full millisecond total goes on to build the spoken summary.
                        completeBreakAndPublishStatus(total);
                    }
                });
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Closes out a break: announces its length, stops the bell, saves the end time against the
     * stored log id, opens job acceptance when it applies, then finishes the host activity and
     * stops break checking.
     */
    public void completeBreakAndPublishStatus(long total) {
        // Example: 3,723,000 ms gives 3,723 s, 62 min and 1 h, formatted below as "01", "02" and
        // "03".
        long seconds = total / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;

        String hour = String.format("%02d", hours);
        String minute = String.format("%02d", minutes % 60);
        String second = String.format("%02d", seconds % 60);

        String breakMessage = "";
        // matches with "00" is a whole-string regex match, so it is true only for exactly "00";
        // the message names the largest non-zero unit.
        if (!hour.matches("00")) {
            breakMessage = "You Have had " + hour + " Hour " + minute + " Minutes and " + second + " Seconds break";
        } else if (!minute.matches("00")) {
            breakMessage = "You Have had " + minute + " Minutes and " + second + " Seconds break";
        } else {
            // Drops the leading zero: "05".split("0") gives ["", "5"], so the message says 5;
            // "00".split("0") gives an empty array because trailing empty strings are removed, so
            // the message says 0.
            if (second.startsWith("0")) {
                String[] secondNew = second.split("0");
                if (secondNew.length > 0)
                    breakMessage = "You Have had " + secondNew[1] + " Seconds break";
                else breakMessage = "You Have had 0 Second break";
            } else breakMessage = "You Have had " + second + " Seconds break";
        }

        //BreakType: 1-Take Break, 2-WashingBreak, 3-RefuelingBreak.

        TakeBreak.instance.speaker.allow(true);
        // Speech is enabled just before speaking so the summary is spoken aloud.
        TakeBreak.instance.speaker.speak(breakMessage);

        // Stops any bell still playing on the break screen.
        TakeBreak.instance.myPlayer.stop();

        // The end time is the current date-time, passed through MyHelper's encoding before being
        // sent.
        String endTime = MyHelper.encodedString(MyHelper.getDateTime());
        SharedPreferences preferences = activity.getSharedPreferences("logId", Context.MODE_PRIVATE);
        // The log id defaults to an empty string when none is stored, and saveBreakEndTime
        // receives it unchanged.
        String logid = preferences.getString("log_id", "");

        Request.getInstance(activity).saveBreakEndTime(logid, endTime);

        // Job acceptance opens only when the stored role is exactly "driver" and at least one job
        // awaits acceptance.
        if (BaseActivity.instance.loginPreferences.getString("job_acceptance", "").matches("driver") && MyHelper.acceptJobCount > 0) {
            activity.startActivity(new Intent(activity, JobAcceptanceActivity.class));
        }

        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for the single top task, whose base activity decides the navigation below.
        List<ActivityManager.RunningTaskInfo> taskInfo_main = activityManager.getRunningTasks(1);
        // Resets the forced-close marker in the break store.
        editorprefBreak.putString("isAppForcedClosed", "0").apply();
        // When the break screen is the root of the top task, finishing it would leave nothing
        // beneath it, so the job list is opened first.
        if (taskInfo_main.get(0).baseActivity.getClassName().equals("com.zalvalor.job.breakModule.TakeBreak")) {
            activity.startActivity(new Intent(activity, JobListTest.class));
        }
        // Finishes the hosting activity after any new screen has been started.
        activity.finish();

        // Counterpart of startBreakChecking, which was called when the break began.
        LocationService.stopBreakChecking();
    }

    /**
     * Returns the milliseconds from MyHelper.startingTime to endTime; an empty start time
     * short-circuits to 0.
     */
    public long totalTime(String endTime) {

        if (MyHelper.startingTime.matches("")) {
            return 0;
        } else {
            HourlyTimerHelper timeHelper = new HourlyTimerHelper(context);
            // Both timestamps go through the same HourlyTimerHelper conversion, so their
            // difference is in milliseconds; for example 125,000 − 0 gives 125,000.
            long startTimeLong = timeHelper.getTimeInMilliseconds(MyHelper.startingTime, "0");
            long endTimeLong = timeHelper.getTimeInMilliseconds(endTime, "0");

            return endTimeLong - startTimeLong;
        }
    }

}
