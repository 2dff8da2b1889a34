/*
 * Times a refueling break and records it when the driver finishes or cancels. onCreate calls init,
 * which reads the stored average and log count, starts a Handler loop that redraws an hh:mm:ss
 * clock every 100 ms from MyHelper.startRefuelingTime, and wires the Done and Cancel buttons. Done
 * folds the displayed duration into the stored running average, reports the break end through
 * Request and opens RefuelingDocket. Cancel asks for confirmation, then reports a cancelled break
 * and closes. The timer loop keeps running until onDestroy removes it.
 */
package com.zalvalor.job.breakModule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class Refueling extends BaseActivity {

    private String milliseconds;
    private String seconds;
    private String minutes;
    private String hours;
    private long hrs;
    private long mins;
    private long secs;
    private long elapsedTime;
    SharedPreferences loginPreferences;
    SharedPreferences.Editor editor;
    /**
     * Created with the activity, so its runnables run on the UI thread and may update the views
     * directly.
     */
    private Handler mHandler = new Handler();
    /**
     * Clock redraw period in milliseconds. The shown seconds still come from the wall clock, so
     * this only sets how soon a change appears.
     */
    private final int REFRESH_RATE = 100;
    TextView txtHour,txtMinute,txtSecs,txtColon1,txtColon2,txtStartingTime,txtAverageRefuellingTime,txtDriverName;
    Button btnCancel,btnDone;
    AlertDialog alertDialog;
    String mainUrl;
    Speaker speaker;
    /**
     * Stored average refueling time in whole seconds, as read from preferences. avgRefuelTime
     * below holds the same value in milliseconds for display.
     */
    int avgRefuelTimeFrmServer;

    long avgRefuelTime;
    /**
     * Number of refuelings already folded into the average. The Done handler uses it as the weight
     * of the old average.
     */
    int totalRefuelNumb;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        init();
    }

    /**
     * Overriding without calling super makes the back key do nothing, so the screen can only be
     * left through Done or Cancel.
     */
    @Override
    public void onBackPressed() {
    }

    private void init(){
        MyHelper.isDoJobActivity =false;
        setActivityName("Refueling");
        //Getting values from shared pref
        loginPreferences = getSharedPreferences("logindata", MODE_PRIVATE);
        editor = loginPreferences.edit();
        speaker = new Speaker(getApplicationContext());
        // Both stored values are strings and missing keys fall back to "0". A non-numeric stored
        // value would make Integer.parseInt throw here.
        avgRefuelTimeFrmServer = Integer.parseInt(loginPreferences.getString("refueling_time", "0"));
        totalRefuelNumb = Integer.parseInt(loginPreferences.getString("refueling_log_count", "0"));
        avgRefuelTime = avgRefuelTimeFrmServer*1000;
        RelativeLayout reportTitlebar = (RelativeLayout)findViewById(R.id.titlebar);
        reportTitlebar.setBackgroundColor(getResources().getColor(R.color.appTheme));
        txtHour=(TextView)findViewById(R.id.txt_Hour);
        txtMinute=(TextView)findViewById(R.id.txt_Min);
        txtSecs=(TextView)findViewById(R.id.txt_Sec);
        txtStartingTime=(TextView)findViewById(R.id.txtStartingTime);
        txtDriverName=(TextView)findViewById(R.id.driver_name);
        txtAverageRefuellingTime=(TextView)findViewById(R.id.txt_averageTime);
        txtColon1 = (TextView)findViewById(R.id.txt_colon1);
        txtColon2 = (TextView)findViewById(R.id.txt_colon2);
        // Fades the two colons between transparent and opaque once per second, reversing each
        // cycle, so the clock separators blink until onStop clears the animation.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000); //You can manage the blinking time with this parameter
        anim.setStartOffset(0);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        txtColon1.startAnimation(anim);
        txtColon2.startAnimation(anim);
        btnCancel =(Button)findViewById(R.id.btn_cancel) ;
        btnDone =(Button)findViewById(R.id.btn_done) ;

        // Starts the clock before the button listeners are attached. The first tick is posted
        // rather than run, so it only executes after init returns.
        stopWatch();
        cancelBreak();
        mainUrl = loginPreferences.getString("serverAddressText", "");
        String userFirstName = loginPreferences.getString("FirstName", "");
        String userLastName = loginPreferences.getString("LastName", "");
        String name = "Driver Name\n " + userFirstName + " " + userLastName;

        txtDriverName.setText(name);
        doneRefueling();

        populateAvgRefuelTime(avgRefuelTime);
        txtStartingTime.setText("Starting Time\n" + MyHelper.startingTime);
    }

    /**
     * Splits milliseconds into zero-padded hours, minutes and seconds, with hours not wrapped.
     * Example: 360000 ms gives 360 s, 6 min and 0 h, shown as 00:06:00.
     */
    private void populateAvgRefuelTime(long milliSec){

        long second = milliSec/1000;
        long minute = second / 60;
        long hour = second / 60 / 60;
        String txt_hour= String.format("%02d", hour);
        String txt_min= String.format("%02d", minute%60);
        String txt_sec= String.format("%02d", second%60);
        String avgTime = "Avg Refueling Time\n" + txt_hour + ":" + txt_min + ":" + txt_sec;
        txtAverageRefuellingTime.setText(avgTime);


    }

    private void doneRefueling(){
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // update the running average refueling time
                int tempCount = totalRefuelNumb + 1;
                editor.putString("refueling_log_count", ""+tempCount).commit();

                String hour = txtHour.getText().toString();
                String minute = txtMinute.getText().toString();
                String secs = txtSecs.getText().toString();
                // Reads the duration back from the clock fields rather than from elapsedTime, so
                // it is in whole seconds. Example: 00:10:00 gives 600.
                long elpasedTime =  Long.valueOf(secs) + Long.valueOf(minute)*60 + Long.valueOf(hour)*3600;
                // Weighted running mean in seconds using integer division. Example: an average of
                // 300 over 4 refuelings plus 600 gives (1200 + 600) / 5 = 360, which the next
                // refueling screen shows as its average.
                long newAvgTime = (avgRefuelTimeFrmServer * totalRefuelNumb + elpasedTime) /tempCount;
                editor.putString("refueling_time", ""+newAvgTime).commit();

                String currentTime = MyHelper.encodedString(MyHelper.getDateTime());    // date time
                String logId = getSharedPreferences("logId",Context.MODE_PRIVATE).getString("log_id","");
                // Sends the break's log id with the encoded current time. If the logId preferences
                // hold no id, an empty string is passed.
                Request.getInstance(Refueling.this).saveBreakEndTime(logId,currentTime);

                Intent intent =new Intent (Refueling.this,RefuelingDocket.class);
                startActivity(intent);
                // Finishing runs onDestroy, which stops the clock loop.
                Refueling.this.finish();

            }
        });
    }

    private void cancelBreak(){

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPermission();
            }
        });
    }


    /**
     * Confirmation for cancelling. Yes reports the cancel for the current log id with the encoded
     * time and closes without opening the docket, while No only closes the dialog. The dialog is
     * kept in alertDialog so onDestroy can dismiss it.
     */
    public void dialogPermission()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.refuelMessage));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String currentTime = MyHelper.encodedString(MyHelper.getDateTime());    // date time
                String logId = getSharedPreferences("logId",Context.MODE_PRIVATE).getString("log_id","");
                Request.getInstance(Refueling.this).CancelBreakRequest(logId,currentTime);
                Refueling.this.finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });

        alertDialog = builder.create();
        alertDialog.show();


    }


    private void stopWatch() {
        startClick();
    }

    /**
     * Removing any queued tick first keeps a single self-reposting chain, even if this is called
     * again.
     */
    public void startClick() {
        mHandler.removeCallbacks(startTimer);
        mHandler.postDelayed(startTimer, 0);
    }

    private Runnable startTimer = new Runnable() {
        public void run() {
            // Elapsed time is measured from the shared start timestamp on each tick, so late or
            // dropped ticks do not make the clock drift.
            elapsedTime = System.currentTimeMillis() - MyHelper.startRefuelingTime;
            updateTimer(elapsedTime);

            mHandler.postDelayed(this, REFRESH_RATE);
        }
    };

    /**
     * Converts elapsed milliseconds to display strings. Seconds and minutes wrap at 60, hours keep
     * counting, and each part under 10 gets a leading zero. Example: 3725000 ms gives 3725 s, 62
     * min and 1 h, which after wrapping shows as 01:02:05.
     */
    private void updateTimer(float time) {
        float tym = time / 1000;
        secs = (long) (tym );
        mins = (long) ((tym ) / 60);
        hrs = (long) (((tym ) / 60) / 60);

        secs = secs % 60;
        seconds = String.valueOf(secs);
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
        txtSecs.setText(seconds);


    }

    /**
     * Stops the colon blinking when the screen is no longer visible. The clock loop is left
     * running.
     */
    @Override
    protected void onStop() {
        super.onStop();
        txtColon2.clearAnimation();
        txtColon1.clearAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stops the tick chain so it no longer posts after the activity is gone. Also dismisses an
     * open cancel dialog so its window is not left attached to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(startTimer);
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    protected int getLayoutResourceId(){
        return R.layout.break_refueling;
    }
}
