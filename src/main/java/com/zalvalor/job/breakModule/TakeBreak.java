/*
 * Runs a lock-screen break countdown. It raises the ring volume, then counts down from
 * MyHelper.totalTimeCountInMilliseconds, turning the digits red and playing a sound once the time
 * left drops below FatigueManagement.timeBlinkInMilliseconds. The add, subtract and cancel
 * buttons, and the end of the countdown, hand their work to a new FatigueManagement built with
 * this activity and the server address. Break state passes between onDestroy and the next init
 * through the "breakPreference" file, so a break cut short by closing the app can be resumed or
 * finished. MyHelper static fields and the static instance carry state shared with other code.
 */
package com.zalvalor.job.breakModule;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.helper.HourlyTimerHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.helper.Speaker;
import com.zalvalor.model.FatigueManagement;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.R;

import me.grantland.widget.AutofitTextView;

public class TakeBreak extends BaseActivity {
    public CountDownTimer countDownTimer;
    /**
     * Passed unchanged to FatigueManagement.addTimer, newTime and subTimer, which decide the unit.
     */
    public long addTime = 15;
    public long subtractTime = 15;
    public TextView txtHour, txtSec, txtMinute, txtColon1, txtColon2, txtHourTitle, txtSecTitle, txtMinuteTitle;

    public boolean flag = true;//Only when this flag is true does the finished timer extend the break and stop the sound.
    /**
     * Set in init so other code can reach the running activity.
     */
    public static TakeBreak instance;
    /**
     * Makes the alert sound start at most once per activity, on the first tick below the blink
     * threshold. Nothing in this class sets it back to true.
     */
    public boolean soundFlag = true;
    public SharedPreferences loginPreferences, notiPref;
    Button btnCancel, btnAddTime, btnSubtractTime, btnChooseRingTone;
    public Uri customBell;
    AutofitTextView txtStartingTime;
    String truckID, mainUrl;
    AutofitTextView txtDriverName;
    public Speaker speaker;
    /**
     * Holds the string keys "isAppForcedClosed", "forceClosingTime", "aFBreakStartingTime" and
     * "totalBreakTimeLeftInMillis". Numbers are stored as text and parsed with Long.parseLong.
     */
    SharedPreferences prefBreak = null;
    SharedPreferences.Editor editorprefBreak = null;


    @Override
    protected int getLayoutResourceId() {
        return R.layout.break_taken;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());

        // Below API 23 the ring stream is simply set to its maximum. From 23 on, when zen_mode is
        // nonzero (Do Not Disturb), the volume is raised only if notification policy access is
        // granted. The flags value 0 shows no volume UI. getInt without a default throws if the
        // setting is missing, and that is caught below.
        try {
            if (Build.VERSION.SDK_INT < 23) {
                AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamVolume(
                        AudioManager.STREAM_RING,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_RING),
                        0);
            } else {
                int zenMode = Settings.Global.getInt(getContentResolver(), "zen_mode");
                if (zenMode > 0) {
                    NotificationManager n = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                    if (n.isNotificationPolicyAccessGranted()) {
                        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                        audioManager.setStreamVolume(
                                AudioManager.STREAM_RING,
                                audioManager.getStreamMaxVolume(AudioManager.STREAM_RING),
                                0);
                    }
                } else {
                    AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_RING,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_RING),
                            0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Lets the break screen appear over the lock screen and keeps the display on while the
        // countdown runs.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );

        init();
    }


    private void init() {

        setActivityName("TakeBreak");

        instance = TakeBreak.this;

        MyHelper.isDoJobActivity = false;

        prefBreak = getSharedPreferences("breakPreference", Context.MODE_PRIVATE);
        editorprefBreak = prefBreak.edit();

        RelativeLayout relativeLayout = findViewById(R.id.titlebar);
        relativeLayout.setBackgroundColor(getResources().getColor(R.color.appTheme));

        loginPreferences = getSharedPreferences("logindata", Context.MODE_PRIVATE);
        notiPref = getSharedPreferences("AllocatorNotifications", Context.MODE_PRIVATE);
        speaker = new Speaker(getApplicationContext());

        truckID = loginPreferences.getString("TruckId", "");
        mainUrl = loginPreferences.getString("serverAddressText", "");

        txtStartingTime = (AutofitTextView) findViewById(R.id.txtStartingTime);
        txtDriverName = findViewById(R.id.driver_name);
        txtHour = (TextView) findViewById(R.id.txt_Hour);
        txtSec = (TextView) findViewById(R.id.txt_Sec);
        txtMinute = (TextView) findViewById(R.id.txt_Min);
        txtHourTitle = (TextView) findViewById(R.id.txtHourTitle);
        txtSecTitle = (TextView) findViewById(R.id.txtSecTitle);
        txtMinuteTitle = (TextView) findViewById(R.id.txtMinTitle);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnChooseRingTone = (Button) findViewById(R.id.btnChooseRingTone);
        // Only installs the click listener, so it is safe to call before the other buttons are
        // looked up.
        chooseRingTone();
        btnAddTime = (Button) findViewById(R.id.btnAddTime);
        btnSubtractTime = (Button) findViewById(R.id.btnSubtractTime);
        txtColon1 = (TextView) findViewById(R.id.txt_colon1);
        txtColon2 = (TextView) findViewById(R.id.txt_colon2);

        // Fades from invisible to opaque over 1000 ms, then reverses, forever. Both colons share
        // this one animation, so they blink together on a two-second cycle.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000);
        anim.setStartOffset(0);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);

        txtColon1.startAnimation(anim);
        txtColon2.startAnimation(anim);

        String text = "Driver Name: " + loginPreferences.getString("FirstName", "") + " " + loginPreferences.getString("LastName", "");
        txtDriverName.setText(text);
        // The timer starts from whatever MyHelper.totalTimeCountInMilliseconds holds at this
        // moment, so that value must be set before the activity opens.
        countDown();
        addTime();
        subtractTime();
        cancelTakeTimer();

        // "1" means the last onDestroy saved a running break. It must be reset to "-1" afterwards
        // so the next onDestroy saves again instead of clearing the file.
        if (prefBreak.getString("isAppForcedClosed", "-1").matches("1")) {
            managePendingBreak();
        }

        editorprefBreak.putString("isAppForcedClosed", "-1").apply();

        // Runs after managePendingBreak so the label shows the starting time it restored.
        txtStartingTime.setText("Starting Time:" + MyHelper.startingTime);
    }

    // Resumes a break that was running when the app was closed
    private void managePendingBreak() {

        // Compares the time since closing with the time that was left. For example, with 600000 ms
        // left and a close 200000 ms ago, refreshTimer gets 400000. If 700000 ms have passed, the
        // timer started in init is cancelled, the display is zeroed and extendTimer runs. When a
        // key is missing it defaults to "0": a forceClosingTime of 0 makes diff the whole current
        // epoch, so the break counts as over.
        long breakStartingTime, forceClosingTime, currentTime, totalBreakTimeLeft, diff;
        breakStartingTime = Long.parseLong(prefBreak.getString("aFBreakStartingTime", "0"));
        forceClosingTime = Long.parseLong(prefBreak.getString("forceClosingTime", "0"));
        totalBreakTimeLeft = Long.parseLong(prefBreak.getString("totalBreakTimeLeftInMillis", "0"));
        currentTime = System.currentTimeMillis();
        diff = currentTime - forceClosingTime;
        MyHelper.startingTime = new HourlyTimerHelper(TakeBreak.this).parseDateTimeToYYMMDD(breakStartingTime);
        FatigueManagement fm = new FatigueManagement(TakeBreak.this, mainUrl);

        if (diff >= totalBreakTimeLeft) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            resetContent();
            fm.extendTimer();
        } else {
            long newTimeLeft = totalBreakTimeLeft - diff;
            fm.refreshTimer(newTimeLeft);
        }
    }


    /**
     * Besides zeroing the display in red, it sets the shared remaining time to 0, so onDestroy
     * saves 0 as the time left.
     */
    private void resetContent() {
        txtHour.setText("00");
        txtMinute.setText("00");
        txtSec.setText("00");
        txtHour.setTextColor(getResources().getColor(R.color.red));
        txtHourTitle.setTextColor(getResources().getColor(R.color.red));
        txtMinute.setTextColor(getResources().getColor(R.color.red));
        txtMinuteTitle.setTextColor(getResources().getColor(R.color.red));
        txtSec.setTextColor(getResources().getColor(R.color.red));
        txtSecTitle.setTextColor(getResources().getColor(R.color.red));
        txtColon1.setTextColor(getResources().getColor(R.color.red));
        txtColon2.setTextColor(getResources().getColor(R.color.red));

        MyHelper.totalTimeCountInMilliseconds = 0;
    }


    private void chooseRingTone() {
        btnChooseRingTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the system notification-sound picker, preselecting the tone saved under
                // "customTone". Request code 3 identifies this picker's result.
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Default Notification Sound");

                //If user previously selected some tone show this to Ringtone picker
                String defaultTone = loginPreferences.getString("customTone", "");
                customBell = Uri.parse(defaultTone);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, customBell);

                startActivityForResult(intent, 3);
            }
        });
    }


    private void cancelTakeTimer() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A display of exactly 00:00:00 means the break has run out, which leads to
                // dialogPermission2. Any other value leads to dialogPermission.
                if (txtHour.getText().toString().matches("00") && txtMinute.getText().toString().matches("00") && txtSec.getText().toString().matches("00")) {
                    new FatigueManagement(TakeBreak.this, mainUrl).dialogPermission2();
                } else {
                    new FatigueManagement(TakeBreak.this, mainUrl).dialogPermission();
                }
            }
        });
    }

    public void countDown() {
        // Ticks every 1000 ms. Each tick writes the time left back to the static field, so
        // onDestroy and FatigueManagement see the current value. For example, 3725000 ms gives sec
        // 3725, minutes 62 and hours 1, shown as 01:02:05.
        countDownTimer = new CountDownTimer(MyHelper.totalTimeCountInMilliseconds, 1000) {
            public void onTick(long millisUntilFinished) {
                MyHelper.totalTimeCountInMilliseconds = millisUntilFinished;
                long sec = millisUntilFinished / 1000;
                long diffMinutes = sec / 60;
                long diffHours = diffMinutes / 60;

                // Colours are set again on every tick, so if time is added above the threshold the
                // theme colour returns. The sound does not replay, because soundFlag stays false.
                if (millisUntilFinished < FatigueManagement.timeBlinkInMilliseconds) {
                    if (soundFlag) {
                        soundFlag = false;

                        String customBellString = loginPreferences.getString("customTone", "");
                        // With no saved tone, the bundled clock_timer sound plays instead.
                        if (!customBellString.matches("")) {
                            customBell = Uri.parse(customBellString);
                            myPlayer.playRingtone(TakeBreak.this, customBell);
                        } else {
                            myPlayer.play(TakeBreak.this, R.raw.clock_timer);
                        }
                    }
                    txtHour.setTextColor(getResources().getColor(R.color.red));
                    txtHourTitle.setTextColor(getResources().getColor(R.color.red));
                    txtMinute.setTextColor(getResources().getColor(R.color.red));
                    txtMinuteTitle.setTextColor(getResources().getColor(R.color.red));
                    txtSec.setTextColor(getResources().getColor(R.color.red));
                    txtSecTitle.setTextColor(getResources().getColor(R.color.red));
                    txtColon1.setTextColor(getResources().getColor(R.color.red));
                    txtColon2.setTextColor(getResources().getColor(R.color.red));

                } else {
                    txtHour.setTextColor(getResources().getColor(R.color.appTheme2));
                    txtHourTitle.setTextColor(getResources().getColor(R.color.appTheme2));
                    txtMinute.setTextColor(getResources().getColor(R.color.appTheme2));
                    txtMinuteTitle.setTextColor(getResources().getColor(R.color.appTheme2));
                    txtSec.setTextColor(getResources().getColor(R.color.appTheme2));
                    txtSecTitle.setTextColor(getResources().getColor(R.color.appTheme2));
                    txtColon1.setTextColor(getResources().getColor(R.color.appTheme2));
                    txtColon2.setTextColor(getResources().getColor(R.color.appTheme2));
                }

                txtHour.setText(String.format("%02d", diffHours));
                txtMinute.setText(String.format("%02d", diffMinutes % 60));
                txtSec.setText(String.format("%02d", sec % 60));
            }

            // Extending the break and stopping the sound depend on flag. The digits are zeroed
            // either way, since the last onTick may not have shown 00.
            public void onFinish() {
                FatigueManagement fm = new FatigueManagement(TakeBreak.this, mainUrl);

                if (flag) {
                    fm.extendTimer();
                    myPlayer.stop();
                }

                txtHour.setText("00");
                txtMinute.setText("00");
                txtSec.setText("00");
            }
        }.start();
    }

    public void addTime() {
        btnAddTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FatigueManagement(TakeBreak.this, mainUrl).addTimer(addTime);
            }
        });
    }


    public void subtractTime() {

        btnSubtractTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FatigueManagement fm = new FatigueManagement(TakeBreak.this, mainUrl);
                // newTime works out the total after subtracting. The subtraction is applied only
                // when that total is above zero; otherwise a toast is shown and the timer is left
                // unchanged.
                long newTotalTime = fm.newTime(subtractTime);

                if (newTotalTime > 0) {
                    fm.subTimer(subtractTime);
                } else
                    Toast.makeText(getApplicationContext(), "Current Time Is Less Then Selected Time", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // "-1", set in init, means this session's break is still recorded as running. The close
        // time and time left are saved, and the starting time is saved only if none is stored yet,
        // so the next init sees "1". Any other value clears the whole file. The locals below point
        // to the same "breakPreference" file as the fields.
        if (prefBreak.getString("isAppForcedClosed", "-1").matches("-1")) {
            editorprefBreak.putString("isAppForcedClosed", "1").apply();
            editorprefBreak.putString("forceClosingTime", System.currentTimeMillis() + "").apply();


            if (prefBreak.getString("aFBreakStartingTime", "0").matches("0")) {
                long startingTime = new HourlyTimerHelper(this).getTimeInMilliseconds(MyHelper.startingTime, "");
                editorprefBreak.putString("aFBreakStartingTime", startingTime + "").apply();
            }
            editorprefBreak.putString("totalBreakTimeLeftInMillis", MyHelper.totalTimeCountInMilliseconds + "").apply();
        } else {
            SharedPreferences prefBreak = getSharedPreferences("breakPreference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorprefBreak = prefBreak.edit();
            editorprefBreak.clear().apply();
        }

        // Stops ticks from updating views after destruction and ends the endless colon animation.
        countDownTimer.cancel();
        txtColon1.clearAnimation();
        txtColon2.clearAnimation();
        super.onDestroy();
    }

    /**
     * Left empty so the back key cannot leave the break screen; leaving goes through the cancel
     * button dialogs.
     */
    @Override
    public void onBackPressed() {

    }
}
