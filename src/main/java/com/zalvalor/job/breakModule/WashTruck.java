/*
 * Runs a truck-wash break screen whose clock counts up from MyHelper.startWashingTime. Beside the
 * clock it shows the driver's name, the starting time and the stored average wash time. init reads
 * the "logindata" preferences, binds the views, starts a Handler loop that redraws hours, minutes
 * and seconds every 100 ms, and wires the two buttons. Done reads the shown time back from those
 * text views, folds it into the stored average and wash count, sends the break end and closes.
 * Cancel asks for confirmation, sends a cancelled break and closes, and onDestroy stops the loop
 * and dismisses any open dialog.
 */
package com.zalvalor.job.breakModule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.helper.Speaker;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.R;

public class WashTruck extends BaseActivity {

    TextView txtDriverName, txtAverageWashingTime , txtStartingTime, txtHour,txtMinute,txtSec, txtColon1, txtColon2;
    Button btnCancel, btnDone;
    SharedPreferences loginPreferences, notiPref;
    SharedPreferences.Editor editor;
    /**
     * Average wash time in milliseconds, derived in init from the seconds value in preferences and
     * used only for display.
     */
    long avgWashTime;
    /**
     * Average wash time in seconds as stored under "washing_time"; Done weights it by
     * totalWashNumb to rebuild the running total.
     */
    int avgWashTimeFrmServer;
    /**
     * Number of washes already counted in the stored average, read from "washing_log_count".
     */
    int totalWashNumb;
    String mainUrl;
    Speaker speaker;
    AlertDialog alertDialog;

    /***
     * Start - Timer Data
     * ***/
    private long startTime;
    private Handler mHandler = new Handler();
    private long elapsedTime;
    /**
     * Delay in milliseconds between timer ticks; the display shows only whole seconds, so each
     * second is redrawn about ten times.
     */
    private final int REFRESH_RATE = 100;
    private String hours, minutes, seconds, milliseconds;
    private long secs, mins, hrs;
    /***
     * END - Timer Data
     * ***/

    @Override
    protected int getLayoutResourceId() {
        return R.layout.break_wash_truck;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
        // Keeps the screen awake and dismisses the keyguard so the running clock stays visible
        // during the wash.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        init();
    }

    private void init() {
        setActivityName("WashTruck");
        MyHelper.isDoJobActivity = false;
        loginPreferences = getSharedPreferences("logindata", MODE_PRIVATE);
        editor = loginPreferences.edit();

        notiPref = getSharedPreferences("AllocatorNotifications", MODE_PRIVATE);
        speaker = new Speaker(getApplicationContext());

        // Both values are stored as strings; a missing key parses as 0, and any non-integer text
        // makes parseInt throw here, so the screen fails to open.
        avgWashTimeFrmServer = Integer.parseInt(loginPreferences.getString("washing_time", "0"));
        totalWashNumb = Integer.parseInt(loginPreferences.getString("washing_log_count", "0"));
        // Converting seconds into miliseconds
        avgWashTime = avgWashTimeFrmServer * 1000;

        RelativeLayout titlebar = (RelativeLayout) findViewById(R.id.titlebar);
        titlebar.setBackgroundColor(getResources().getColor(R.color.appTheme));

        txtDriverName = (TextView) findViewById(R.id.driver_name);
        txtAverageWashingTime = (TextView) findViewById(R.id.txt_averageTime);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnDone = (Button) findViewById(R.id.btn_done);

        txtHour = (TextView) findViewById(R.id.txt_Hour);
        txtMinute = (TextView) findViewById(R.id.txt_Min);
        txtSec = (TextView) findViewById(R.id.txt_Sec);
        txtStartingTime = (TextView) findViewById(R.id.txtStartingTime);
        txtColon1 = (TextView) findViewById(R.id.txt_colon1);
        txtColon2 = (TextView) findViewById(R.id.txt_colon2);

        // Starts the tick loop; the first tick is posted with no delay but runs only after
        // onCreate returns, once every view is bound.
        stopWatch();
        cancelBreak();
        doneWash();

        mainUrl = loginPreferences.getString("serverAddressText", "");
        StringBuilder driverName = new StringBuilder();
        driverName.append("Driver Name").append("\n").append(" ");
        driverName.append(loginPreferences.getString("FirstName", ""));
        driverName.append(" ").append(loginPreferences.getString("LastName", ""));
        txtDriverName.setText(driverName);

        populateAvgWashTime(avgWashTime);
        txtStartingTime.setText("Starting Time" + "\n" + MyHelper.startingTime);
    }

    /**
     * Splits a millisecond duration into zero-padded hours, minutes and seconds; for example
     * 3725000 ms gives 3725 s, 62 min and 1 h, shown as 01:02:05. Hours are not wrapped, so a very
     * long average shows three or more hour digits.
     */
    private void populateAvgWashTime(long time) {
        long seconds = time / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        StringBuilder averageTime = new StringBuilder();
        averageTime.append("Avg Washing Time").append(" \n ");
        averageTime.append(String.format("%02d", hours)).append(":");
        averageTime.append(String.format("%02d", minutes % 60)).append(":");
        averageTime.append(String.format("%02d", seconds % 60));
        txtAverageWashingTime.setText(averageTime);
    }

    private void cancelBreak() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPermission();
            }
        });

    }

    /**
     * Shows a confirmation that a tap outside cannot dismiss. Yes sends a cancelled break for the
     * "log_id" in the "logId" preferences (empty if none) with the encoded current time and closes
     * the screen, leaving the wash count and average untouched; No only closes the dialog.
     */
    public void dialogPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.washingMessage));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // CancelBreak
                String current_timeStamp = MyHelper.getDateTime();
                String encoded_current_time = MyHelper.encodedString(current_timeStamp);
                SharedPreferences logIdPref = getSharedPreferences("logId", MODE_PRIVATE);
                String logId = logIdPref.getString("log_id", "");
                Request.getInstance(WashTruck.this).CancelBreakRequest(logId, encoded_current_time);
                finish();

            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Kept in a field so onDestroy can dismiss it if the activity goes away while it is
        // showing.
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    private void doneWash() {
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int newWashCount = totalWashNumb + 1;
                // The new count is saved first, but totalWashNumb still holds the old count, which
                // the weighted average below needs.
                editor.putString("washing_log_count", newWashCount + "").commit();

                String hour = txtHour.getText().toString();
                String min = txtMinute.getText().toString();
                String second = txtSec.getText().toString();

                // Works because updateTimer writes only digits into these views; for example "00",
                // "03" and "20" give 200 seconds.
                long totalSecond = Long.valueOf(second) + (Long.valueOf(min) * 60) + (Long.valueOf(hour) * 3600);
                // Rebuilds the previous total from average times count, adds this wash and divides
                // by the new count, truncating; for example an average of 120 s over 4 washes plus
                // a 200 s wash gives (480 + 200) / 5 = 136 s, stored as "136".
                long newTotalTimeInSeconds = (avgWashTimeFrmServer * totalWashNumb) + totalSecond;
                long newAvgTime = newTotalTimeInSeconds / newWashCount;
                editor.putString("washing_time", newAvgTime + "").commit();

                String current_timeStamp = MyHelper.getDateTime();
                String encoded_current_time = MyHelper.encodedString(current_timeStamp);
                SharedPreferences logIdPref = getSharedPreferences("logId", MODE_PRIVATE);
                String logId = logIdPref.getString("log_id", "");
                // Sends the break end for the same log id Cancel would use, after both preference
                // writes have been committed.
                Request.getInstance(WashTruck.this).saveBreakEndTime(logId, encoded_current_time);

                finish();
            }
        });
    }

    private void stopWatch() {
        startClick();
    }

    /**
     * Removing any pending tick before posting keeps a second call from starting a parallel loop.
     */
    public void startClick() {
        mHandler.removeCallbacks(startTimer);
        mHandler.postDelayed(startTimer, 0);
    }

    private Runnable startTimer = new Runnable() {
        public void run() {
            // Elapsed time is measured from the shared MyHelper.startWashingTime, not from this
            // activity's start, so a recreated screen resumes the same count.
            elapsedTime = System.currentTimeMillis() - MyHelper.startWashingTime;
            updateTimer(elapsedTime);
            // Reposts itself, so the loop keeps running until onDestroy removes it.
            mHandler.postDelayed(this, REFRESH_RATE);


        }
    };

    /**
     * Converts elapsed milliseconds to display strings; for example 3725400 ms gives 3725 s, 62
     * min and 1 h, reduced to 5 seconds and 2 minutes, shown as 01, 02 and 05.
     */
    private void updateTimer(float time) {
        secs = (long) (time / 1000);
        mins = (long) ((time / 1000) / 60);
        hrs = (long) (((time / 1000) / 60) / 60);

        secs = secs % 60;
        seconds = String.valueOf(secs);
        // Zero becomes "00" and 1 to 9 gain a leading zero; a negative value, from a start time
        // later than now, is shown unpadded.
        if (secs == 0) {
            seconds = "00";
        }
        if (secs < 10 && secs > 0) {
            seconds = "0" + seconds;
        }

        mins = mins % 60;
        minutes = String.valueOf(mins);
        if (mins == 0) {
            minutes = "00";
        }
        if (mins < 10 && mins > 0) {
            minutes = "0" + minutes;
        }

        // Hours are never wrapped, so a count past 99 hours shows three digits.
        hours = String.valueOf(hrs);
        if (hrs == 0) {
            hours = "00";
        }
        if (hrs < 10 && hrs > 0) {
            hours = "0" + hours;
        }


        milliseconds = String.valueOf((long) time);
        if (milliseconds.length() == 2) {
            milliseconds = "0" + milliseconds;
        }
        if (milliseconds.length() <= 1) {
            milliseconds = "00";
        }

        txtHour.setText(hours);
        txtMinute.setText(minutes);
        txtSec.setText(seconds);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the colon blinking while hidden; onResume starts a fresh animation each time the
        // screen returns.
        txtColon2.clearAnimation();
        txtColon1.clearAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the colon blinking each time the screen becomes visible: the colons fade in and
        // out over 1000 ms each way, reversing forever, so the clock blinks once per second.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000);
        anim.setStartOffset(0);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        txtColon1.startAnimation(anim);
        txtColon2.startAnimation(anim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the self-posting tick would keep running and updating views of a destroyed
        // activity.
        mHandler.removeCallbacks(startTimer);
        // Dismissing here keeps the dialog window from outliving its activity.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Back is swallowed, so the shown ways off this screen are Cancel and Done, each sending its
     * request before finishing.
     */
    @Override
    public void onBackPressed() {
        //do Nothing
    }

}
