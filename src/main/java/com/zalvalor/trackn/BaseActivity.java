package com.zalvalor.trackn;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.michael.easydialog.EasyDialog;
import com.zalvalor.Classes.JobDetailDataManager;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.ExternalFiles.webCalls.AsyncTasks.LogoutApi;
import com.zalvalor.ExternalFiles.webCalls.AsyncTasks.PreLoadedJobs;
import com.zalvalor.InnerModules.AddJobModule.AddJobActivity;
import com.zalvalor.InnerModules.DTHistoryModule.DTHParentActivity;
import com.zalvalor.InnerModules.SwapJobsModule.BLEConnection.BluetoothConnectivity;
import com.zalvalor.InnerModules.SwapJobsModule.Model.DriverTruckDetailModel;
import com.zalvalor.InnerModules.SwapJobsModule.Model.SwapLocationDetail;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobHelper.SwapHelper;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobMaster.SwapJobsActivity;
import com.zalvalor.InnerModules.inventoryMoudle.InventoryParent;
import com.zalvalor.Receiver.AblyReceiver;
import com.zalvalor.Receiver.BroadcastNotificationHandler;
import com.zalvalor.adapters.AdapterPushNotification;
import com.zalvalor.application.AppDelegate;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.LocationHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.helper.MyPlayer;
import com.zalvalor.helper.Speaker;
import com.zalvalor.interfaces.DoJobFragmentListener;
import com.zalvalor.interfaces.InventoryListeners;
import com.zalvalor.interfaces.RequestInterface;
import com.zalvalor.job.BaseFragment;
import com.zalvalor.job.DoJob;
import com.zalvalor.job.DynamicNewJobFragment;
import com.zalvalor.job.ItemApprovalFragment;
import com.zalvalor.job.JobConfirmationFragment;
import com.zalvalor.job.JobDeliverAddressFragment;
import com.zalvalor.job.JobDeliverItemFragment;
import com.zalvalor.job.JobInventoryReturnFragment;
import com.zalvalor.job.JobPickUpAddressFragment;
import com.zalvalor.job.JobPickUpLoadItemFragment;
import com.zalvalor.job.JobPickUpStartFragment;
import com.zalvalor.job.JobProofOfDeliveryFragment;
import com.zalvalor.job.breakModule.BreakAlarm;
import com.zalvalor.model.FatigueManagement;
import com.zalvalor.model.InventoryItemData;
import com.zalvalor.model.ItemStateAndQuantityManager;
import com.zalvalor.model.PushNotification;
import com.zalvalor.services.BackgroundAPIService;
import com.zalvalor.services.LocationService;
import com.zalvalor.services.LocationThread;
import com.zalvalor.trackn.DocumentModule.PreviewDocumentActivity;
import com.zalvalor.trackn.MotorVehicleIncident.MotorVehicleIncidentActivity;
import com.zalvalor.trackn.PrestartManagement.PrestartLogActivity;
import com.zalvalor.trackn.UserProfile.ManageUserProfile;
import com.zalvalor.util.CustomTextWatcher;

import io.ably.lib.types.Message;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply their layout through getLayoutResourceId. They inherit the request callbacks
 * and the Google API connection callbacks that turnGPSOn registers.
 */
public abstract class BaseActivity extends AppCompatActivity implements RequestInterface, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Screens set this name through setActivityName, and many methods compare it with values such
     * as "DoJob", "JobListTest" or "JobAcceptanceActivity". The comparison decides which screen
     * gets refreshed and whether an alert may appear at all.
     */
    public static String activityName;
    /**
     * Replaced with a new Speaker on every onCreate, so the static always holds the one made by
     * the most recently created subclass.
     */
    public static Speaker speaker;
    /**
     * Set in onCreate and again in onResume, so it points to the latest created or resumed
     * subclass. Dialogs and toasts built on instance show on that activity, not necessarily on
     * this one.
     */
    public static BaseActivity instance;
    public Request request;
    public MyPlayer myPlayer;
    /**
     * The four stores are "logindata" (login, fatigue and settings flags), "jobdata" (current job
     * and group info), "AllocatorNotifications" (notification flags) and "jobDetailData" (the
     * day's job list and group details).
     */
    public SharedPreferences loginPreferences, prefJobs, prefNotification, jobDetailPreference2;
    /**
     * editorJobsData is not assigned in onCreate. The reply handlers and updateGroupJobInfo assign
     * it from prefJobs or the "jobdata" preferences before they use it.
     */
    public SharedPreferences.Editor editorLogin, editorJobsData, editorJobDetail, editorNotification;
    /**
     * Registered in onResume for location provider changes and unregistered in onPause.
     */
    BroadcastNotificationHandler gpsReceiver = new BroadcastNotificationHandler();
    LocationHelper locationHelper;
    TextView txtNextBreak;
    public TextView txtJobAcceptanceCount;
    /**
     * Stays null unless the "push_notifications" login preference is "1" when onCreate runs.
     */
    public BroadcastReceiver receiver;
    public DoJobFragmentListener doJobActivityListener;
    public InventoryListeners inventoryListeners;
    DB db;
    //====== Odometer reading
    String odometerReading = "";
    /**
     * These values are copied from the Request singleton once in onCreate, so they keep the values
     * it held at that moment. curOdometerReading is filled only from the odometer dialog.
     */
    String truckID = "";
    String driverSessionId = "";
    String curOdometerReading = "";
    String driverID = "";
    String mainURL = "";
    /**
     * True while the odometer dialog expects a typed reading. showCallbacks derives it from the
     * odometer tracking flags before the dialog is shown.
     */
    Boolean isOdometerReading;
    MyHelper myHelper;

    Timer timer;
    /**
     * Reset to 0 by simpleLogOut.
     */
    int count = 0;
    /**
     * Non-null while the job acceptance dialog is open. The timer reply and setUnAcceptedJobAlert
     * check it so they do not stack a second dialog, and the dialog's OK button clears it.
     */
    AlertDialog jobAcceptanceAlert;
    //====== Timer jobs
    Timer jobTimer;
    /**
     * Runs timeRunner. onDestroy interrupts it, and so does digitalClock when the layout has no
     * date_time view.
     */
    private Thread timerThread;
    /**
     * The job polling timer first fires after jobDelay (1 s) and then every jobPeriod (30 s).
     * jobCount stays 0 until the first online tick, so the first request goes out on the second
     * online tick.
     */
    int jobDelay = 1000, jobPeriod = 1000 * 30, jobCount = 0, locationCount = 0;
    /**
     * Holds the "push_notifications" flag read in onCreate. onPause unregisters receiver only when
     * it is "1".
     */
    String strPushNotification = "";
    public boolean isSwapJobActivity = false;
    /**
     * Both values are in seconds. workTime counts up each second. nextbreak counts down and goes
     * negative once the break is overdue.
     */
    long workTime = 0, nextbreak = 0;
    BreakAlarm breakAlarm;

    public AppDelegate appDelegate;

    /**
     * Static accessors for activityName; the value is shared by every subclass instance.
     */
    public static String getActivityName() {
        return activityName;
    }

    public static void setActivityName(String activityName) {
        BaseActivity.activityName = activityName;
    }

    /**
     * Called in onCreate before any view lookup, so subclasses must return a valid layout
     * resource.
     */
    protected abstract int getLayoutResourceId();


    /**
     * The setup order matters: the content view comes first so that digitalClock can find
     * date_time and txt_next_break, and the singletons and preferences are loaded before the
     * receiver, break alarm and clock thread that read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
        db = DB.getInstance(this);

        // Phones are locked to portrait. Large and extra-large screens follow the user's rotation.
        // A finishing activity also takes the tablet branch, because isTablet returns true for it.
        if (!isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        // Keeps the screen on and dismisses the keyguard while this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Assigned before the singletons are built, so code that runs while they are constructed
        // and reads BaseActivity.instance already sees this activity.
        instance = this;
        request = Request.getInstance(BaseActivity.this);
        myHelper = MyHelper.getInstance(this);

        // If there is no LocationManager or the GPS provider is off, turnGPSOn asks Play services
        // to show the system dialog that enables location.
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean gps_enabled = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!gps_enabled) {
            turnGPSOn(this);
        }

        bluetoothConnectivity = BluetoothConnectivity.getInstance(this);

        loginPreferences = getSharedPreferences("logindata", MODE_PRIVATE);

        myPlayer = new MyPlayer();

        locationHelper = LocationHelper.getInstance();

        timer = new Timer();

        // editorLogin is shared by the break logic, the token handling and the settings writes;
        // each write calls apply().
        editorLogin = loginPreferences.edit();

        speaker = new Speaker(getApplicationContext());

        prefJobs = getSharedPreferences("jobdata", MODE_PRIVATE);

        jobDetailPreference2 = getSharedPreferences("jobDetailData", 0); // 0 - for private mode
        editorJobDetail = jobDetailPreference2.edit();
        editorJobDetail.apply();

        prefNotification = getSharedPreferences("AllocatorNotifications", 0); // 0 - for private mode
        editorNotification = prefNotification.edit();
        editorNotification.apply();

        // These values are copied from the Request singleton once in onCreate; see the field
        // comment above.
        odometerReading = request.odometerReading;
        truckID = request.truckID;
        driverSessionId = request.driver_session_id;
        driverID = request.driverId;
        mainURL = request.baseUrl;
        locationCount = 0;

        // Working time arrives in milliseconds and is kept in seconds, so the clock can add one
        // per tick.
        workTime = MyHelper.getCurrentWorkingTime(this) / 1000;
        // jobDate is formatted as dd-MMM-yyyy from the device clock and is later passed to the
        // polling request in jobAcceptanceTimer.
        Calendar c = Calendar.getInstance();
        Date currentTime = c.getTime();
        // Take current date
        jobDate = new SimpleDateFormat("dd-MMM-yyyy").format(currentTime);
        appDelegate = (AppDelegate) getApplicationContext();

        strPushNotification = loginPreferences.getString("push_notifications", "0");
        if (strPushNotification.matches("1")) {
            // Handles the "com.zalvalor.trackn.refresharray" broadcasts that onResume registers
            // for. A "send_device_log" message triggers sendDeviceLog. Other messages become a
            // spoken greeting plus a dialog, except those of type "newJobNotification", which are
            // ignored here.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context arg0, Intent intent) {
                    // The message extra is read before the null check on the bundle, so every
                    // broadcast on this action is expected to carry a "message" extra.
                    if (intent != null && intent.getStringExtra("message").matches("send_device_log")) {
                        sendDeviceLog();
                    } else {

                        Bundle bundle1;
                        bundle1 = intent.getExtras();

                        if (bundle1 != null) {
                            String strType = bundle1.getString("type", "");

                            if (!strType.matches("newJobNotification")) {

                                // Speech is re-enabled before each message. The greeting is the
                                // driver's first name from the login data followed by the message
                                // text.
                                speaker.allow(true);
                                JobHelper jobHelper = JobHelper.getInstance();
                                String strFirstName = "Hi " + loginPreferences.getString("FirstName", "") + "Message For You";

                                // A JSONException from the dynamic_run lookup only skips the
                                // speech; the dialog below is still shown.
                                try {
                                    // Messages are not spoken during a dynamic run
                                    if (jobHelper.currentJobDetail != null && jobHelper.currentJobDetail.has("dynamic_run") && jobHelper.currentJobDetail.getString("dynamic_run").matches("1")) {
                                    } else {
                                        speaker.speak(strFirstName, intent.getStringExtra("message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // isAblyPushReceive is false here, so the dialog's OK button
                                // reports the notification status to the server instead of acting
                                // locally.
                                AlertDialog(bundle1.getString("message"), bundle1.getString("type"), bundle1.getString("notif_id"), bundle1.getString("notifUUID"), false, bundle1.getString("jobId"), bundle1.getString("groupId"));
                            }
                        }
                    }
                }
            };
        }

        // Break state is restored from the login preferences into MyHelper's statics. nextbreak is
        // the break moment (login time plus nextBreakTime seconds) minus now, in seconds. Example:
        // nextBreakTime 18000 and a login three hours ago give (18000000 − 10800000) / 1000 = 7200
        // seconds remaining.
        MyHelper.driverLoginTime = loginPreferences.getLong("driverLoginTime", 0);
        MyHelper.nextBreakTime = loginPreferences.getLong("nextBreakTime", 0);
        MyHelper.totalBreakTime = loginPreferences.getLong("totalBreakTime", 0);
        nextbreak = ((MyHelper.driverLoginTime + MyHelper.nextBreakTime * 1000) - System.currentTimeMillis()) / 1000;
        // Built after the three MyHelper statics are loaded, and given the same login preferences
        // and editor that this class uses.
        breakAlarm = BreakAlarm.getInstance(BaseActivity.this, loginPreferences, editorLogin);

        // Any non-empty fatigue type turns on the countdown display in digitalClock.
        String fatigueType = loginPreferences.getString("fatigueType", "");
        if (!fatigueType.matches("")) {
            isFatigueEnable = true;
        }

        // The alarm is set up only while "isAlarmActivated" is false and a fatigue type exists.
        // Afterwards the current MyHelper.nextBreakTime is written back, so the onResume
        // computation reads the same value.
        if (!loginPreferences.getBoolean("isAlarmActivated", false)) {

            if (!fatigueType.matches("")) {
                breakAlarm.setupAlarm();
                editorLogin.putLong("nextBreakTime", MyHelper.nextBreakTime).apply();
            }
        }

        // Started last, because digitalClock uses workTime, nextbreak and isFatigueEnable, which
        // the steps above set.
        timerThread = new Thread(new timeRunner());
        timerThread.start();
    }

    /**
     * The Intent is built with the context registered for the current activity name, but the
     * launch goes through this activity.
     */
    public void inventoryReturnTransaction() {
        Context context = MyHelper.getActivityContext(getActivityName());
        Intent intent = new Intent(context, InventoryParent.class);
        startActivity(intent);
    }


    /**
     * Opens the delivery type history screen on top of this activity.
     */
    public void deliveryTypeHistory() {

        Intent intent = new Intent(BaseActivity.this, DTHParentActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the user profile screen on top of this activity.
     */
    public void navigateToUserProfile() {

        Intent intent = new Intent(BaseActivity.this, ManageUserProfile.class);
        startActivity(intent);
    }

    /**
     * Calls digitalClock once a second until interrupted. An InterruptedException, thrown when
     * sleep is interrupted, sets the flag again so the loop condition ends the thread. Any other
     * exception is recorded and the loop carries on.
     */
    class timeRunner implements Runnable {

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    digitalClock();
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    /**
     * Set in onCreate when a fatigue type is stored. It switches the clock between work and break
     * counters and a plain date and time.
     */
    Boolean isFatigueEnable = false;

    /**
     * Called from the clock thread, so all view work is posted to the UI thread. Each call is one
     * tick: in fatigue mode workTime rises by 1 and nextbreak falls by 1. If the layout has no
     * date_time view, the clock thread is interrupted and the clock stops.
     */
    public void digitalClock() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView txtView = (TextView) findViewById(R.id.date_time);
                TextView txtNextBreak = (TextView) findViewById(R.id.txt_next_break);

                if (isFatigueEnable) {

                    workTime++;
                    nextbreak--;
                    // Example: workTime 3725 gives "Work Time : 01:02:05".
                    String strWorkTime = "Work Time : " + getConvertedTime(workTime);
                    String strNextBreak = getConvertedTime(nextbreak);
                    if (txtView != null) {
                        txtView.setText(strWorkTime);
                    } else {
                        timerThread.interrupt();
                    }

                    if (txtNextBreak != null) {

                        // getConvertedTime drops the sign, so an overdue break gets a "-" here.
                        // Example: nextbreak −90 shows "-00:01:30" in red.
                        if (nextbreak < 0) {
                            strNextBreak = "-" + strNextBreak;
                        }
                        String str = "Next Break : <font color=#c40000>" + strNextBreak + "</font>";
                        txtNextBreak.setText(Html.fromHtml(str));

                        // The label blinks once nextbreak reaches zero or goes negative. Before
                        // that, any running animation is cleared.
                        boolean isBreakPending = nextbreak > 0;
                        updateAnimation(txtNextBreak, isBreakPending);
                    }
                } else {

                    // Without fatigue tracking, the break label is hidden and the clock shows the
                    // date and time in the dateTimeFormat2 resource pattern.
                    if (txtNextBreak != null) {
                        txtNextBreak.setVisibility(View.GONE);
                    }

                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat dateformat2 = new SimpleDateFormat(getResources().getString(R.string.dateTimeFormat2), Locale.getDefault());
                    String currentDateTimeString = dateformat2.format(calendar.getTime());
                    if (txtView != null) {
                        txtView.setText(currentDateTimeString);
                    } else {
                        timerThread.interrupt();
                    }
                }
            }
        });
    }

    /**
     * Formats a second count as HH:MM:SS, using its absolute value. Hours are not wrapped at 24.
     * Example: 90061 → 25 h, 61 s left over → "25:01:01".
     */
    private static String getConvertedTime(long timeVal) {

        if (timeVal < 0) {
            timeVal = -timeVal;
        }

        long hours = timeVal / 3600;
        long mins = (timeVal % 3600) / 60;
        long secs = timeVal % 60;
        if (mins < 0) {
            mins = -mins;
        }

        if (secs < 0) {
            secs = -secs;
        }

        return String.format("%02d:%02d:%02d", hours, mins, secs);
    }

    /**
     * isBreakPending true means time remains before the break. false restarts the blink animation on
     * every call.
     */
    public void updateAnimation(TextView txtNextBreak, Boolean isBreakPending) {
        if (isBreakPending) {
            txtNextBreak.clearAnimation();
        } else {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.blink);
            txtNextBreak.startAnimation(anim);
        }
    }


    /**
     * The context is cast to Activity, so callers must pass one. The result is true for a
     * finishing activity or for a screen layout size of large or bigger.
     */
    public static boolean isTablet(Context context) {
        return ((Activity) context).isFinishing() || (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Cancels only the alarm that matches the stored breakCount (1, 2 or 3). Any other count
     * cancels nothing.
     */
    public void cancelBreakAlarm() {

        int breakCount = loginPreferences.getInt("breakCount", 0);

        if (breakCount == 1) {

            cancelFirstBreakAlarm();

        } else if (breakCount == 2) {

            cancelSecondBreakAlarm();

        } else if (breakCount == 3) {

            cancelThirdBreakAlarm();
        }

    }

    /**
     * Schedules the next fatigue break from login time. from is "1", "2", "3" or "4" and names the
     * stage just completed. All values are in milliseconds until the final division stores
     * MyHelper.nextBreakTime as seconds since login, which is then persisted.
     */
    private void trigerNextBreakAlarm(String from) {

        long loginTime;
        // The in-memory login time wins; the stored value is the fallback when the static is still
        // 0.
        if (MyHelper.driverLoginTime != 0) {

            loginTime = MyHelper.driverLoginTime;
        } else {

            loginTime = loginPreferences.getLong("driverLoginTime", 0);
        }

        // The break thresholds below are absolute times (login time plus an offset).
        // allDayLongBreak, in contrast, is a duration measured from now.
        long currentTime = System.currentTimeMillis();
        // Break thresholds measured from the driver's login time
        long normalFirstBreak, normalSecondBreak, normalThirdBreak, LongThirdBreak, allDayLongBreak;

        // A missing fatigueType defaults to "1" and uses the first table. Any other value uses the
        // second. Example first table: first break at login + 7 h (6 h + 60 min), long interval 5
        // h 30 min.
        if (loginPreferences.getString("fatigueType", "1").matches("1")) {

            normalFirstBreak = (6 * HRS) + (60 * MINS) + loginTime;
            normalSecondBreak = (8 * HRS) + loginTime;
            normalThirdBreak = (10 * HRS) + loginTime;
            LongThirdBreak = (11 * HRS) + loginTime;
            allDayLongBreak = (5 * HRS) + (30 * MINS);

        } else {

            normalFirstBreak = (8 * HRS) + loginTime;
            normalSecondBreak = (9 * HRS) + loginTime;
            normalThirdBreak = (11 * HRS) + loginTime;
            LongThirdBreak = (12 * HRS) + loginTime;
            allDayLongBreak = (6 * HRS) + (15 * MINS);
        }

        // After the first break: if the first-break point is still at least one long interval
        // away, a new alarm is set and the break falls one interval from now. Example (type "1",
        // login 1 h ago): diff 6 h ≥ 5.5 h, so nextBreakTime = (1 h + 5.5 h) / 1000 = 23400 s.
        // Otherwise the next break is the fixed second point, 8 h = 28800 s.
        if (from.matches("1")) {

            long diff = normalFirstBreak - currentTime;
            if (diff >= allDayLongBreak) {

                int breakCount = loginPreferences.getInt("breakCount", 0);
                breakAlarm.setUpNewAlarm(breakCount + 1);
                MyHelper.nextBreakTime = (System.currentTimeMillis() + allDayLongBreak - loginTime) / 1000;

            } else {

                MyHelper.nextBreakTime = (normalSecondBreak - loginTime) / 1000;
            }

        } else if (from.matches("2") || from.matches("3")) {

            long diff = normalThirdBreak - currentTime;

            if (diff >= allDayLongBreak) {

                int breakCount = loginPreferences.getInt("breakCount", 0);
                breakAlarm.setUpNewAlarm(breakCount + 1);

                MyHelper.nextBreakTime = (System.currentTimeMillis() + allDayLongBreak - loginTime) / 1000;

            } else {

                MyHelper.nextBreakTime = (LongThirdBreak - loginTime) / 1000;
            }

        } else if (from.matches("4")) {

            MyHelper.nextBreakTime = (System.currentTimeMillis() + allDayLongBreak - loginTime) / 1000;
            int breakCount = loginPreferences.getInt("breakCount", 0);
            breakAlarm.setUpNewAlarm(breakCount + 1);
        }

        editorLogin.putLong("nextBreakTime", MyHelper.nextBreakTime).apply();
    }

    final long MINS = 60 * 1000;
    final long HRS = 3600 * 1000;
    BluetoothConnectivity bluetoothConnectivity;

    /**
     * takenBreak is in seconds; it is added to the total as milliseconds. The stored breakCount
     * and the break length choose which alarms to cancel, the new count and the stage passed to
     * trigerNextBreakAlarm. Breaks of 15 minutes or less lower breakCount by one instead.
     */
    public void cancelBreakAlarm(long takenBreak) {

        MyHelper.totalBreakTime += takenBreak * 1000;

        editorLogin.putLong("totalBreakTime", MyHelper.totalBreakTime).apply();

        int breakCount = loginPreferences.getInt("breakCount", 0);

        // With count 1: 16–29 min goes to stage "1". 30–59 min sets the count to takenBreak / 900,
        // for example 2400 s → 2, and uses that as the stage. Over 60 min cancels every numbered
        // alarm, for example 4500 s → count 5, then stage "4".
        if (breakCount == 1) {

            if (takenBreak > (15 * 60) && takenBreak < (30 * 60)) {

                cancelNewBreakAlarm();
                cancelFirstBreakAlarm();
                trigerNextBreakAlarm("1");

            } else if (takenBreak > (15 * 60) && takenBreak < (60 * 60)) {

                cancelNewBreakAlarm();
                cancelFirstBreakAlarm();
                cancelSecondBreakAlarm();
                int newBreakCount = (int) (takenBreak / (60 * 15));
                editorLogin.putInt("breakCount", newBreakCount).apply();

                trigerNextBreakAlarm("" + newBreakCount);

            } else if (takenBreak > (60 * 60)) {

                cancelNewBreakAlarm();
                cancelFirstBreakAlarm();
                cancelSecondBreakAlarm();
                cancelThirdBreakAlarm();
                int newBreakCount = (int) (takenBreak / (60 * 15));
                editorLogin.putInt("breakCount", newBreakCount).apply();
                trigerNextBreakAlarm("4");

            } else {

                breakCount = loginPreferences.getInt("breakCount", 0);
                breakCount -= 1;
                editorLogin.putInt("breakCount", breakCount).apply();
            }

        } else if (breakCount == 2) {

            if (takenBreak > (15 * 60) && takenBreak < (45 * 60)) {

                cancelNewBreakAlarm();
                cancelSecondBreakAlarm();

                if (takenBreak > (30 * 60)) {

                    breakCount += 1;
                    editorLogin.putInt("breakCount", breakCount).apply();
                }

                trigerNextBreakAlarm("2");

            } else if (takenBreak > (45 * 60)) {

                cancelNewBreakAlarm();
                cancelSecondBreakAlarm();
                cancelThirdBreakAlarm();

                int newBreakCount = breakCount + (int) (takenBreak / (60 * 15));
                editorLogin.putInt("breakCount", newBreakCount).apply();

                trigerNextBreakAlarm("4");

            } else {

                breakCount = loginPreferences.getInt("breakCount", 0);
                breakCount -= 1;

                editorLogin.putInt("breakCount", breakCount).apply();
            }

        } else if (breakCount == 3) {

            if (takenBreak > (30 * 60)) {

                cancelNewBreakAlarm();
                cancelThirdBreakAlarm();
                int newBreakCount = breakCount + (int) ((takenBreak / (60 * 15)) - 1);
                editorLogin.putInt("breakCount", newBreakCount).apply();

                trigerNextBreakAlarm("4");
            } else if (takenBreak > (15 * 60)) {

                trigerNextBreakAlarm("3");

            } else {

                breakCount = loginPreferences.getInt("breakCount", 0);
                breakCount -= 1;

                editorLogin.putInt("breakCount", breakCount).apply();
            }
        } else if (breakCount == 4) {

            if (takenBreak > (15 * 60)) {

                cancelNewBreakAlarm();
                cancelThirdBreakAlarm();
                int newBreakCount = breakCount + (int) ((takenBreak / (60 * 15)) - 1);
                editorLogin.putInt("breakCount", newBreakCount).apply();

                trigerNextBreakAlarm("4");

            } else {

                breakCount = loginPreferences.getInt("breakCount", 0);
                breakCount -= 1;

                editorLogin.putInt("breakCount", breakCount).apply();
            }
        } else {

            if (takenBreak > (15 * 60)) {

                int newBreakCount = breakCount + (int) ((takenBreak / (60 * 15)) - 1);
                editorLogin.putInt("breakCount", newBreakCount).apply();
                cancelNewBreakAlarm();
                trigerNextBreakAlarm("4");
            }
        }
    }

    /**
     * The cancel methods below delegate to the BreakAlarm singleton built in onCreate, so they
     * depend on onCreate having run.
     */
    public void cancelFirstBreakAlarm() {
        breakAlarm.cancelFirstBreakAlarm();
    }

    public void cancelNewBreakAlarm() {
        breakAlarm.cancelNewBreakAlarm();
    }

    public void cancelWorkTimeBreakAlarm() {
        breakAlarm.cancelWorkTimeBreakAlarm();
    }

    public void cancelSecondBreakAlarm() {
        breakAlarm.cancelSecondBreakAlarm();
    }

    public void cancelThirdBreakAlarm() {
        breakAlarm.cancelThirdBreakAlarm();
    }

    /**
     * Shows a notification dialog chosen by type. Job-related types are dropped when no JobHelper
     * exists. isAblyPushReceive chooses between reporting the status to the server on OK and
     * acting locally. The types "allotrac_job_unallocated" and "force_logout" act at once without
     * a dialog, and "sendErrorLog" does nothing.
     */
    public void AlertDialog(final String message, final String type, final String notificationId, String uuid, boolean isAblyPushReceive, final String jobId, final String groupId) {

        // Returns early for the job-related types ("C", "0", "job_updated", the unallocation type
        // and "jobUpdateReload") when no job is loaded, because their handlers read JobHelper.
        if (JobHelper.instance == null && (type.matches("C") || type.matches("0") || type.matches("job_updated") ||
                type.matches("job_updated") || type.matches("allotrac_job_unallocated") || type.matches("jobUpdateReload"))) {
            return;
        }

        final boolean isFromAbly = isAblyPushReceive;
        final String uuidNow = uuid;
        final AlertDialog alertDialog;
        // One custom_dialog_layout view is inflated up front. Each case fills in its own title,
        // message and OK handler.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BaseActivity.this);
        View notificationDialogView = getLayoutInflater().inflate(R.layout.custom_dialog_layout, null);


        switch (type) {
            // Type "O": the non-Ably path reports the status, and RequestFinished's
            // sendPushNotifStatus branch has a matching "O" case that resets job statuses and
            // returns to the job list. The Ably path goes straight back to the job list when a job
            // is loaded.
            case "O":
                alertDialogBuilder.setView(notificationDialogView);
                alertDialogBuilder.setCancelable(false);

                TextView txtTitleO = notificationDialogView.findViewById(R.id.txtTile);
                txtTitleO.setText("Go Back");

                final TextView txtMessageO = notificationDialogView.findViewById(R.id.txtMessage);
                txtMessageO.setText(message);
                final TextView txtOkO = notificationDialogView.findViewById(R.id.txtOk);

                alertDialog = alertDialogBuilder.create();
                if (!isFinishing()) {
                    alertDialog.show();
                }

                txtOkO.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();

                        if (!isFromAbly) {

                            sendPushNotificationStatus(notificationId, type, uuidNow);
                        } else {

                            if (JobHelper.instance != null) {

                                finish();
                                Intent intent = new Intent(BaseActivity.this, JobListTest.class);
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                startActivity(intent);
                            }
                        }
                    }
                });
                break;

            // "GrpUpdated" refreshes the group. When this activity is already finishing, no dialog
            // appears. For notificationId "Inventory", the stored job details are replayed at once
            // through the "notification" path of RequestFinished.
            case "GrpUpdated":
                alertDialogBuilder.setView(notificationDialogView);
                alertDialogBuilder.setCancelable(false);

                TextView txtTileGU = notificationDialogView.findViewById(R.id.txtTile);
                txtTileGU.setText("Refresh");

                final TextView txtMessageGU = notificationDialogView.findViewById(R.id.txtMessage);
                txtMessageGU.setText(message);
                final TextView txtOkGU = notificationDialogView.findViewById(R.id.txtOk);

                alertDialog = alertDialogBuilder.create();
                if (!isFinishing()) {
                    alertDialog.show();
                }else {

                    if (notificationId.matches("Inventory")) {

                        groupNotificationScreenUpdated();
                        JSONObject result = generateResponseResult();

                        RequestFinished("notification", AppConstants.jobURL, result.toString());
                    }
                }

                txtOkGU.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();

                        // The Ably path makes no network call: the stored job list is wrapped by
                        // generateResponseResult and fed to RequestFinished as if it were a job
                        // list reply.
                        if (!isFromAbly) {

                            sendPushNotificationStatus(notificationId, type, uuidNow);
                        } else {

                            groupNotificationScreenUpdated();

                            JSONObject result = generateResponseResult();

                            RequestFinished("notification", AppConstants.jobURL, result.toString());
                        }
                    }
                });
                break;


            // The status is reported with the unallocation type before the dialog appears. The
            // dialog's OK button only closes it.
            case "showDialogue":
                sendPushNotificationStatus(notificationId, "allotrac_job_unallocated", uuidNow);

                alertDialogBuilder.setView(notificationDialogView);
                alertDialogBuilder.setCancelable(false);

                final TextView txtMessageSD = notificationDialogView.findViewById(R.id.txtMessage);

                TextView txtTileSD = notificationDialogView.findViewById(R.id.txtTile);
                txtTileSD.setText("Unallocation Alert");

                txtMessageSD.setText(message);
                final TextView txtOkSD = notificationDialogView.findViewById(R.id.txtOk);

                alertDialog = alertDialogBuilder.create();
                if (!isFinishing()) {
                    alertDialog.show();
                }

                txtOkSD.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                    }
                });
                break;
            case "sendErrorLog":
                break;

            // In "PickupDelivery" truck mode, pressing OK during the delivery stage first resets
            // the job's unload status through updateUnloadJobStatus, then reports the notification
            // status.
            case "job_updated":
                alertDialogBuilder.setView(notificationDialogView);
                alertDialogBuilder.setCancelable(false);

                TextView txtTileJU = notificationDialogView.findViewById(R.id.txtTile);
                txtTileJU.setText("Refresh");

                final TextView txtMessageJU = notificationDialogView.findViewById(R.id.txtMessage);
                txtMessageJU.setText(message);
                final TextView txtOkJU = notificationDialogView.findViewById(R.id.txtOk);

                alertDialog = alertDialogBuilder.create();
                if (!isFinishing()) {
                    alertDialog.show();
                }

                txtOkJU.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                        String truckMode = loginPreferences.getString("truckMode", "Truck");
                        if (truckMode.matches("PickupDelivery")) {
                            if (JobHelper.instance != null) {
                                if (JobHelper.instance.fragmentLocation.matches("delivery")) {
                                    updateUnloadJobStatus(jobId, false);
                                }
                            }
                        }

                        sendPushNotificationStatus(notificationId, type, uuidNow);
                    }

                });
                break;

            // Plain refresh notice; OK only reports the status, and the refresh is driven by the
            // "C" tag in RequestFinished.
            case "C":

                alertDialogBuilder.setView(notificationDialogView);
                alertDialogBuilder.setCancelable(false);

                TextView txtTileC = notificationDialogView.findViewById(R.id.txtTile);
                txtTileC.setText("Refresh");

                final TextView txtMessageC = notificationDialogView.findViewById(R.id.txtMessage);
                txtMessageC.setText(message);
                final TextView txtOkC = notificationDialogView.findViewById(R.id.txtOk);

                alertDialog = alertDialogBuilder.create();
                if (!isFinishing()) {
                    alertDialog.show();
                }

                txtOkC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                        sendPushNotificationStatus(notificationId, type, uuidNow);
                    }
                });
                break;

            // Opens the job list with the message, id and uuid as extras. It then removes the
            // current job from the stored list through unallocateJob and finishes this screen.
            case "allotrac_job_unallocated":

                Intent intent;

                intent = new Intent(BaseActivity.this, JobListTest.class);
                intent.putExtra("message", message);
                intent.putExtra("notificationId", notificationId);
                intent.putExtra("uuid", uuidNow);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                startActivity(intent);
                unallocateJob();
                finish();

                break;
            case "force_logout":

                gotoLoginView();
                break;

            // Group work (a dynamic run, or jobType "5") gets no dialog. Any exception while
            // reading the job detail leaves isGroupJob false, so the dialog is shown.
            case "jobUpdateReload":
                boolean isGroupJob = false;
                if (JobHelper.getInstance() != null) {
                    JobHelper jobHelper = JobHelper.getInstance();

                    try {
                        if ((jobHelper.currentJobDetail != null) && (jobHelper.currentJobDetail.has("dynamic_run") && jobHelper.currentJobDetail.getString("dynamic_run").matches("1")) || jobHelper.currentJobDetail.getString("jobType").matches("5")) {
                            isGroupJob = true;
                        } else {
                            isGroupJob = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    isGroupJob = false;
                }

                if (!isGroupJob) {
                    alertDialogBuilder.setView(notificationDialogView);
                    alertDialogBuilder.setCancelable(false);

                    TextView txtTileB = notificationDialogView.findViewById(R.id.txtTile);
                    txtTileB.setText("Refresh");

                    final TextView txtMessageB = notificationDialogView.findViewById(R.id.txtMessage);

                    txtMessageB.setText(message);
                    final TextView txtOkB = notificationDialogView.findViewById(R.id.txtOk);

                    alertDialog = alertDialogBuilder.create();
                    if (!isFinishing()) {
                        alertDialog.show();
                    }

                    txtOkB.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.cancel();
                            String truckMode = loginPreferences.getString("truckMode", "Truck");
                            sendPushNotificationStatus(notificationId, type, uuidNow);
                        }
                    });
                }
                break;

            // Any other type shows a generic "Notifications" dialog. After reporting the status,
            // OK refreshes the unread counter on whichever fragment or list screen is current.
            default:
                alertDialogBuilder.setView(notificationDialogView);
                alertDialogBuilder.setCancelable(false);

                TextView txtTitleA = notificationDialogView.findViewById(R.id.txtTile);
                txtTitleA.setText("Notifications");

                final TextView txtMessageA = notificationDialogView.findViewById(R.id.txtMessage);
                txtMessageA.setText(message);
                final TextView txtOkA = notificationDialogView.findViewById(R.id.txtOk);

                alertDialog = alertDialogBuilder.create();
                if (!isFinishing()) {
                    alertDialog.show();
                }

                txtOkA.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();

                        sendPushNotificationStatus(notificationId, type, uuidNow);

                        if (getActivityName().matches("DoJob")) {

                            FragmentManager fm = getFragmentManager();
                            Fragment f = fm.findFragmentById(R.id.fragment_container);
                            // The fragment in fragment_container is matched by class, and its tag
                            // then selects which static fragment instance gets
                            // updateNotifyCounter.
                            if (f != null && f instanceof JobConfirmationFragment || f instanceof JobPickUpAddressFragment || f instanceof JobDeliverAddressFragment) {
                                curFragmentName = f.getTag();
                                switch (curFragmentName) {
                                    case "JobConfirmationFragment":
                                        JobConfirmationFragment.confirmationFrag.updateNotifyCounter();
                                        break;
                                    case "JobPickUpAddressFragment":
                                        JobPickUpAddressFragment.instance.updateNotifyCounter();
                                        break;
                                    case "JobDeliverAddressFragment":
                                        JobDeliverAddressFragment.instance.updateNotifyCounter();
                                        break;
                                }
                            }
                        } else {

                            if (getActivityName().matches("JobListTest")) {

                                JobListTest.jobListInstance.updateNotifyCounter();
                            }
                        }
                    }
                });
                break;
        }
    }

    /**
     * Wraps the stored "jsonJobDetails" and "groupJobDetails" in the same shape as a server job
     * list reply (Result, Job_Details, Group_Details, Detail, Error). "Result" is added only after
     * both parses succeed, so a parse failure returns an object without it.
     */
    private JSONObject generateResponseResult() {

        JSONObject result = new JSONObject();
        try {
            JSONArray arrJobDetail = new JSONArray(jobDetailPreference2.getString("jsonJobDetails", "{}"));

            JSONObject objGroupJob = new JSONObject(jobDetailPreference2.getString("groupJobDetails", ""));

            result.put("Result", "Success");
            result.put("Job_Details", arrJobDetail);
            result.put("Group_Details", objGroupJob);
            result.put("Detail", "");
            result.put("Error", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sets the job's pickup address status back to "0", then walks the items stored under db for
     * the job. Loader-fed items with loader sync and the truck lock enabled switch DoJob to normal
     * mode. Items that have a loaded weight get their loaded data cleared and their per-unit
     * values re-sent.
     */
    public void updateUnloadJobStatus(String jobId, boolean isPreLoaded) {
        String enableSyncTruck = loginPreferences.getString("enableSyncTruck", "");
        String truck_sync_lock = loginPreferences.getString("truck_sync_lock", "");

        try {
            request.updateAddressStatus(jobId, "0", "pickup", isPreLoaded);
            String items_json = db.getJobItem(jobId, "data");

            JSONArray items = new JSONArray(items_json);

            for (int i = 0; i < items.length(); i++) {


                JSONObject itemDetail = items.getJSONObject(i);

                // All four flags are needed: the item came from the loader with item loading
                // enabled, and the login settings have both truck sync and the sync lock at "1".
                if (itemDetail.has("fromLoader") && itemDetail.has("itemLoaderEnabled") && itemDetail.getString("itemLoaderEnabled").matches("1") && enableSyncTruck.matches("1") && truck_sync_lock.matches("1")) {
                    if (DoJob.instance != null) {
                        DoJob.instance.editorJobsData.putString("EnableNormalMode", "1").apply();
                    }
                } else if (!itemDetail.getString("itemWeight_loaded").matches("")) {
                    String itemKgPerUnit = "";
                    String itemCubicMeter = "";

                    if (itemDetail.has("kgperunit")) {
                        itemKgPerUnit = itemDetail.getString("kgperunit");
                    }

                    if (itemDetail.has("cubicMeter")) {
                        itemCubicMeter = itemDetail.getString("cubicMeter");
                    }

                    // The cubic value is scaled by the item's weight field. Example: cubicMeter
                    // "0.5" and itemWeight "4" send "2.0".
                    if (!itemCubicMeter.matches("")) {
                        itemCubicMeter = Double.toString(Double.parseDouble(itemCubicMeter) * Double.parseDouble(itemDetail.getString("itemWeight")));
                    }

                    JSONObject customLWHJson = new JSONObject();
                    // Custom length, width and height are sent only when cubicMeasurementType is
                    // "1". Otherwise an empty object is sent.
                    if (itemDetail.has("cubicMeasurementType") && itemDetail.getString("cubicMeasurementType").matches("1")) {
                        customLWHJson.put("length", itemDetail.getString("length"));
                        customLWHJson.put("width", itemDetail.getString("width"));
                        customLWHJson.put("height", itemDetail.getString("height"));
                    }

                    request.updateItemsData(itemDetail.getString("idJobItem"), "null", itemKgPerUnit, itemCubicMeter, customLWHJson, jobId, "0");
                }
            }
        } catch (Exception e) {
            // Any exception, including a missing field on one item, is recorded and skips all
            // items after it.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * For a single (non-group) job, deletes the current job's entries from the stored day list by
     * idJobCustomer and saves the list again. Group jobs leave the list unchanged.
     */
    private void unallocateJob() {
        JobHelper jobHelper = JobHelper.getInstance();

        if (!jobHelper.isGroupJob) {
            try {
                String idJobCustomer = jobHelper.currentJobDetail.getString("idJobCustomer");
                JSONArray arrJsonJob = new JSONArray(jobDetailPreference2.getString("jsonJobDetails", ""));
                for (int jobCount = 0; jobCount < arrJsonJob.length(); jobCount++) {
                    JSONObject jsonJobDetail = arrJsonJob.getJSONObject(jobCount);
                    if (jsonJobDetail.getString("idJobCustomer").matches(idJobCustomer)) {
                        arrJsonJob.remove(jobCount);
                    }
                }

                editorJobDetail.putString("jsonJobDetails", arrJsonJob + "").apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The id must parse as an int, because it is also the system notification id that gets
     * cancelled. A non-numeric id such as "Inventory" throws, and nothing is cancelled or sent;
     * exceptions are only printed.
     */
    void sendPushNotificationStatus(String id, String type, String uuid) {

        try {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(Integer.parseInt(id));
            // An invalid uuid aborts sending the status
            if (uuid != null && !uuid.matches("")) {
                UUID.fromString(uuid);
            }

            request.sendPustNotification(id, MyHelper.getDateTime(), type);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Full logout. It stops location tracking, clears the login status, job data and notification
     * store, and leaves a force_logout flag plus the last notification message for the login
     * screen. It opens the login screen in a new cleared task, cancels every break alarm, clears
     * the cache and finishes this screen.
     */
    public void gotoLoginView() {
        MyHelper.unReadMsg = 0;
        Intent mLocService = new Intent(BaseActivity.this, LocationService.class);
        stopService(mLocService);

        // The tracking thread is interrupted and its static reference cleared, so a later
        // startLocationService check starts from a clean state.
        if (LocationThread.lastStarted != null) {
            LocationThread.lastStarted.interrupt();
            LocationThread.lastStarted = null;
        }

        MyHelper.manageLocationTrackerPrefs("Location Service Stopped from BaseActivity on Logout","Location Service",MyHelper.getDateTime(),"0","",getApplicationContext(),"0");

        SharedPreferences loginPreferences = getSharedPreferences("logindata", MODE_PRIVATE);
        loginPreferences.edit().putBoolean("login_status", false).apply();

        SharedPreferences jobPreferences = getSharedPreferences("jobdata", MODE_PRIVATE);
        jobPreferences.edit().clear().apply();

        SharedPreferences prefLogin = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editorLogin = prefLogin.edit();
        editorLogin.apply();

        /**
         * Preference to manage login fragment
         */
        SharedPreferences prefLoginFrag = getSharedPreferences("loginFragmentName", 0); // 0 - for private mode
        // The message is read from the notification store here, before that store is cleared
        // further down. Moving the clear earlier would hand the login screen an empty message.
        SharedPreferences.Editor edit = prefLoginFrag.edit();
        edit.putBoolean("force_logout", true).apply();
        edit.putString("message", prefNotification.getString("message", "")).apply();

        // The flags clear the whole back stack, so no job screen remains behind the login screen.
        Intent intent = new Intent(BaseActivity.this, LoginProcessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        edit.putString("logFragmentName", "").apply();

        SharedPreferences prefJob = getSharedPreferences("AllocatorNotifications", 0); // 0 - for private mode
        SharedPreferences.Editor editorJob = prefJob.edit();
        editorJob.clear().apply();

        LocationService locationService = new LocationService();
        locationService.stopLocationUpdates();

        MyHelper.manageLocationTrackerPrefs("Location Service Updates Stopped from BaseActivity on Logout","Location Service", MyHelper.getDateTime(),"0","",getApplicationContext(),"0");
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        cancelFirstBreakAlarm();
        cancelSecondBreakAlarm();
        cancelThirdBreakAlarm();
        cancelNewBreakAlarm();
        cancelWorkTimeBreakAlarm();

        MyHelper.clearCache(getApplicationContext());
        finish();
    }

    /**
     * When odometer tracking is off in either the login data or the Request singleton, the
     * job-available flag is copied from "jobdata" to "jobDetailData", where showCallbacks reads
     * it.
     */
    public void checkJobsAvailable() {

        if (loginPreferences.getString("track_odometer", "").matches("0") || request.track_truck_odometer.matches("0")) {

            boolean jobAvailable = prefJobs.getBoolean("isJobAvailable", false);
            editorJobDetail.putBoolean("isJobAvailable", jobAvailable).apply();
        }
        showCallbacks();
    }

    /**
     * With tracking off and no job available, the driver is logged out at once. Otherwise a
     * non-cancelable confirmation dialog appears, with an odometer field when tracking is on.
     */
    public void showCallbacks() {

        if ((loginPreferences.getString("track_odometer", "").matches("0") || request.track_truck_odometer.matches("0")) && !jobDetailPreference2.getBoolean("isJobAvailable", false)) {
            simpleLogOut(false);
        } else {
            // This is only a provisional value; the tracking flags further down decide
            // isOdometerReading before the dialog is shown.
            isOdometerReading = true;
            odometerReading = request.odometerReading;
            /// Show input dialogue to get the odometer reading
            MaterialDialog materialDialog = new MaterialDialog.Builder(instance)
                    .title("Confirmation")
                    .customView(R.layout.dialog_odometer_layout, true)
                    .positiveText("YES")
                    .negativeText("NO")
                    .callback(new MaterialDialog.ButtonCallback() {
                        // On YES, a typed reading is checked against the last reading. Result 1
                        // loads preloaded jobs, 2 asks whether to accept the large difference, and
                        // anything else shows an error toast. With tracking off, YES loads
                        // preloaded jobs directly. NO only closes the dialog.
                        @Override
                        public void onPositive(MaterialDialog dialog) {

                            if (!etOdometerReading.getText().toString().trim().matches("") && isOdometerReading) {

                                MyHelper.odometerReading = "";
                                curOdometerReading = etOdometerReading.getText().toString();
                                int validationResult = myHelper.isOdoReadingValidated(curOdometerReading, odometerReading);

                                // Any progress dialog held statically by Request is closed and
                                // cleared before the next request starts.
                                if (Request.isDialogVisible) {

                                    if (Request.dialog != null) {
                                        Request.dialog.dismiss();
                                    }
                                    Request.dialog = null;
                                }

                                if (validationResult == 1) {

                                    MyHelper.runAsyncTask(new PreLoadedJobs(getApplicationContext(), truckID, "JobList"));
                                } else if (validationResult == 2) {

                                    /// Alert to display if differance between present and recorded reading is much
                                    showOdometerReadingAlert(2);
                                } else {

                                    Toast.makeText(BaseActivity.this, AppConstants.ERROR_ODOMETERVALUE, Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                if (!isOdometerReading) {

                                    MyHelper.runAsyncTask(new PreLoadedJobs(getApplicationContext(), truckID, "JobList"));
                                } else {

                                    Toast.makeText(BaseActivity.this, "Please enter odometer reading !", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            /// nothing to do on Negative
                        }
                    }).build();

            viewOdometerReading = materialDialog.getActionButton(DialogAction.POSITIVE);
            etOdometerReading = (EditText) materialDialog.getCustomView().findViewById(R.id.et_verify_odometer_reading);

            TextView txtEnter = (TextView) materialDialog.getCustomView().findViewById(R.id.txtMessgae);
            TextView txtMsg2 = (TextView) materialDialog.getCustomView().findViewById(R.id.txtMessgae2);

            etOdometerReading.addTextChangedListener(new CustomTextWatcher(etOdometerReading, "OdometerVerifyFragment"));

            if (loginPreferences.getString("track_odometer", "").matches("0") || request.track_truck_odometer.matches("0")) {
                txtEnter.setVisibility(View.GONE);
                etOdometerReading.setVisibility(View.GONE);
                isOdometerReading = false;

            } else {
                txtEnter.setVisibility(View.VISIBLE);
                etOdometerReading.setVisibility(View.VISIBLE);
                isOdometerReading = true;
            }
            txtMsg2.setVisibility(View.VISIBLE);
            txtEnter.setText(R.string.Enter_Odometer);
            txtMsg2.setText(R.string.Complete_Job);

            // The previous reading is shown as the hint, and input is limited to 12 characters.
            etOdometerReading.setHint(odometerReading);
            etOdometerReading.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            materialDialog.setCancelable(false);

            if (!instance.isFinishing()) {
                materialDialog.show();
            }

            // Applied after show() so that the dialog window wraps its content.
            doKeepDialog(materialDialog);
        }
    }

    String jobDate = "";

    /**
     * "Log off" starts the odometer and logout flow in showCallbacks. "Wait for New Jobs" only
     * closes the dialog.
     */
    public void automaticLogoutAlertDialog() {


        AlertDialog.Builder builder = new AlertDialog.Builder(instance);

        builder.setMessage("You 've no new jobs. Would you like to");

        builder.setTitle("Confirmation");

        builder.setNegativeButton("Wait for New Jobs", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setPositiveButton("Log off", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                showCallbacks();
            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
        doKeepDialog(alertDialog);
    }

    EditText etOdometerReading;
    View viewOdometerReading;

    /**
     * Built on MyHelper.baseContext, which onResume sets to the resumed activity. YES with
     * buttonIndex 1 logs out and with 2 loads preloaded jobs; NO does nothing, so the odometer
     * dialog can be used again.
     */
    void showOdometerReadingAlert(final int buttonIndex) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyHelper.baseContext);
        alertDialog.setTitle("Odometer Limit!");

        alertDialog.setMessage("Your current odometer reading \" " + curOdometerReading + " \" differs a lot from your previous reading \" " + odometerReading + "\" . If you would like to proceed with the new reading, press Yes otherwise press No to change.");

        alertDialog.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        alertDialog.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (buttonIndex == 1) {
                            simpleLogOut(false);
                        } else if (buttonIndex == 2) {

                            MyHelper.runAsyncTask(new PreLoadedJobs(getApplicationContext(), truckID, "JobList"));
                        }
                    }
                });

        AlertDialog alert = alertDialog.create();

        alert.show();
        doKeepDialog(alert);
    }

    /**
     * The OK button needs a network. From the return-to-base stage it runs DoJob's return-to-base
     * step. From anywhere else it opens JobAcceptanceActivity, and coming from the job list it
     * finishes the list and passes isJobListView. In every case it then clears jobAcceptanceAlert
     * so a later poll can show the dialog again.
     */
    void showJobAcceptanceAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyHelper.baseContext);
        alertDialogBuilder.setTitle("Job Acceptance Alert");
        alertDialogBuilder.setMessage("A new job is waiting for your approval. Please Press Ok to Accept Job!");
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

                if (checkNetWork()) {


                    if (!MyHelper.fragmentLocation.matches("ReturnToBase")) {
                        Intent intent = new Intent(BaseActivity.this, JobAcceptanceActivity.class);

                        if (getActivityName().matches("JobListTest")) {
                            setActivityName("JobAcceptanceActivity");
                            intent.putExtra("isJobListView", "true");
                            startActivity(intent);
                            overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                            finish();
                        } else {
                            setActivityName("JobAcceptanceActivity");
                            startActivity(intent);
                            overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);

                        }
                    } else {

                        DoJob.instance.returnToBaseTransaction(true);
                    }

                } else {
                    Toast.makeText(BaseActivity.this, "Internet Connection Failed!!!", Toast.LENGTH_SHORT).show();
                }

                jobAcceptanceAlert.cancel();
                jobAcceptanceAlert = null;
            }
        });

        // When this activity is finishing, no dialog is created and jobAcceptanceAlert stays null.
        if (!isFinishing()) {
            jobAcceptanceAlert = alertDialogBuilder.create();
            jobAcceptanceAlert.show();
            doKeepDialog(jobAcceptanceAlert);
        }
    }

    /**
     * The logout request uses the session, truck and curOdometerReading copied earlier, which is
     * empty when no reading was typed. Holding the location service sends the extra
     * "finished_today" = "1" pair.
     */
    public void simpleLogOut(Boolean isLocationServiceHold) {
        count = 0;
        MyHelper.unReadMsg = 0;
        // check if at home location and manage mechanism
        request.isDriverInHomeLocation(loginPreferences);
        // Falls back to the application context when no activity is registered under the current
        // name.
        Context currActContext = MyHelper.getActivityContext(getActivityName());
        if (currActContext == null) {
            currActContext = getApplicationContext();
        }
        if (!isLocationServiceHold) {
            MyHelper.runAsyncTask(new LogoutApi(currActContext, driverSessionId, curOdometerReading, truckID, true));
        } else {
            MyHelper.runAsyncTask(new LogoutApi(currActContext, driverSessionId, curOdometerReading, truckID, true, "finished_today", "1"));
        }
    }

    /**
     * Parses with inputFormat and re-formats with outputFormat. It returns "" when inputFormat is
     * null or the parse fails.
     */
    public String parseDateToddMMyyyy(String time) {
        Date date = null;
        String str = "";

        try {

            SimpleDateFormat inputFormat = this.inputFormat;
            if (inputFormat != null) {
                date = inputFormat.parse(time);
                str = outputFormat.format(date);
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return str;
    }

    /**
     * Makes the dialog window wrap its content.
     *
     * @param dialog To set window manager parameters.
     */
    public void doKeepDialog(Dialog dialog) {
        // The current window attributes are copied first, so only the width and height change to
        // wrap content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Passes the position as "latitude,longitude" and the URL-encoded current time to
     * FatigueManagement, which shows the break list dialog.
     */
    public void showBreakModule() {
        String latLong = locationHelper.getLatitude() + "," + locationHelper.getLongitude();
        String currentDateTimeEncoded = MyHelper.encodedString(MyHelper.getDateTime());
        FatigueManagement fatigueManagement = new FatigueManagement(MyHelper.baseContext, driverID, currentDateTimeEncoded, latLong, truckID, mainURL);

        fatigueManagement.NormalListDialogAdapter();
    }

    /**
     * Acts only when the stored "isLocationServiceRunning" flag is true. It stops the service,
     * interrupts and clears the last tracking thread, and resets the flag.
     */
    public void stopLocationService() {
        boolean isLocationServiceRunning = loginPreferences.getBoolean("isLocationServiceRunning", false);
        if (isLocationServiceRunning) {
            Intent mLocService = new Intent(BaseActivity.this, LocationService.class);
            stopService(mLocService);

            if (LocationThread.lastStarted != null) {
                LocationThread.lastStarted.interrupt();
                LocationThread.lastStarted = null;
            }

            loginPreferences.edit().putBoolean("isLocationServiceRunning", false).apply();
        }
    }

    /**
     * A new LocationThread is started only when ActivityManager does not list LocationService as
     * running.
     */
    public void startLocationService() {

        if (!isServiceRunning(LocationService.class)) {
            LocationThread locationThread = new LocationThread(BaseActivity.this, "LocationService");
            locationThread.start();
        }
    }

    /**
     * The start is decided by the static BackgroundAPIService.isServiceRunning flag, which is then
     * set true, so later calls in the same process do not start the service again.
     */
    public void startBackGroundTaskService() {

        boolean isServiceRunning = isServiceRunning(BackgroundAPIService.class);
        if (!BackgroundAPIService.isServiceRunning) {

            Intent mLocService = new Intent(BaseActivity.this, BackgroundAPIService.class);
            startService(mLocService);
        }
        BackgroundAPIService.isServiceRunning = true;
    }

    /**
     * Compares fully qualified class names against every service that ActivityManager reports as
     * running.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * YES sends the session id, the "latitude,longitude" position and the encoded current time,
     * then shows the breakdown toast. NO does nothing.
     */
    public void breakDownFunction() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyHelper.baseContext);
        alertDialog.setTitle("Break Down");

        alertDialog.setMessage("Do you want to report a breakdown?");

        alertDialog.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        alertDialog.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        String latLong = locationHelper.getLatitude() + "," + locationHelper.getLongitude();
                        request.saveBreakDown(request.driver_session_id, latLong, MyHelper.encodedString(MyHelper.getDateTime()));

                        Toast.makeText(instance, AppConstants.TOAST_BREAK_DOWN, Toast.LENGTH_LONG).show();
                    }
                });

        AlertDialog alert = alertDialog.create();

        alert.show();
        doKeepDialog(alert);
    }

    /**
     * Clears MyHelper.fragmentLocation before opening the prestart log, so that screen does not
     * see a leftover job stage.
     */
    public void checkListLogFunction() {

        MyHelper.fragmentLocation = "";
        Intent intent = new Intent(BaseActivity.this, PrestartLogActivity.class);
        startActivity(intent);
    }

    public void settingFunction() {
        Intent intent = new Intent(BaseActivity.this, SettingsActivity.class);
        startActivity(intent);
    }

    public void motorVehicleIncidentFunction() {

        Intent intent = new Intent(BaseActivity.this, MotorVehicleIncidentActivity.class);
        startActivity(intent);
    }

    Boolean isAutomaticLogout = false;

    /**
     * May be called from a background thread, so the dialog is posted through instance's UI
     * thread, and only while that activity is not finishing.
     */
    public void automaticLogoutFunction() {
        speaker.allow(true);
        speaker.speak("", "You have no new jobs.");
        isAutomaticLogout = true;
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!instance.isFinishing())
                    automaticLogoutAlertDialog();
            }
        });
    }

    /**
     * Request code 3 carries a picked ringtone, which is stored as customTone for later sessions.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for the proof module request reloads the proof images on the live proof
        // fragment, whatever the result code.
        if (requestCode == AppConstants.ProofModule) {
            if (JobProofOfDeliveryFragment.instance != null) {
                JobProofOfDeliveryFragment.instance.populateImages();
            }
        }

        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                Uri currentRingtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (currentRingtone != null) {
                    myPlayer.setRingTone(currentRingtone);
                    editorLogin.putString("customTone", currentRingtone + "").apply();
                }
            }
        }
    }

    /**
     * Groups the already picked-up jobs that deliver to the same customer location as the current
     * job. The result holds the address pairs under the group id, the current job's
     * idJobCustomer. The pickup and delivery order numbers use each job's index in the full list,
     * so jobs at index 0 and 3 get orders 0, 1 and 6, 7. The consecutive-delivery list is rebuilt
     * from scratch.
     */
    private JSONObject generateGroupObject(JSONArray jsonJobDetails, JobHelper jobHelper) {
        JSONObject objGroupJob = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();
            String  customerLocationId = jobHelper.currentJobDetail.getString("Customer_LocationId");
            String groupJobId = jobHelper.currentJobDetail.getString("idJobCustomer");

            // The consecutive delivery id list on JobHelper is started fresh, so only jobs matched
            // in this call remain in it.
            jobHelper.arrayConsecutiveDelivery = new JSONArray();


            for (int jobCount = 0; jobCount < jsonJobDetails.length(); jobCount++) {
                JSONObject jsonObject = jsonJobDetails.getJSONObject(jobCount);

                String strCustomerSide = "";
                JSONObject objForPickUp = new JSONObject();
                strCustomerSide = jsonObject.getString("Customer_LocationId");
                JSONObject objForDeliver = new JSONObject();

                // A job joins the group when it delivers to the same Customer_LocationId as the
                // current job and its pickup status is "1".
                if (strCustomerSide.matches(customerLocationId) && jsonObject.getString("status_pickup").matches("1")) {

                    objForPickUp.put("supplierCompany", jsonObject.getString("supplierCompany"));
                    objForPickUp.put("address", jsonObject.getString("Supplier_Address"));
                    objForPickUp.put("job_items", jsonObject.getString("job_items"));
                    objForPickUp.put("idJobCustomer", jsonObject.getString("idJobCustomer"));
                    objForPickUp.put("address_type", "supplier");
                    objForPickUp.put("address_status", "1");
                    objForPickUp.put("address_comment", "");
                    objForPickUp.put("order", jobCount * 2);
                    objForPickUp.put("address_id", jsonObject.getString("Supplier_LocationId"));
                    objForPickUp.put("jobGroup", groupJobId);

                    objForDeliver.put("customerCompany", jsonObject.getString("customerCompany"));
                    objForDeliver.put("address", jsonObject.getString("Customer_Address"));
                    objForDeliver.put("job_items", jsonObject.getString("job_items"));
                    objForDeliver.put("idJobCustomer", jsonObject.getString("idJobCustomer"));
                    objForDeliver.put("address_type", "customer");
                    objForDeliver.put("address_status", "0");
                    objForDeliver.put("address_comment", "");
                    objForDeliver.put("order", 1 + (jobCount * 2));
                    objForDeliver.put("address_id", jsonObject.getString("Customer_LocationId"));
                    objForDeliver.put("jobGroup", groupJobId);

                    // The group id is written into the caller's job objects as well, because
                    // jsonObject is taken from the passed array.
                    jsonObject.put("jobGroup", groupJobId);

                    objGroupJob.put(objGroupJob.length() + "", jsonObject);

                    jsonArray.put(objForPickUp);
                    jsonArray.put(objForDeliver);

                    jobHelper.arrayConsecutiveDelivery.put(jsonObject.getString("idJobCustomer"));

                }
            }
            // The keyed job map built in the loop is replaced here, so the returned object holds
            // only the address array under the group id.
            objGroupJob = new JSONObject();
            objGroupJob.put(groupJobId, jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return objGroupJob;
    }

    /**
     * Rebuilds all stored group state from a job list reply. It saves the job list and the group
     * address map, then collects the jobs of the current group. It stores their items and new job
     * rows through db, applies depot addresses, drops shadow jobs and pushes the results into
     * DoJob and the "jobdata" preferences. A JSONException at any step is recorded and stops the
     * rest.
     */
    private void updateGroupJobInfo(JSONObject responseDetail) {

        JobHelper jobHelper = JobHelper.getInstance();
        System.out.printf("RESULT AFTER UPDATING", responseDetail);

        try {
            JSONObject objGroupJob;

            SharedPreferences jobPreferences = getSharedPreferences("jobDetailData", 0);
            SharedPreferences.Editor editor = jobPreferences.edit();
            editor.putString("jsonJobDetails", "" + responseDetail.getJSONArray("Job_Details")).apply();

            // An empty Group_Details array means the server sent no groups. "PickupDelivery" mode
            // then builds one from jobs sharing the current delivery location, and other modes
            // store an empty object.
            if (responseDetail.getString("Group_Details").equals(new JSONArray().toString())) {

                String truckMode = loginPreferences.getString("truckMode", "Truck");
                if (truckMode.matches("PickupDelivery")) {

                    objGroupJob = generateGroupObject(responseDetail.getJSONArray("Job_Details"), jobHelper);

                } else {
                    objGroupJob = new JSONObject("{}");
                }
            } else {
                objGroupJob = new JSONObject(responseDetail.getString("Group_Details"));
            }

            editor.putString("groupJobDetails", "" + objGroupJob).apply();

            JSONObject groupJobInfo = new JSONObject(prefJobs.getString("groupJobInfo", ""));

            // The group id comes from the first entry, key "0", of the stored groupJobInfo. The
            // stored value must therefore be present and keyed that way.
            String jobGroupId = groupJobInfo.getJSONObject("0").getString("jobGroup");

            // If the current group no longer appears in the reply, and the truck mode is not
            // "PickupDelivery", the screen returns to the job list and nothing more is saved.
            if (jobHelper.isGroupJob && (!objGroupJob.has(jobGroupId))) {


                String truckMode = loginPreferences.getString("truckMode", "Truck");
                if (!truckMode.matches("PickupDelivery")) {

                    finish();
                    Intent intent = new Intent(BaseActivity.this, JobListTest.class);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    startActivity(intent);
                    return;
                }
            }

            // Reads the address list of the stored group. The lookup throws when the group key is
            // absent, which ends the update through the catch.
            JSONArray objGroupJobsAddress = objGroupJob.getJSONArray(groupJobInfo.getJSONObject("0").getString("jobGroup"));
            editorJobsData = prefJobs.edit();
            editorJobsData.putString("objGroupJobsAddress", "" + objGroupJobsAddress);
            editorJobsData.apply();

            // Saving item details for all jobs in the groupID
            JSONObject groupInfo = new JSONObject();

            // groupInfo is keyed "0", "1", … in reply order, covering only jobs whose jobGroup
            // equals the stored group id.
            JSONArray arrJobDetail = new JSONArray(responseDetail.getString("Job_Details"));
            int count = 0;
            for (int jobs = 0; jobs < arrJobDetail.length(); jobs++) {
                JSONObject jsonObject = arrJobDetail.getJSONObject(jobs);
                if (jsonObject.getString("jobGroup").matches(jobGroupId)) {
                    groupInfo.put("" + count, jsonObject);

                    // Save items to local database
                    String items_json = db.getJobItem(jsonObject.getString("Job_CustomerId"), "data");
                    // An empty stored item string means the job has no record yet, so it is saved;
                    // otherwise the existing record is updated.
                    if (items_json.matches("")) {
                        db.saveJobItems(jsonObject.getString("Job_CustomerId"), jsonObject.getString("items_json"), "data");
                    } else {
                        db.updateJobItems(jsonObject.getString("Job_CustomerId"), jsonObject.getString("items_json"), "data");
                    }

                    db.updateJobItems(jsonObject.getString("Job_CustomerId"), jsonObject.getString("custom_fields_detail"), "CustomItemsData");

                    db.updateJobItems(jsonObject.getString("Job_CustomerId"), MyHelper.checkStringIsNull(jsonObject,"more_custom_fields_detail","[]"), "MoreCustomFieldData");

                    Cursor cur = db.getJobDetail(jsonObject.getString("Job_CustomerId"));

                    // A job with no detail row gets one. The local called truckMode holds "1" when
                    // job_Status is "5" and "0" otherwise. status_held is set on the same object
                    // that groupInfo holds.
                    if (cur != null && cur.getCount() == 0) {

                        String truckMode = jsonObject.getString("job_Status").matches("5") ? "1" : "0";
                        String isCourierShadow = MyHelper.checkStringIsNull(jsonObject, "courierShadow", "0");
                        db.saveJobDetails(jsonObject.getString("Job_CustomerId"), truckMode, jsonObject.getString("status_pickup"), jsonObject.getString("status_delivery"), "1", "0", jsonObject.getString("Job_Date"), MyHelper.checkStringIsNull(jsonObject, "dtLRCheckListCompletedBy", "0"), isCourierShadow);


                        jsonObject.put("status_held", "0");
                    }
                    if (cur != null) {
                        cur.close();
                    }


                    count++;
                }
            }

            // Generating new objGroupJob, objGroupJob array and objRoadMapGroup by call Base Activity Functions
            JSONObject roadGroupJob = setDepotValuesForGroup(groupInfo);
            // The road map copy keeps shadow jobs. The group object used by DoJob and stored under
            // "groupJobInfo" has them removed and is re-keyed.
            objGroupJob = removeShadowJob(roadGroupJob);

            DoJob.instance.objGroupJob = objGroupJob;

            JobDetailDataManager jobDetailDataManager=new JobDetailDataManager(this);
            JSONArray roadGroupJobAddress = jobDetailDataManager.groupJoDetailData(objGroupJobsAddress);
            objGroupJobsAddress = removeShadowJobArray(roadGroupJobAddress);

            DoJob.instance.objGroupJobsAddress = objGroupJobsAddress;

            // Both versions are saved: the filtered ones under the plain keys, the full ones under
            // the "RoadMap" keys.
            editorJobsData.putString("groupJobInfo", "" + objGroupJob).apply();
            editorJobsData.putString("groupJobInfoRoadMap", "" + roadGroupJob).apply();
            editorJobsData.putString("objGroupJobsAddress", "" + objGroupJobsAddress).apply();
            editorJobsData.putString("objGroupJobsAddressRoadMap", "" + roadGroupJobAddress).apply();

            // DoJob re-sorts its group only when it is the named current screen; its fields were
            // already set above either way.
            if (getActivityName().matches("DoJob")) {

                DoJob.instance.updateGroupSorting();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Works like generateGroupObject, but starts from a given job info. It also keeps the keyed
     * job map and persists jobInfo, groupJobInfo, the isGroupJob flag and the address list to
     * "jobdata", then sets jobHelper.objGroupJob. It returns the address list, with pickup order 2
     * × index and delivery order 2 × index + 1.
     */
    private JSONArray getConsecutiveCourierDeliverAddress(JobHelper jobHelper, JSONArray jsonJobDetails, JSONObject jsonJobInfo) {


        JSONArray jsonArray = new JSONArray();

        String strCustomerSide;
        try {
            String customerLocationId = jsonJobInfo.getString("Customer_LocationId");
            String groupJobId = jsonJobInfo.getString("idJobCustomer");


            JSONObject objGroupJob = new JSONObject();
            jobHelper.arrayConsecutiveDelivery = new JSONArray();


            for (int jobCount = 0; jobCount < jsonJobDetails.length(); jobCount++) {
                JSONObject jsonObject = jsonJobDetails.getJSONObject(jobCount);

                JSONObject objForPickUp = new JSONObject();
                strCustomerSide = jsonObject.getString("Customer_LocationId");
                JSONObject objForDeliver = new JSONObject();


                if (strCustomerSide.matches(customerLocationId) && jsonObject.getString("status_pickup").matches("1")) {


                    objForPickUp.put("supplierCompany", jsonObject.getString("supplierCompany"));
                    objForPickUp.put("address", jsonObject.getString("Supplier_Address"));
                    objForPickUp.put("job_items", jsonObject.getString("job_items"));
                    objForPickUp.put("idJobCustomer", jsonObject.getString("idJobCustomer"));
                    objForPickUp.put("address_type", "supplier");
                    objForPickUp.put("address_status", "1");
                    objForPickUp.put("address_comment", "");
                    objForPickUp.put("order", jobCount * 2);
                    objForPickUp.put("address_id", jsonObject.getString("Supplier_LocationId"));
                    objForPickUp.put("jobGroup", groupJobId);

                    objForDeliver.put("customerCompany", jsonObject.getString("customerCompany"));
                    objForDeliver.put("address", jsonObject.getString("Customer_Address"));
                    objForDeliver.put("job_items", jsonObject.getString("job_items"));
                    objForDeliver.put("idJobCustomer", jsonObject.getString("idJobCustomer"));
                    objForDeliver.put("address_type", "customer");
                    objForDeliver.put("address_status", "0");
                    objForDeliver.put("address_comment", "");
                    objForDeliver.put("order", 1 + (jobCount * 2));
                    objForDeliver.put("address_id", jsonObject.getString("Customer_LocationId"));
                    objForDeliver.put("jobGroup", groupJobId);

                    jsonObject.put("jobGroup", groupJobId);

                    objGroupJob.put(objGroupJob.length() + "", jsonObject);

                    jsonArray.put(objForPickUp);
                    jsonArray.put(objForDeliver);

                    jobHelper.arrayConsecutiveDelivery.put(jsonObject.getString("idJobCustomer"));

                }
            }

            SharedPreferences sharedPreferences = getSharedPreferences("jobdata", 0);
            editorJobsData = sharedPreferences.edit();
            jsonJobInfo.put("jobGroup", groupJobId);
            editorJobsData.putString("jobInfo", "" + jsonJobInfo).apply();
            editorJobsData.putString("groupJobInfo", "" + objGroupJob).apply();
            editorJobsData.putBoolean("isGroupJob", true).apply();
            editorJobsData.putString("objGroupJobsAddress", "" + jsonArray).apply();


            jobHelper.objGroupJob = new JSONObject();
            jobHelper.objGroupJob = objGroupJob;
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return jsonArray;
    }

    /**
     * Dispatches replies by apiName, then by the tag. All jobURL handling runs inside one try,
     * so a malformed reply is recorded and otherwise ignored.
     */
    @Override
    public void RequestFinished(String tag, String apiName, String response) {
        // jobList and jobHelper are read from statics once. The handlers below assume whichever
        // one they use is non-null when their tag arrives.
        JobListTest jobList = JobListTest.jobListInstance;

        JobHelper jobHelper = JobHelper.getInstance();

        if (apiName.equals(AppConstants.jobURL)) {
            try {
                JSONObject objJob = new JSONObject(response);

                // A plain "notification" reply rebuilds group state, but only when Result contains
                // "Success".
                if (tag.matches("notification")) {

                    if (objJob.getString("Result").contains("Success")) {

                        updateGroupJobInfo(objJob);

                    }
                } else if (tag.contains("notification_job_updated")) {


                    editorJobsData = prefJobs.edit();

                    if (objJob.getString("Result").contains("Success")) {

                        JSONArray jsonArray = objJob.getJSONArray("Job_Details");

                        if (!jobHelper.isGroupJob) {

                            for (int jobCount = 0; jobCount < jsonArray.length(); jobCount++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(jobCount);

                                // Only the reply entry with the same idJobCustomer as DoJob's
                                // current job is applied; the loop stops after it.
                                if (DoJob.instance.objJob.getString("idJobCustomer").matches(jsonObject.getString("idJobCustomer"))) {

                                    // Jobs other than jobType "4" get the full refresh. Type "4"
                                    // only replaces the stored job info and shows a toast.
                                    if (!MyHelper.checkStringIsNull(jsonObject, "jobType").matches("4")) {

                                        // The loaded weight and cubic totals are taken from the
                                        // old job object, before it is replaced by the reply
                                        // entry.
                                        Double[] jobItemWeight = jobHelper.getJobItemWeight(DoJob.instance.objJob);

                                        jobHelper.itemLoadedWeight = jobItemWeight[0];
                                        jobHelper.itemLoadedCubic = jobItemWeight[1];

                                        jsonObject = setDepotValueForJob(jsonObject);
                                        DoJob.instance.objJob = jsonObject;
                                        jobHelper.currentJobDetail = jsonObject;

                                        db.updateJobDetails(DoJob.instance.objJob.getString("idJobCustomer"), "supplier", "0");

                                        if (jsonObject.has("dtLRCheckListCompletedBy") && jsonObject.has("dtLoadRestraintChecklistId")) {

                                            // When the load restraint checklist was completed by
                                            // another driver, that driver id is stored locally
                                            // against the job.
                                            if (!jsonObject.getString("dtLoadRestraintChecklistId").matches("0") && !jsonObject.getString("dtLRCheckListCompletedBy").matches(request.driverId) && !jsonObject.getString("dtLRCheckListCompletedBy").matches("")) {
                                                db.updateJobDetails(jsonObject.getString("idJobCustomer"), "dtLRCheckListCompletedBy", jsonObject.getString("dtLRCheckListCompletedBy"));
                                            }
                                        }

                                        String items_json = db.getJobItem(DoJob.instance.objJob.getString("Job_CustomerId"), "data");

                                        if (items_json.matches("")) {
                                            db.saveJobItems(DoJob.instance.objJob.getString("Job_CustomerId"), DoJob.instance.objJob.getString("items_json"), "data");
                                        } else {
                                            db.updateJobItems(DoJob.instance.objJob.getString("Job_CustomerId"), DoJob.instance.objJob.getString("items_json"), "data");
                                        }

                                        db.updateJobItems(DoJob.instance.objJob.getString("Job_CustomerId"), DoJob.instance.objJob.getString("custom_fields_detail"), "CustomItemsData");

                                        db.updateJobItems(DoJob.instance.objJob.getString("Job_CustomerId"), MyHelper.checkStringIsNull(DoJob.instance.objJob, "more_custom_fields_detail","[]"), "MoreCustomFieldData");
                                        boolean flag = false;
                                        // The pre_loaded flag is passed on, so the unload reset
                                        // uses the preloaded address status.
                                        if (jsonObject.has("pre_loaded")) {
                                            if (jsonObject.getString("pre_loaded").matches("1")) {
                                                flag = true;
                                            }
                                        }

                                        editorJobsData.putString("jobInfo", "" + jsonObject).apply();

                                        updateUnloadJobStatus(jsonObject.getString("Job_CustomerId"), flag);

                                        // The exact tag resets the job status and restarts at the
                                        // pickup address. The reload tag keeps the current stage
                                        // and only rebuilds the item screen the driver is on.
                                        if (tag.matches("notification_job_updated")) {

                                            jobHelper.currentStatus = "";
                                            request.storeJobStatus(jsonObject.getString("Job_CustomerId"), "0");

                                            DoJob.instance.updateTruckWeightUI("pickup");

                                            DoJob.instance.replaceFragment(new JobPickUpAddressFragment(), "JobPickUpAddressFragment", "");


                                        } else if (AppConstants.curFragmentName.matches("JobDeliverItemFragment")) {

                                            // The item state manager and item list are cleared
                                            // first, so the rebuilt fragment loads item state from
                                            // the fresh data.
                                            ItemStateAndQuantityManager.instance = null;
                                            jobHelper.arrayItemData = new ArrayList<>();
                                            DoJob.instance.replaceFragment(new JobDeliverItemFragment(), "JobDeliverItemFragment", "");

                                        } else if (AppConstants.curFragmentName.matches("JobPickUpLoadItemFragment")) {
                                            ItemStateAndQuantityManager.instance = null;
                                            jobHelper.arrayItemData = new ArrayList<>();
                                            DoJob.instance.replaceFragment(new JobPickUpLoadItemFragment(), "JobPickUpLoadItemFragment", "");

                                        } else {
                                            if (jobHelper.fragmentLocation.matches("delivery")) {

                                                if (!AppConstants.curFragmentNameDT.matches("DTRiskAssesment")) {

                                                    // Delivery sub-screens (proof, delivery type,
                                                    // condition report, deliver-return) go back to the
                                                    // deliver items screen, unless the DT flow is on its
                                                    // risk assessment screen.
                                                    if (AppConstants.curFragmentName.matches("JobProofOfDeliveryFragment") || AppConstants.curFragmentName.matches("DeliveryTypeFragment") || AppConstants.curFragmentName.matches("ItemConditionReportFragment") || AppConstants.curFragmentName.matches("ItemDeliverReturnFragment")) {

                                                        DoJob.instance.replaceFragment(new JobDeliverItemFragment(), "JobDeliverItemFragment", "fade");
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    } else {

                                        jobHelper.currentJobDetail = jsonObject;
                                        editorJobsData.putString("jobInfo", "" + jsonObject).apply();

                                        Toast.makeText(instance, "Job Updated Successfully", Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                }
                            }
                        } else {
                            updateGroupJobInfo(objJob);
                        }
                    }

                } else if (tag.matches("unAcceptedJob")) {

                    JobAcceptanceActivity.instance.jobListResponse(response);
                } else if (tag.matches("unAcceptedNewJob")) {

                    JobAcceptanceActivity.instance.mainJobListResponse(response);

                } else if (tag.matches("timerUnAcceptedJob")) {

                    // Each polling reply raises acceptTimerCount. On success, the pending count is
                    // the number of returned jobs and updates the badge on the three list screens.
                    // The alert is shown unless one is open or a break, refuel, wash or acceptance
                    // screen is current, and the prompt is spoken on every such reply.
                    MyHelper.acceptTimerCount++;
                    if (objJob.getString("Result").contains("Success")) {

                        MyHelper.acceptJobCount = objJob.getJSONArray("Job_Details").length();

                        if (txtJobAcceptanceCount != null) {
                            if (getActivityName().matches("DoJob") || getActivityName().matches("JobListTest") || getActivityName().matches("DepotJobActivity")) {

                                txtJobAcceptanceCount.setText(MyHelper.acceptJobCount + "");
                            }
                        }

                        if (!getActivityName().matches("JobAcceptanceActivity") && !getActivityName().matches("TakeBreak") && !getActivityName().matches("Refueling") && !getActivityName().matches("RefuelingDocket") && !getActivityName().matches("WashTruck")) {
                            if ((jobAcceptanceAlert == null)) {
                                showJobAcceptanceAlert();
                            }
                            speaker.allow(true);
                            speaker.speak("A new job is waiting for your approval. Please go to Accept Jobs");
                        }
                    } else {
                        // A reply without "Success" sets the pending count, and the badge on those
                        // screens, to zero.
                        MyHelper.acceptJobCount = 0;
                        if (getActivityName().matches("DoJob") || getActivityName().matches("JobListTest") || getActivityName().matches("DepotJobActivity")) {
                            txtJobAcceptanceCount.setText("0");
                        }
                    }

                } else if (tag.matches("allotrac_job_unallocated")) {

                    if (objJob.getString("Result").contains("Success")) {

                        Toast.makeText(instance, "The job has been unallocated by the allocator", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    // Any other jobURL tag is taken to be a plain job list reply for the live list
                    // screen.
                    jobList.jobListResponse(response, false, false);
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else if (apiName.equals(AppConstants.sendPushNotifStatus)) {

            if (getActivityName().matches("DoJob")) {
                if (tag.matches("C") || tag.matches("GrpUpdated") || tag.matches("job_updated") || tag.matches("grpDeliveryReturn") || tag.matches("jobUpdateReload")) {

                    String truckMode = loginPreferences.getString("truckMode", "Truck");

                    if (tag.matches("C") || tag.matches("GrpUpdated") || tag.matches("grpDeliveryReturn")) {
                        request.getJobListData(request.truckID, "notification");
                    } else {
                        if (tag.contains("jobUpdateReload")) {
                            request.getJobListData(request.truckID, "notification_job_updated_reload");
                        } else {
                            request.getJobListData(request.truckID, "notification_job_updated");
                        }
                    }

                    groupNotificationScreenUpdated();

                } else if (tag.matches("O")) {

                    // For "O", each group member (keys "0" to length − 1) or the single current
                    // job gets status "0" stored, before the screen returns to the job list.
                    if (jobHelper != null) {

                        try {

                            if (jobHelper.isGroupJob) {

                                for (int i = 0; i < jobHelper.objGroupJob.length(); i++) {

                                    JSONObject objJob = jobHelper.objGroupJob.getJSONObject(String.valueOf(i));
                                    String jobId = objJob.getString("idJobCustomer");

                                    request.storeJobStatus(jobId, "0");
                                }
                            } else {

                                request.storeJobStatus(jobHelper.currentJobDetail.getString("idJobCustomer"), "0");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }

                    finish();
                    Intent intent = new Intent(BaseActivity.this, JobListTest.class);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    startActivity(intent);
                }
            }

        }  else if (apiName.equals(AppConstants.docList)) {

            // These replies go straight to the live screen's static instance.
            PreviewDocumentActivity.instance.docListResponse(response);
        } else if (apiName.equals(AppConstants.getCheckListHistory)) {

            PrestartLogActivity.instance.checkListLogResponse(response);
        } else if (apiName.equals(AppConstants.checkItemChangeRequestSerial)) {

            if (ItemApprovalFragment.instance != null) {
                ItemApprovalFragment.instance.itemApprovalResponse(response);
            }
        } else if (apiName.equals(AppConstants.jobStatus)) {

            JobAcceptanceActivity.instance.jobStatusResponse(response);
        } else if (apiName.equals(AppConstants.updateJobCustomField)) {

            Toast.makeText(BaseActivity.instance, "Field Updated", Toast.LENGTH_SHORT).show();
        } else if (apiName.equals(AppConstants.getInventoryItemDetail)) {
            try {
                JSONObject objResponse = new JSONObject(response);

                // Both lists are reset before parsing, so a failed or empty reply leaves them
                // empty. A "Detail" of "" means no items. The tag decides between the
                // pickup list and the delivery list.
                jobHelper.arrInventoryPickupItem = new ArrayList<>();
                jobHelper.arrInventoryDeliveryItem = new ArrayList<>();

                // Each Detail entry becomes an InventoryItemData. The tag
                // "GET_INVENTORY_ITEM_PICKUP" fills the pickup list, and any other tag fills the
                // delivery list.
                if (objResponse.getString("Result").matches("Success")) {
                    if (!objResponse.getString("Detail").matches("")) {
                        JSONArray arrInventoryItem = objResponse.getJSONArray("Detail");

                        for (int i = 0; i < arrInventoryItem.length(); i++) {

                            InventoryItemData inventoryItemData = new InventoryItemData(arrInventoryItem.getJSONObject(i));

                            if (tag.matches("GET_INVENTORY_ITEM_PICKUP")) {
                                jobHelper.arrInventoryPickupItem.add(inventoryItemData);
                            } else {
                                jobHelper.arrInventoryDeliveryItem.add(inventoryItemData);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void RequestFailed(String tag, String message) {

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();

    }

    /**
     * Sets DoJob's push notification check flag for the fragment now in fragment_container.
     * Confirmation, thank-you and road map fragments are left alone, and an untagged fragment
     * changes nothing.
     */
    private void groupNotificationScreenUpdated() {

        FragmentManager fm = getFragmentManager();
        Fragment f = fm.findFragmentById(R.id.fragment_container);
        if (f != null && f.getTag() != null) {

            curFragmentName = f.getTag();

            switch (curFragmentName) {

                case "JobConfirmationFragment":
                    break;
                case "JobPickUpAddressFragment":
                    DoJob.instance.isPushNotificationCheck = true;
                    break;
                case "JobDeliverAddressFragment":
                    DoJob.instance.isPushNotificationCheck = true;
                    break;
                case "JobThankyouFragment":
                    break;
                case "ROAD_MAP_FRAGMENT":
                    break;
                default:
                    DoJob.instance.isPushNotificationCheck = true;
                    break;
            }
        }
    }

    /**
     * The same badge and alert logic as the polling reply, run on the UI thread. If
     * JobAcceptanceActivity is current, its list is requested again instead.
     */
    public void setUnAcceptedJobAlert() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (txtJobAcceptanceCount != null) {

                    if (getActivityName().matches("DoJob") || getActivityName().matches("JobListTest") || getActivityName().matches("DepotJobActivity")) {
                        txtJobAcceptanceCount.setText(MyHelper.acceptJobCount + "");
                    }
                }

                if (!getActivityName().matches("JobAcceptanceActivity") && !getActivityName().matches("TakeBreak") && !getActivityName().matches("Refueling") && !getActivityName().matches("RefuelingDocket") && !getActivityName().matches("WashTruck")) {

                    if ((jobAcceptanceAlert == null)) {
                        showJobAcceptanceAlert();
                    }
                    speaker.allow(true);

                    speaker.speak("A new job is waiting for your approval. Please go to Accept Jobs");
                }

                if (getActivityName().matches("JobAcceptanceActivity")) {

                    JobAcceptanceActivity.instance.jobListRequest();
                }
            }
        });
    }

    /**
     * Polling runs only when Ably is not enabled, and at most one timer is created. The Handler
     * binds to the calling thread's looper, so this must be called from a thread that has one,
     * such as the UI thread.
     */
    public void jobAcceptanceTimer() {

        String enableAbly = loginPreferences.getString("ably_enabled", "0");

        if (enableAbly.matches("1")) {
            return;
        }
        if (jobTimer == null) {
            final Handler handler = new Handler();
            jobTimer = new Timer();

            jobTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    // Offline ticks do nothing and leave jobCount unchanged. The first online tick
                    // only sets jobCount to 1, so requests start from the next online tick, 30 s
                    // later.
                    if (checkNetWork()) {

                        if (jobCount > 0) {
                            handler.post(new Runnable() {
                                public void run() {

                                    try {
                                        // No poll is sent while JobAcceptanceActivity is current,
                                        // because that screen loads the list itself.
                                        if (!getActivityName().matches("JobAcceptanceActivity")) {

                                            request.getJobListData(request.truckID, "timerUnAcceptedJob", false, jobDate, "0", "1");
                                        }
                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        jobCount = 1;

                    }
                }
            }, jobDelay, jobPeriod);
        }
    }

    @Override
    protected void onDestroy() {

        // Stops the polling timer and the clock thread, so neither keeps running after the
        // activity is gone. jobTimer is set to null so a later jobAcceptanceTimer call can create
        // a new one.
        try {

            if (jobTimer != null) {
                jobTimer.cancel();
            }

            if (timerThread != null) {
                timerThread.interrupt();
            }

            jobTimer = null;

            inputFormat = null;
            outputFormat = null;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("", "");
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which is only printed here.
        if (strPushNotification.equals("1")) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        try {
            unregisterReceiver(gpsReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    String curFragmentName = "";

    @Override
    protected void onResume() {
        // Receivers are registered as not exported, so only broadcasts from inside the app reach
        // them; onPause undoes this.
        ContextCompat.registerReceiver(this, this.receiver, new IntentFilter("com.zalvalor.trackn.refresharray"), ContextCompat.RECEIVER_NOT_EXPORTED);

        ContextCompat.registerReceiver(this, this.gpsReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"), ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onResume();

        // Both the base context and instance move to the resumed activity, so helpers and dialogs
        // target the screen in front.
        MyHelper.baseContext = this;

        instance = this;

        workTime = MyHelper.getCurrentWorkingTime(this) / 1000;
        // Unlike onCreate, this subtracts a further 900000 ms (15 minutes). Example: with 2 h left
        // until the break, onCreate gives 7200 s and onResume 6300 s.
        nextbreak = ((MyHelper.driverLoginTime + MyHelper.nextBreakTime * 1000) - System.currentTimeMillis() - 900000) / 1000;
        appDelegate.setmCurrentActivity(this);

        // A stored ForceLogout flag logs the driver out as soon as any screen resumes.
        boolean forceLogout = prefNotification.getBoolean("ForceLogout", false);
        if (forceLogout) {

            gotoLoginView();
        }
    }

    public boolean isGpsTriggered = false;

    /**
     * The dialog cannot be cancelled, and its only button runs turnGPSOn and resets
     * isGpsTriggered. It is shown only while the activity registered for the current name is not
     * finishing.
     */
    public void triggerGpsAlert(final String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BaseActivity.instance);
        alertDialog.setMessage(message);
        alertDialog.setTitle("ENABLE GPS TRACKING");
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton("Turn On",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        BaseActivity.this.turnGPSOn(BaseActivity.this);
                        dialog.dismiss();
                        BaseActivity.this.isGpsTriggered = false;
                    }
                });

        if (!((Activity) getCurrentActivityContext()).isFinishing()) {
            AlertDialog alert = alertDialog.create();
            alert.show();
            doKeepDialog(alert);
        }
    }

    /**
     * Asks Play services whether the location settings meet a high-accuracy request (30 s
     * interval, 5 s fastest). setAlwaysShow keeps the enable prompt visible. When resolution is
     * needed, the system dialog opens on context with request code 1000.
     */
    public void turnGPSOn(Activity context) {

        // GoogleApiClient with location services
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        // The client connects asynchronously; onConnected and onConnectionFailed below only show
        // toasts.
        googleApiClient.connect();

        // High accuracy location request
        LocationRequest locationRequest = LocationRequest.create();

        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        locationRequest.setInterval(30000);

        locationRequest.setFastestInterval(5 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        // Ask the user to enable location when the settings need a change
        PendingResult<LocationSettingsResult> result =

                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override

            public void onResult(LocationSettingsResult result) {

                // The client is disconnected as soon as the settings result arrives. Success and
                // "change unavailable" need no further action.
                googleApiClient.disconnect();

                final Status status = result.getStatus();

                final LocationSettingsStates settingsState = result.getLocationSettingsStates();

                switch (status.getStatusCode()) {

                    case LocationSettingsStatusCodes.SUCCESS:

                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        try {

                            status.startResolutionForResult(context, 1000);

                        } catch (IntentSender.SendIntentException e) {

                        }

                        break;

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

                        break;

                }

            }

        });

    }

    @Override
    public void onConnected(Bundle bundle) {
        Toast.makeText(instance, "Connected", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Toast.makeText(instance, "Failed", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the activity registered for the current name, or this activity when none is
     * registered.
     */
    public Context getCurrentActivityContext() {
        Context currActContext = MyHelper.getActivityContext(getActivityName());
        if (currActContext == null) {
            currActContext = this;
        }
        return currActContext;
    }

    /**
     * Shows the swap options on the current activity. "Send" requires a picked-up, undelivered job
     * and starts mode "1". "Receive" starts mode "2". "Plan" starts mode "3" after resetting the
     * plan fields on SwapHelper. Each button first sets the MyHelper swap flags for its role.
     */
    public void swapJobsCall() {

        SwapHelper swapHelper = SwapHelper.getInstance();
        final Context context = getCurrentActivityContext();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        View swapOptionsDialog = getLayoutInflater().inflate(R.layout.swap_options, null);

        AlertDialog.Builder dialogBuilder = alertDialogBuilder.setView(swapOptionsDialog);

        Button btnSend = swapOptionsDialog.findViewById(R.id.btn_send_swap);
        Button btnReceive = swapOptionsDialog.findViewById(R.id.btn_recieve_swap);
        Button btnSwapTime = swapOptionsDialog.findViewById(R.id.btn_plan_swap);

        AlertDialog jobSwapOptions = dialogBuilder.create();
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getPickJobsCount()) {

                    MyHelper.swapLegMode = "";
                    MyHelper.swapFinish = false;
                    MyHelper.isPlanSwapMode = false;
                    MyHelper.swapSender = true;
                    jobSwapOptions.dismiss();

                    goToSwapJobsActivity("1");
                } else {
                    Toast.makeText(getApplicationContext(), "No Picked-up Jobs Available for Swap ", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyHelper.swapLegMode = "";
                MyHelper.swapFinish = false;
                MyHelper.swapSender = false;
                MyHelper.isPlanSwapMode = false;
                goToSwapJobsActivity("2");
                jobSwapOptions.dismiss();
            }
        });

        btnSwapTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MyHelper.isPlanSwapMode = true;
                swapHelper.selectedDriverTruck = null;
                swapHelper.swapLocationDetail = null;
                swapHelper.truckDriverMode = R.id.rb_online_t_d;
                swapHelper.swapTimeMode = R.id.rb_swap_now;
                swapHelper.swapTime = "";
                swapHelper.swapDateTime = "";
                jobSwapOptions.dismiss();
                goToSwapJobsActivity("3");
            }
        });
        if (!((Activity) context).isFinishing()) {
            jobSwapOptions.show();
            doKeepDialog(jobSwapOptions);
        }

    }

    /**
     * Returns true at the first stored job whose db detail row has SupplierStatus "1" and
     * JobCompleteStatus "0". Missing or unparsable stored data gives false.
     */
    public boolean getPickJobsCount() {
        SharedPreferences jobDetail = getSharedPreferences("jobDetailData", 0); // 0 - for private mode
        try {
            JSONArray jobDetailArray = new JSONArray(jobDetail.getString("jsonJobDetails", ""));
            if (jobDetailArray.length() > 0) {
                for (int i = 0; i < jobDetailArray.length(); i++) {

                    JSONObject currentJob = jobDetailArray.getJSONObject(i);

                    Cursor cur = db.getJobDetail(currentJob.getString("Job_CustomerId"));
                    if (cur != null && cur.getCount() > 0) {

                        String pickUpStatus = cur.getString(cur.getColumnIndexOrThrow("SupplierStatus"));
                        String deliveryStatus = cur.getString(cur.getColumnIndexOrThrow("JobCompleteStatus"));
                        cur.close();

                        if (pickUpStatus.matches("1") && deliveryStatus.matches("0")) {
                            return true;
                        }
                    } else if (cur != null) {
                        cur.close();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Swaps need Bluetooth LE. Without the feature, only a toast appears on instance.
     */
    private void goToSwapJobsActivity(String swapMode) {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            SwapHelper swapHelper = SwapHelper.getInstance();
            swapHelper.isBaseActivityIntent = true;
            Intent swapBLEIntent = new Intent(BaseActivity.this, SwapJobsActivity.class);
            swapBLEIntent.putExtra("isStartSwapMode", swapMode);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            startActivity(swapBLEIntent);
        } else {
            if (instance != null) {
                Toast.makeText(instance, "Your Device Does Not support BLE", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The context is looked up by the current activity name and cast to Activity, so a screen must
     * be registered under that name.
     */
    public void showMessageSent(final String msg) {
        String currentActivity = getActivityName();
        SwapHelper swapHelper = SwapHelper.getInstance();
        final Context context = MyHelper.getActivityContext(currentActivity);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!((Activity) context).isFinishing())
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the swap request dialog from three sources: the requesting driver and truck, the swap
     * location and the swap time. All three buttons mark the request read. "Later" sets
     * requestStatus 1 and "Reject" sets −1; both send the status. "Now" accepts, selects the
     * matching SwapHelper and opens the swap screen.
     */
    public void showUnReadSwapJobDetail(final Cursor swapJobDetail) {
        try {
            final SwapHelper swapHelper = SwapHelper.getInstance();
            final Context context = MyHelper.getActivityContext(getActivityName());
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

            final View notificationDialogView = getLayoutInflater().inflate(R.layout.swap_job_request_view, null);

            alertDialogBuilder.setView(notificationDialogView);
            alertDialogBuilder.setCancelable(false);
            TextView txtTitle = notificationDialogView.findViewById(R.id.txtTile);
            TextView txtMessage = notificationDialogView.findViewById(R.id.txtMessage);
            Button btnCancel = notificationDialogView.findViewById(R.id.btn_later);
            Button btnOk = notificationDialogView.findViewById(R.id.btn_now);
            Button btnReject = notificationDialogView.findViewById(R.id.btn_reject);

            txtTitle.setText("SWAP REQUEST");

            Cursor driverTruckCur = db.getSpecificDriverTruckDetail(swapJobDetail.getString(swapJobDetail.getColumnIndexOrThrow("driverId")));
            driverTruckCur.moveToFirst();
            DriverTruckDetailModel swapDriverTruckDetail = new DriverTruckDetailModel(driverTruckCur);

            Cursor locationCur = db.getSwapLocation(swapJobDetail.getString(swapJobDetail.getColumnIndexOrThrow("locationId")));
            SwapLocationDetail swapLocationDetail = new SwapLocationDetail(new JSONObject(locationCur.getString(locationCur.getColumnIndexOrThrow("data"))));

            // swapTime is expected as "date time", split by whitespace. Only the time is shown,
            // converted for example from "14:30:00" to "02:30 PM".
            String date = swapJobDetail.getString(swapJobDetail.getColumnIndexOrThrow("swapTime"));
            StringTokenizer st = new StringTokenizer(date);
            String dateString = st.nextToken();
            String timeString = st.nextToken();

            SimpleDateFormat sdfInput = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            SimpleDateFormat sdfOutput = new SimpleDateFormat("hh:mm a", Locale.getDefault());

            Date dateObj = null;
            try {
                dateObj = sdfInput.parse(timeString);
                System.out.println("Time Display: " + sdfOutput.format(dateObj));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            txtMessage.setText(Html.fromHtml("Hi " + request.firstName + " " + request.lastName + ",<br>   Driver <b> <font color='black'>" + swapDriverTruckDetail.getFullName() + "</font></b>"
                            + " is Driving a Vehicle Rego <b> <font color='black'>" + swapDriverTruckDetail.getTruckRego() + "</font></b>  and would like to swap jobs with you <br><br>"
                            + "at Location :<br><b><font color='black'>" + swapLocationDetail.getFullAddress() + "</font></b> <br><br> around <b><font color='black'>"
                            + sdfOutput.format(dateObj) + "</font></b> "
                    )
            );
            driverTruckCur.close();
            locationCur.close();


            final String logId = swapJobDetail.getString(swapJobDetail.getColumnIndexOrThrow("logId"));
            btnReject.setVisibility(View.VISIBLE);

            final AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
            doKeepDialog(alertDialog);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                    try {

                        JSONArray updateArray = swapHelper.swapJSONArrayManager("read", "1");
                        db.updateSwapRequestDetail(logId, "", updateArray);

                        JSONArray updateArray2 = swapHelper.swapJSONArrayManager("requestStatus", "1");
                        db.updateSwapRequestDetail(logId, "", updateArray2);

                        JobListTest.jobListInstance.populateSwapJobList();

                        swapHelper.logId = logId;

                        swapHelper.manageSwapStatuses(false, true, "1");

                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });

            btnReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                    try {

                        JSONArray updateArray = swapHelper.swapJSONArrayManager("read", "1");
                        db.updateSwapRequestDetail(logId, "", updateArray);

                        JSONArray updateArray2 = swapHelper.swapJSONArrayManager("requestStatus", "-1");
                        db.updateSwapRequestDetail(logId, "", updateArray2);

                        swapHelper.logId = logId;
                        swapHelper.manageSwapStatuses(false, true, "-1");
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        alertDialog.cancel();
                        JSONArray updateArray = swapHelper.swapJSONArrayManager("read", "1");
                        db.updateSwapRequestDetail(logId, "", updateArray);

                        JSONArray updateArray2 = swapHelper.swapJSONArrayManager("requestStatus", "1");
                        db.updateSwapRequestDetail(logId, "", updateArray2);

                        JobListTest.jobListInstance.populateSwapJobList();
                        swapHelper.logId = logId;
                        MyHelper.isPlanSwapMode = true;

                        Intent swapLocationIntent = new Intent(context, SwapJobsActivity.class);
                        swapLocationIntent.putExtra("isSwapLocationStart", true);
                        // The SwapHelper whose logId matches is made the static instance.
                        // SwapHelper.getInstance() is called again after this loop, so the code
                        // below uses the instance chosen here.
                        for (int i = 0; i < MyHelper.arrSwapHelper.size(); i++) {
                            if (MyHelper.arrSwapHelper.get(i).logId.matches(logId)) {
                                SwapHelper.instance = MyHelper.arrSwapHelper.get(i);
                                break;
                            }
                        }
                        SwapHelper swapHelper = SwapHelper.getInstance();
                        if (swapHelper != null) {
                            context.startActivity(swapLocationIntent);
                            // A plan swap mode of "0" sends status 1 and then status 2 through
                            // manageSwapStatuses.
                            if (swapHelper.planSwapMode.matches("0")) {
                                swapHelper.manageSwapStatuses(false, true, "1");
                                swapHelper.manageSwapStatuses(false, false, "2");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Merges swap requests from the server into the records behind db: one from "swapRequestData"
     * or many from "swapJobRequests". New requests are saved in one batch, and the swap list on
     * the job list screen is then refreshed.
     */
    public void manageSwapJobRequest(JSONObject result, boolean isSingleJobRequest) {
        try {
            JSONArray swapJobRequests = new JSONArray();
            JSONArray newSwapJobRequests = new JSONArray();

            SwapHelper swapHelper = SwapHelper.getInstance();
            if (isSingleJobRequest) {

                swapJobRequests.put(result.getJSONObject("swapRequestData"));
            } else {
                swapJobRequests = result.getJSONArray("swapJobRequests");
            }
            for (int i = 0; i < swapJobRequests.length(); i++) {
                JSONObject swapRequest = swapJobRequests.getJSONObject(i);

                Cursor cur = db.getSwapDetail(swapRequest.getString("id"), "");
                if (cur.getCount() > 0) {
                    JSONArray updateArray = new JSONArray();
                    // For a known request, only fields that are still "0" locally (requestStatus,
                    // swapStatus, read) take the server value. A status already set on the device
                    // is never overwritten.
                    if ((cur.getString(cur.getColumnIndexOrThrow("requestStatus"))).matches("0")) {
                        JSONObject statusObj = swapHelper.swapJSONObjManager("requestStatus", swapRequest.getString("requestStatus"));
                        updateArray.put(statusObj);
                    }

                    if ((cur.getString(cur.getColumnIndexOrThrow("swapStatus"))).matches("0")) {
                        JSONObject statusObj = swapHelper.swapJSONObjManager("swapStatus", swapRequest.getString("swapStatus"));
                        updateArray.put(statusObj);
                    }

                    if ((cur.getString(cur.getColumnIndexOrThrow("read"))).matches("0")) {
                        JSONObject statusObj = swapHelper.swapJSONObjManager("read", swapRequest.getString("read"));
                        updateArray.put(statusObj);
                    }

                    db.updateSwapRequestDetail(swapRequest.getString("id"), "", updateArray);

                } else {
                    // A new request whose truckId is this truck is stored as accepted and read.
                    // Missing plan roles default to initiator "0" and acceptor "1".
                    if ((request.truckID).matches(swapRequest.getString("truckId"))) {
                        swapRequest.put("requestStatus", "1");
                        swapRequest.put("read", "1");
                    }
                    if (!swapRequest.has("swapPlanInitiator")) {

                        swapRequest.put("swapPlanInitiator", "0");
                    }
                    if (!swapRequest.has("swapPlanAcceptor")) {

                        swapRequest.put("swapPlanAcceptor", "1");
                    }
                    newSwapJobRequests.put(swapRequest);
                }
                cur.close();
            }

            if (newSwapJobRequests.length() > 0) {

                db.saveSwapRequestDetail(newSwapJobRequests);
            }

            // refresh listView
            JobListTest.jobListInstance.populateSwapJobList();

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * On the UI thread, drops the Bluetooth connection state and restarts listening as a server.
     * Inside the swap screen, the driver is then told either that the connection is lost (on the
     * pickup jobs step) or that a reconnect is being tried (on the connectivity step).
     */
    public void refreshDeviceState() {
        if (bluetoothConnectivity != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    bluetoothConnectivity.deviceToConnect = null;
                    bluetoothConnectivity.bluetoothSockets = new ArrayList<>();
                    bluetoothConnectivity.disconnect();
                    bluetoothConnectivity.curBTSocket = null;
                    bluetoothConnectivity.serverConnectThread = null;
                    bluetoothConnectivity.deviceConnectThread = null;
                    bluetoothConnectivity.startAsServer();

                    if (getActivityName().matches("SwapJobsActivity")) {

                        if (SwapHelper.instance != null && SwapHelper.instance.curFragmentName != null && !SwapHelper.instance.curFragmentName.matches("BluetoothConnectivityFragment")) {

                            if (SwapJobsActivity.instance != null) {

                                if (SwapHelper.instance.curFragmentName.matches("SwapPickUpJobsFragment")) {
                                    SwapJobsActivity.instance.homeNavigator.setVisibility(View.VISIBLE);
                                    if (!instance.isFinishing()) {
                                        Toast.makeText(instance, "Connection Lost, Press Home Button To Go Back ", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        } else {
                            if (!instance.isFinishing()) {
                                Toast.makeText(instance, "Trying to Re-establish Connection...", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing unless db has a swap record for logId and identifier. Otherwise it shows, on
     * the current screen, that the swap at the stored location was cancelled by the other driver.
     */
    public void swapJobStatusController(String logId, String identifier) {

        final Cursor swapCursor = db.getSwapDetail(logId, identifier);

        if (swapCursor.getCount() > 0) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String actName = getActivityName();
                    final Context context = MyHelper.getActivityContext(actName);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                    View notificationDialogView = getLayoutInflater().inflate(R.layout.custom_dialog_layout, null);

                    alertDialogBuilder.setView(notificationDialogView);
                    alertDialogBuilder.setCancelable(false);

                    TextView txtTitle = notificationDialogView.findViewById(R.id.txtTile);
                    txtTitle.setText("Swap Job Message");
                    TextView txtMessage = notificationDialogView.findViewById(R.id.txtMessage);

                    Cursor swapLocationCur = db.getSwapLocation(swapCursor.getString(swapCursor.getColumnIndexOrThrow("locationId")));

                    String driverName = "";
                    Cursor swapDriverCur = db.getSpecificDriverTruckDetail(swapCursor.getString(swapCursor.getColumnIndexOrThrow("swapDriverId")));

                    swapDriverCur.moveToFirst();
                    if (swapDriverCur.getCount() > 0) {
                        try {
                            driverName = swapDriverCur.getString(swapDriverCur.getColumnIndexOrThrow("firstName")) + " " +
                                    swapDriverCur.getString(swapDriverCur.getColumnIndexOrThrow("lastName"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }

                    if (swapLocationCur.getCount() > 0) {
                        try {

                            JSONObject swapLocationObj = new JSONObject(swapLocationCur.getString(swapLocationCur.getColumnIndexOrThrow("data")));

                            txtMessage.setText("The swap job at Location " + swapLocationObj.getString("swapLocationAddress") + " has been cancelled by " + driverName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    final TextView txtOk = notificationDialogView.findViewById(R.id.txtOk);
                    txtOk.setText("OK");

                    final AlertDialog alertDialog = alertDialogBuilder.create();
                    if (!((Activity) context).isFinishing()) {
                        alertDialog.show();
                    }
                    doKeepDialog(alertDialog);
                    txtOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JobHelper jobHelper = JobHelper.getInstance();
                            SwapHelper swapHelper = SwapHelper.getInstance();

                            // During pickup or delivery, the swap screen just closes. Otherwise
                            // the job list refreshes its swap list, or the swap screen returns to
                            // the job list. In both cases the response fragment stays open.
                            if (jobHelper != null && (jobHelper.fragmentLocation.matches("delivery") || jobHelper.fragmentLocation.matches("pickup"))) {

                                if (actName.matches("SwapJobsActivity") && SwapJobsActivity.instance != null) {
                                    if (!swapHelper.curFragmentName.matches("SwapJobsResponseFragment")) {
                                        finish();
                                    }
                                }
                            } else {
                                if (actName.matches("JobListTest")) {
                                    JobListTest.jobListInstance.populateSwapJobList();
                                } else if (actName.matches("SwapJobsActivity") && SwapJobsActivity.instance != null) {
                                    if (!swapHelper.curFragmentName.matches("SwapJobsResponseFragment")) {
                                        startActivity(new Intent(context, JobListTest.class));
                                        finish();
                                    }
                                }
                            }
                            alertDialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * Adds each item's loaded weight and cubic size to the given totals. The quantity is
     * itemWeight_loaded, or itemWeight when that is empty. Example: quantity 10, kgperunitUpdated
     * 250 and cubicMeterUpdated 0.2 add 2.5 and 2.0. On a JSONException, the totals summed so far
     * are returned.
     */
    public Double[] updateTruckWeightUI(JSONObject jobToAdd, double currentWeight, double currentCubic) {
        Double[] totals = new Double[2];
        double itemWeight, itemKgPerUnit, itemCubicMeters;

        try {

            totals[0] = currentWeight;
            totals[1] = currentCubic;

            JSONArray arrItems = new JSONArray(jobToAdd.getString("items_json"));

            for (int i = 0; i < arrItems.length(); i++) {

                itemWeight = (Double.parseDouble(arrItems.getJSONObject(i).getString("itemWeight_loaded").matches("") ? arrItems.getJSONObject(i).getString("itemWeight") : arrItems.getJSONObject(i).getString("itemWeight_loaded")));

                String kgPerUnit = arrItems.getJSONObject(i).getString("kgperunitUpdated");
                String cubicMeter = arrItems.getJSONObject(i).getString("cubicMeterUpdated");

                itemKgPerUnit = Double.parseDouble(kgPerUnit);

                itemCubicMeters = Double.parseDouble(cubicMeter);

                double multiplyWithKg = itemKgPerUnit * itemWeight;
                multiplyWithKg /= 1000;

                double multiplyWithCubic = itemWeight * itemCubicMeters;

                totals[0] = totals[0] + multiplyWithKg;
                totals[1] = totals[1] + multiplyWithCubic;
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return totals;
    }

    /**
     * Renames the Bluetooth adapter to "First Last (plate)" so the other device in a swap sees the
     * driver. Without the BLUETOOTH_CONNECT permission, it returns without renaming.
     */
    public void changeDeviceName() {

        String deviceName = request.firstName + " " + request.lastName + " (" + request.licencePlate + ")";

        if (bluetoothConnectivity != null && bluetoothConnectivity.mBluetoothAdapter.isEnabled()) {

            if (ActivityCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            bluetoothConnectivity.mBluetoothAdapter.setName(deviceName);
        }
    }

    /**
     * Keeps entries whose courierShadow is not "1"; a missing flag counts as "0".
     */
    public JSONArray removeShadowJobArray(JSONArray roadGroupJobAddress) {

        JSONArray viewAddress = new JSONArray();
        try {
            for (int i = 0; i < roadGroupJobAddress.length(); i++) {
                JSONObject jsonObject = roadGroupJobAddress.getJSONObject(i);
                String isCourierShadow = MyHelper.checkStringIsNull(jsonObject, "courierShadow", "0");
                if (!isCourierShadow.matches("1")) {
                    viewAddress.put(roadGroupJobAddress.get(i));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return viewAddress;
    }

    /**
     * Copies the non-shadow jobs under new keys "0", "1", … in the order keys() yields them.
     * Example: keys 0, 1 and 2 with 1 a shadow give keys 0 and 1.
     */
    public JSONObject removeShadowJob(JSONObject groupJobs) {

        JSONObject objGroupJob = new JSONObject();
        Iterator<String> keys = groupJobs.keys();

        try {

            while (keys.hasNext()) {

                JSONObject jsonJobDetail = groupJobs.getJSONObject(keys.next());
                String isCourierShadow = MyHelper.checkStringIsNull(jsonJobDetail, "courierShadow", "0");

                if (!isCourierShadow.matches("1")) {

                    objGroupJob.put(objGroupJob.length() + "", jsonJobDetail);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return objGroupJob;
    }

    /**
     * Writes one updated job everywhere it is cached: its items through db and its entry in the
     * stored day list. For the first stored group, that group's address entries get the job's
     * Item_Description. The screen in front (job list, acceptance or DoJob) is then refreshed.
     * Returns the updated list, or an empty array after a JSONException.
     */
    public JSONArray jobUpdateInSPrefsDb(JSONObject jsonJobDetail) {

        JSONArray jsonJobDetails = null;

        try {

            String items_json = jsonJobDetail.getString("items_json");

            if (db == null) {
                db = DB.getInstance(this);
            }
            db.updateJobItems(jsonJobDetail.getString("idJobCustomer"), items_json, "data");
            SharedPreferences prefJob = getSharedPreferences("jobDetailData", 0); // 0 - for private mode
            SharedPreferences.Editor editorJobDay = prefJob.edit();

            jsonJobDetails = new JSONArray(prefJob.getString("jsonJobDetails", "[]"));
            for (int i = 0; i < jsonJobDetails.length(); i++) {

                if (jsonJobDetails.getJSONObject(i).getString("idJobCustomer").matches(jsonJobDetail.getString("idJobCustomer"))) {

                    jsonJobDetails.put(i, jsonJobDetail);
                }
            }

            if (!jsonJobDetail.getString("jobGroup").matches("0")) {
                JSONObject objGroupJob = new JSONObject(prefJob.getString("groupJobDetails", "{}"));
                // Only the first key of the stored group map is compared with the job's group.
                String groupId = objGroupJob.keys().next();

                if (jsonJobDetail.getString("jobGroup").matches(groupId)) {

                    JSONArray arrGroup = objGroupJob.getJSONArray(groupId);

                    for (int i = 0; i < arrGroup.length(); i++) {

                        if (arrGroup.getJSONObject(i).getString("idJobCustomer").matches(jsonJobDetail.getString("idJobCustomer"))) {

                            arrGroup.getJSONObject(i).put("job_items", jsonJobDetail.getString("Item_Description"));
                        }
                    }
                    editorJobDay.putString("groupJobDetails", objGroupJob + "").apply();
                }

            }

            editorJobDay.putString("jsonJobDetails", jsonJobDetails + "").apply();


            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);


            // The top activity of the current task decides which screen receives the updated list.
            if (taskInfo.get(0).topActivity.getClassName().equals("com.zalvalor.trackn.JobListTest")) {


                JobListTest.jobListInstance.orderingResult(jsonJobDetails, false);
            } else if (taskInfo.get(0).topActivity.getClassName().equals("com.zalvalor.trackn.JobAcceptanceActivity")) {

                JobAcceptanceActivity.instance.orderingResult(jsonJobDetails);
            } else if (taskInfo.get(0).topActivity.getClassName().equals("com.zalvalor.job.DoJob")) {


                JobHelper jobHelper = JobHelper.getInstance();
                if (DoJob.instance != null && jobHelper != null) {

                    // For a group job, DoJob's group map and road map copy are rebuilt with this
                    // job swapped in under its existing key; other jobs are kept unchanged.
                    if (jobHelper.isGroupJob) {

                        Iterator<String> iterator = jobHelper.objGroupJob.keys();


                        JSONObject tempGroupJob = new JSONObject();

                        while (iterator.hasNext()) {

                            String key = iterator.next();

                            JSONObject jsonObject = jobHelper.objGroupJob.getJSONObject(key);

                            if (jsonObject.getString("idJobCustomer").matches(jsonJobDetail.getString("idJobCustomer"))) {

                                tempGroupJob.put(key, jsonJobDetail);
                            } else {
                                tempGroupJob.put(key, jsonObject);
                            }
                        }

                        DoJob.instance.editorJobsData.putString("groupJobInfo", tempGroupJob + "").apply();


                        JSONObject objRoadMapGroup = new JSONObject(DoJob.instance.prefJobs.getString("groupJobInfoRoadMap", ""));

                        Iterator<String> iterator2 = objRoadMapGroup.keys();

                        JSONObject tempRoadMapGroupJob = new JSONObject();

                        try {

                            while (iterator2.hasNext()) {

                                String key = iterator2.next();

                                JSONObject jsonObject = objRoadMapGroup.getJSONObject(key);

                                if (jsonObject.getString("idJobCustomer").matches(jsonJobDetail.getString("idJobCustomer"))) {

                                    tempRoadMapGroupJob.put(key, jsonJobDetail);
                                } else {
                                    tempRoadMapGroupJob.put(key, jsonObject);
                                }
                            }

                            DoJob.instance.editorJobsData.putString("groupJobInfoRoadMap", tempRoadMapGroupJob + "").apply();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                    // Both address lists take the job's job_items value. The current job info is
                    // replaced in both preference stores only when this job is the one on screen.
                    JSONArray objGroupJobsAddressRoadMap = new JSONArray(DoJob.instance.prefJobs.getString("objGroupJobsAddressRoadMap", "[]"));
                    for (int i = 0; i < objGroupJobsAddressRoadMap.length(); i++) {

                        JSONObject objJobInfo = objGroupJobsAddressRoadMap.getJSONObject(i);

                        if (objJobInfo.getString("idJobCustomer").matches(jsonJobDetail.getString("idJobCustomer"))) {
                            objJobInfo.put("job_items", jsonJobDetail.getString("job_items"));
                        }
                    }
                    DoJob.instance.editorJobsData.putString("objGroupJobsAddressRoadMap", objGroupJobsAddressRoadMap + "").apply();

                    JSONArray objGroupJobsAddress = new JSONArray(DoJob.instance.prefJobs.getString("objGroupJobsAddress", "[]"));
                    for (int i = 0; i < objGroupJobsAddress.length(); i++) {

                        JSONObject objJobInfo = objGroupJobsAddress.getJSONObject(i);

                        if (objJobInfo.getString("idJobCustomer").matches(jsonJobDetail.getString("idJobCustomer"))) {
                            objJobInfo.put("job_items", jsonJobDetail.getString("job_items"));
                        }
                    }

                    DoJob.instance.editorJobsData.putString("objGroupJobsAddress", objGroupJobsAddress + "").apply();

                    if (jobHelper.currentJobDetail.getString("idJobCustomer").matches(jsonJobDetail.getString("idJobCustomer"))) {
                        jobHelper.currentJobDetail = jsonJobDetail;

                        DoJob.instance.editorJobsData.putString("jobInfo", "" + jsonJobDetail).apply();

                        SharedPreferences jobPreferences = getSharedPreferences("jobdata", 0);
                        jobPreferences.edit().putString("jobInfo", "" + jsonJobDetail).apply();

                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            jsonJobDetails = new JSONArray();
        }

        return jsonJobDetails;
    }

    /**
     * Applies a loader status to the first job of the array. Status "9" always applies. Status "8"
     * applies only when the "status" key is present and truck sync is enabled, because && binds
     * tighter than ||. The job is then re-saved, and the pickup start or load item fragment on
     * DoJob is told.
     */
    public void autoUpdateAndTransactionOfJOB(JSONArray jsonJobDetail, String notificationType, String statusJson) {

        try {
            JSONObject loaderObject = new JSONObject(statusJson);
            String strLoaderSyncTruck = loginPreferences.getString("enableSyncTruck", "");

            if (loaderObject.has("status") && loaderObject.getString("status").matches("8") && strLoaderSyncTruck.matches("1") || loaderObject.getString("status").matches("9")) {

                jsonJobDetail.getJSONObject(0).put("loaderStatus", "" + loaderObject.getString("status"));
                jsonJobDetail.getJSONObject(0).put("isLoaderLocation", "1");

                jobUpdateInSPrefsDb(jsonJobDetail.getJSONObject(0));

                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                if (taskInfo.get(0).topActivity.getClassName().equals("com.zalvalor.job.DoJob")) {

                    JobHelper jobHelper = JobHelper.getInstance();
                    if (DoJob.instance != null && jobHelper != null) {

                        if (AppConstants.curFragmentName.matches("JobPickUpStartFragment") && JobPickUpStartFragment.instance != null) {

                            JobPickUpStartFragment.instance.normalJobTypeManager(loaderObject.getString("status"));

                        } else  if (AppConstants.curFragmentName.matches("JobPickUpLoadItemFragment") && JobPickUpLoadItemFragment.instance != null) {

                            JobPickUpLoadItemFragment.instance.loadJobItems(2);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the device log only with a network and a Request. The device id is filled from
     * ANDROID_ID when it is still empty. True means the send was started; an encoding failure or
     * no network gives false.
     */
    public boolean sendDBLogManager() {

        request = Request.getInstance(BaseActivity.this);

        try {
            if (MyHelper.isNetworkAvailable(BaseActivity.this) && request != null) {

                if (myHelper.udid.matches("")) {

                    myHelper.udid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                }

                request.sendDeviceLog(request.myHelper.deviceId, (request.firstName + " " + request.lastName), request.licencePlate, true, getPackageName());
                return true;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    public boolean sendDeviceLog() {

        return sendDBLogManager();
    }

    /**
     * The vehicle details request is started on the UI thread.
     */
    public void getVehicleDetailsFromServer() {

        if (request == null) {

            request = Request.getInstance();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                request.getVehicleDetails();
            }
        });
    }

    @Override
    public void RequestFailed() {

    }

    /**
     * Any exception is recorded, and for a location-detail reply the add-job progress bar is
     * dismissed.
     */
    @Override
    public void RequestSecureFinished(String apiName, String tag, String response) {
        try {
            // Each tag branch handles only the API names it expects; other combinations are
            // ignored.
            if (tag.matches("AddJobActivity")) {
                if (apiName.equals(AppConstants.getOAuthToken)) {
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(response);
                    // A successful token reply stores the access and refresh tokens and turns the
                    // token indicator green; a failed one turns it red.
                    if (jsonObject.getString("Result").equals("Success")) {
                        JSONObject object = jsonObject.getJSONObject("Detail");
                        editorLogin.putString(AppConstants.OAUTH_TOKEN, object.getString("access_token")).apply();
                        editorLogin.putString(AppConstants.REFRESH_TOKEN, object.getString("refresh_token")).apply();

                        if (AddJobActivity.instance != null) {
                            AddJobActivity.instance.viewTokenStatus.setBackgroundResource(R.drawable.rounded_edge_green);
                        }

                    } else {

                        AddJobActivity.instance.viewTokenStatus.setBackgroundResource(R.drawable.rounded_edges_red);
                    }

                } else if (apiName.equals(AppConstants.locationDetail)) {
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("Result").equals("Success") && jsonObject.has("Detail")) {

                        JSONArray locationArray = jsonObject.getJSONArray("Detail");
                        if (jsonObject.getString("Error").matches("")) {

                            AddJobActivity.instance.onLocationAddressAdded(locationArray);
                            Toast.makeText(this, "Address Successfully saved!", Toast.LENGTH_LONG).show();
                        } else {

                            if (AddJobActivity.instance != null) {
                                if (AddJobActivity.instance.progressDialog.isShowing()) {
                                    AddJobActivity.instance.progressDialog.dismiss();
                                }
                            }
                            Toast.makeText(this, "Something Went Wrong With the Server , Please Try Again", Toast.LENGTH_LONG).show();

                        }
                    } else {

                        if (AddJobActivity.instance != null) {
                            if (AddJobActivity.instance.progressDialog.isShowing()) {
                                AddJobActivity.instance.progressDialog.dismiss();
                            }
                        }
                        Toast.makeText(this, "Something Went Wrong With the Server , Please Try Again", Toast.LENGTH_LONG).show();

                    }
                } else if (apiName.equals(AppConstants.jobDetail)) {
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("Result").equals("Success") && jsonObject.has("Detail")) {

                        JSONArray jobJSONArray = jsonObject.getJSONArray("Detail");

                        if (jobJSONArray.getJSONObject(0) != null && jobJSONArray.getJSONObject(0).has("JobId")) {

                            Toast.makeText(this, "Job Successfully Created : " + jobJSONArray.getJSONObject(0).getString("JobId"), Toast.LENGTH_LONG).show();

                        } else {

                            Toast.makeText(this, "Success", Toast.LENGTH_LONG).show();
                        }

                        // This check sits inside the "AddJobActivity" branch, so the activity
                        // always finishes after a created job.
                        if (tag.matches("AddJobActivity")) {

                            finish();
                        } else {

                            JobInventoryReturnFragment.instance.moveToNextView();
                        }
                    } else {

                        Toast.makeText(this, jsonObject.getString("Error"), Toast.LENGTH_LONG).show();
                    }
                }

            } else if (tag.matches("InventoryReturnActivity")) {

                // This cast only works for subclasses that implement InventoryListeners. For
                // others, the ClassCastException goes to the catch below.
                inventoryListeners = (InventoryListeners) this;

                if (apiName.equals(AppConstants.locationDetail)) {
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(response);

                    if (jsonObject.getString("Result").equals("Success")) {

                        JSONArray locationArray = jsonObject.getJSONArray("Detail");
                        if (jsonObject.getString("Error").matches("")) {

                            inventoryListeners.onLocationAddressAdded(locationArray);
                            Toast.makeText(this, "Address Successfully saved!", Toast.LENGTH_LONG).show();
                        }
                    } else if (jsonObject.getString("Result").equals("Failed")) {

                        inventoryListeners.onFailedResponce();
                        Toast.makeText(this, "Something Went Wrong With the Server , Please Try Again", Toast.LENGTH_LONG).show();
                    }
                } else if (apiName.equals(AppConstants.jobDetail)) {

                    parseJobDetailResponce(response, tag);
                } else if (apiName.equals(AppConstants.getOAuthToken)) {

                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("Result").equals("Success")) {
                        JSONObject object = jsonObject.getJSONObject("Detail");

                        editorLogin.putString(AppConstants.OAUTH_TOKEN, object.getString("access_token")).apply();
                        editorLogin.putString(AppConstants.REFRESH_TOKEN, object.getString("refresh_token")).apply();

                        // A fresh token in the inventory return flow goes straight on to adding
                        // the location automatically.
                        inventoryListeners.autoAddLocation();
                    }
                }
            } else if (tag.matches("JobInventoryReturnFragment")) {

                if (apiName.equals(AppConstants.jobDetail)) {

                    parseJobDetailResponce(response, tag);
                }
            } else if (tag.matches("JobListTest")) {
                if (apiName.matches(AppConstants.contactDetail)) {
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("Result").matches("Success")) {
                        editorLogin.putString("DynamicContactDetail", jsonObject.getString("Detail")).apply();
                    }
                } else if (apiName.matches(AppConstants.driver)) {

                    if (DriverDocumentPin.instance != null) {

                        DriverDocumentPin.instance.onPinUpdation(response);
                    }
                }

            } else if (tag.matches("DoJob")) {

                if (apiName.matches(AppConstants.driver)) {

                    if (DriverDocumentPin.instance != null) {

                        DriverDocumentPin.instance.onPinUpdation(response);
                    }
                }

            } else if (tag.matches("JobThankyouFragment")) {
                if (apiName.matches(AppConstants.jobDetail)) {
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("Result").matches("Success")) {

                        JSONArray jobArray = jsonObject.getJSONArray("Detail");
                        Toast.makeText(this, "New job created " + jobArray.getJSONObject(0).getString("idJobCustomer"), Toast.LENGTH_LONG).show();
                        Intent intent1 = null;
                        intent1 = new Intent(this, JobListTest.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        startActivity(intent1);
                        finish();
                    }
                } else if (apiName.matches(AppConstants.contactDetail)) {
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("Result").matches("Success")) {
                        editorLogin.putString("DynamicContactDetail", jsonObject.getString("Detail")).apply();
                        DoJob.instance.replaceFragment(new DynamicNewJobFragment(), "DynamicNewJobFragment", "fade");
                    }
                }

            } else if (tag.matches("JobPickUpAddressFragment") || tag.matches("JobDeliverAddressFragment")) {
                if (apiName.matches(AppConstants.jobDetail)) {
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("Result").matches("Success")) {

                        // The reply goes to the fragment held in BaseFragment.baseInstance, which
                        // must implement DoJobFragmentListener.
                        doJobActivityListener = BaseFragment.baseInstance;
                        doJobActivityListener.patchAddressResponse(jsonObject);
                    } else {
                        Toast.makeText(this, "Unable to update record. Please try again!", Toast.LENGTH_LONG).show();
                    }
                } else if (apiName.matches(AppConstants.locationDetail)) {
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("Result").matches("Success")) {

                        // Detail is parsed as an array and its first element is passed on as the
                        // new location.
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("Detail"));
                        JSONObject dataObj = new JSONObject(jsonArray.getString(0));

                        doJobActivityListener = BaseFragment.baseInstance;
                        doJobActivityListener.createNewLocationResponse(dataObj);
                    } else {
                        Toast.makeText(this, "Unable to update record. Please try again!", Toast.LENGTH_LONG).show();
                    }
                }

            } else if (tag.matches("JobPickUpStartFragment")) {
                if (apiName.matches(AppConstants.jobDetail)) {
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("Result").matches("Success")) {

                        doJobActivityListener = BaseFragment.baseInstance;
                        doJobActivityListener.updateJobItemsResponse(jsonObject);

                    } else {
                        Toast.makeText(this, "Unable to update record. Please try again!", Toast.LENGTH_LONG).show();
                    }
                }

            } else if (tag.matches("DynamicNewJobFragment")) {
                if (apiName.matches(AppConstants.jobDetail)) {
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("Result").matches("Success")) {

                        JSONArray jobArray = jsonObject.getJSONArray("Detail");
                        Toast.makeText(this, "New job created " + jobArray.getJSONObject(0).getString("idJobCustomer"), Toast.LENGTH_LONG).show();
                        Intent intent1 = null;
                        intent1 = new Intent(this, JobListTest.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        startActivity(intent1);
                        finish();
                    } else {
                        Toast.makeText(this, "Unable to update record. Please try again!", Toast.LENGTH_LONG).show();
                    }
                }

            } else if (tag.matches(AppConstants.TWO_FACTOR_AUTH_FRAGMENT)) {
                if (apiName.matches(AppConstants.driver)) {
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("Result").matches("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Detail");
                        // The first Detail entry's boolean "result" decides between success and
                        // showing its non-empty "error" text.
                        if (jsonArray.getJSONObject(0).getBoolean("result")) {
                            if (ManageUserProfile.instance != null) {
                                ManageUserProfile.instance.onVerificationResponse();
                            }
                        } else {

                            if (jsonArray.getJSONObject(0).has("error") && !jsonArray.getJSONObject(0).getString("error").matches("")) {

                                Toast.makeText(this, jsonArray.getJSONObject(0).getString("error"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            } else if (tag.matches(AppConstants.User_Profile_Fragment)) {

                if (apiName.matches(AppConstants.driver)) {
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("Result").matches("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Detail");
                        if (jsonArray.getJSONObject(0).getBoolean("result")) {

                            ManageUserProfile.instance.onProfileUpdation();
                            Toast.makeText(this, "Record Updated Successfully", Toast.LENGTH_SHORT).show();
                        } else {

                            if (jsonArray.getJSONObject(0).has("error") && !jsonArray.getJSONObject(0).getString("error").matches("")) {

                                Toast.makeText(this, jsonArray.getJSONObject(0).getString("error"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            } else if (tag.matches(AppConstants.User_Profile_Fragment_Key_tag)) {

                if (apiName.matches(AppConstants.driver)) {
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("Result").matches("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Detail");
                        if (jsonArray.getJSONObject(0).getBoolean("result")) {
                            JSONObject object = jsonArray.getJSONObject(0);
                            // The TwoStepVerification value is itself a JSON string, and its
                            // secretKey is stored in the login preferences.
                            JSONObject authenticatorObject = new JSONObject(object.getString("TwoStepVerification"));
                            editorLogin.putString("2FASecretKey", authenticatorObject.getString("secretKey")).apply();
                            ManageUserProfile.instance.on2FaKeySuccess();

                        } else {

                            if (jsonArray.getJSONObject(0).has("error") && !jsonArray.getJSONObject(0).getString("error").matches("")) {

                                Toast.makeText(this, jsonArray.getJSONObject(0).getString("error"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            } else if (tag.matches(AppConstants.VehicleDetailEvent)) {

                // Any API name under this tag is treated as a vehicle detail reply. Compartments
                // are stored only when the first vehicle has a non-empty value.
                JSONObject jsonObject = null;
                jsonObject = new JSONObject(response);
                if (jsonObject.getString("Result").matches("Success")) {

                    JSONArray vehicleDetails = jsonObject.getJSONArray("Detail");
                    JSONObject vehicleData = vehicleDetails.getJSONObject(0);
                    if (!MyHelper.checkStringIsNull(vehicleData, "Compartments", "").matches("")) {

                        JSONArray compartmentObject = vehicleData.getJSONArray("Compartments");
                        editorLogin.putString("TruckCompartments", compartmentObject + "").apply();
                    }
                }

            } else if (tag.matches("DriverPinFragment")) {

                if (apiName.matches(AppConstants.driver)) {

                    if (DriverDocumentPin.instance != null) {

                        DriverDocumentPin.instance.onPinUpdation(response);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

            // After any failure on a location detail reply, the add-job progress bar is dismissed
            // so the screen is not left waiting.
            if (apiName.matches(AppConstants.locationDetail)) {
                AddJobActivity.instance.dismissProgressBar();
            }

        }
    }

    /**
     * On success, shows the new JobId. When the current job is a group job, builds a local
     * "jobsGrouped" message carrying the new job id, the group id and notificationTriggered "0",
     * and passes it straight to AblyReceiver. The inventory flow then continues by tag.
     */
    private void parseJobDetailResponce(String data, String tag) {

        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject(data);
            if (jsonObject.getString("Result").equals("Success")) {
                JSONArray object = jsonObject.getJSONArray("Detail");
                Toast.makeText(this, "Job Successfully Created : " + object.getJSONObject(0).getString("JobId"), Toast.LENGTH_LONG).show();

                if (JobHelper.instance != null) {
                    JobHelper jobHelper = JobHelper.getInstance();
                    if (JobHelper.getInstance().isGroupJob) {

                        try {

                            Message message = new Message();
                            message.name = "jobsGrouped";

                            JSONObject data1 = new JSONObject();
                            data1.put("idJobCustomer", object.getJSONObject(0).getString("JobId"));
                            data1.put("groupID", jobHelper.currentJobDetail.getString("jobGroup"));
                            data1.put("notificationTriggered", "0");

                            message.data = data1.toString();
                            AblyReceiver.getInstance().processMessagesDetail(message);

                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }

                if (tag.matches("JobInventoryReturnFragment")) {
                    JobInventoryReturnFragment.instance.moveToNextView();
                } else if (tag.matches("InventoryReturnActivity")) {

                    inventoryListeners.publishJobComment(object.getJSONObject(0).getString("JobId"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    SimpleDateFormat inputFormat, outputFormat;

    /**
     * Shows a popup list anchored to v with fourteen generated entries ("My Message0" to "My
     * Message13"). A touch outside closes it.
     */
    public void openPushNotification(View v) {

        View notificationDialogView = getLayoutInflater().inflate(R.layout.popup_notification, null);
        EasyDialog jobDialog = new EasyDialog(this)
                .setLayout(notificationDialogView)
                .setBackgroundColor(getResources().getColor(R.color.customColor))
                .setLocationByAttachedView(v).setGravity(0)
                .setAnimationTranslationShow(0, 300, 400, 0)
                .setAnimationTranslationShow(1, 300, 400, 0)
                .setAnimationTranslationDismiss(0, 300, 0, 400)
                .setAnimationTranslationDismiss(1, 300, 0, 400)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false).show();

        ListView lvPushList;
        lvPushList = (ListView) notificationDialogView.findViewById(R.id.lvList);

        ArrayList<PushNotification> notifications = new ArrayList<PushNotification>();

        for (int i = 0; i < 14; i++) {

            PushNotification pushNotification = new PushNotification();
            pushNotification.setId("" + i);
            pushNotification.setImageLogo(R.drawable.ic_alert);
            pushNotification.setMessage("My Message" + i);
            pushNotification.setType("Type " + i);
            pushNotification.setReceivingDateTime("Date " + i);

            notifications.add(pushNotification);
        }
        lvPushList.setAdapter(new AdapterPushNotification(BaseActivity.this, notifications));

    }

    /**
     * Changes the group's jobs in place and returns the same object. Jobs with an empty
     * depot_address are left as they are. Otherwise job_parent decides the side: any value other
     * than "0" puts the depot on the pickup side, and "0" puts it on the delivery side. An
     * exception stops the remaining jobs.
     */
    public JSONObject setDepotValuesForGroup(JSONObject objGroupJob) {

        try {
            Iterator<String> keys = objGroupJob.keys();

            while (keys.hasNext()) {

                String jobId = keys.next();
                JSONObject jsonObject = objGroupJob.getJSONObject(jobId);
                if (!objGroupJob.getJSONObject(jobId).getString("depot_address").matches("")) {
                    // Missing depot flags default to "0", a missing border to "[]" and a missing
                    // name to "Depot".
                    if (!jsonObject.getString("job_parent").matches("0")) {

                        jsonObject.put("Supplier_LocationId", jsonObject.getString("idDeptoAddress"));
                        jsonObject.put("Supplier_Address", jsonObject.getString("depot_address"));
                        jsonObject.put("pickup_address", jsonObject.getString("depot_address"));
                        jsonObject.put("supplierLicationAddressGeofenceCoordinates", jsonObject.getString("depot_fenceCoordinates"));
                        jsonObject.put("supplierGPSCoordinates", jsonObject.getString("depotGPSCoordinates"));

                        String supplyCompany = MyHelper.checkStringIsNull(jsonObject, "depot_name", "Depot");
                        jsonObject.put("supplierCompany", supplyCompany);

                        String depotBorder = MyHelper.checkStringIsNull(jsonObject, "depot_fenceCoord2");

                        if (depotBorder.matches("")) {

                            jsonObject.put("sfenceCoord2", "[]");
                        } else {
                            jsonObject.put("sfenceCoord2", depotBorder);
                        }

                        String depotPopEnable = MyHelper.checkStringIsNull(jsonObject, "depot_pop_enabled");

                        if (depotPopEnable.matches("")) {

                            jsonObject.put("pop_enabled", "0");
                        } else {
                            jsonObject.put("pop_enabled", depotPopEnable);
                        }

                        String depotPopImageEnable = MyHelper.checkStringIsNull(jsonObject, "depot_pop_image_enabled");

                        if (depotPopImageEnable.matches("")) {

                            jsonObject.put("pop_image_enabled", "0");
                        } else {
                            jsonObject.put("pop_image_enabled", depotPopImageEnable);
                        }

//                          group side depot docket values
                        String dPODepotDocket = MyHelper.checkStringIsNull(jsonObject, "depot_Docket_Enabled");

                        if (dPODepotDocket.matches("")) {

                            jsonObject.put("sDocket_Enabled", "0");
                        } else {
                            jsonObject.put("sDocket_Enabled", dPODepotDocket);
                        }
                        String dPODocketImageEnable = MyHelper.checkStringIsNull(jsonObject, "depot_Docket_Image_Enabled");

                        if (dPODocketImageEnable.matches("")) {

                            jsonObject.put("sDocket_Image_Enabled", "0");
                        } else {
                            jsonObject.put("sDocket_Image_Enabled", dPODocketImageEnable);
                        }
                    } else {

                        jsonObject.put("Customer_LocationId", jsonObject.getString("idDeptoAddress"));
                        jsonObject.put("Customer_Address", jsonObject.getString("depot_address"));
                        jsonObject.put("delivery_address", jsonObject.getString("depot_address"));
                        jsonObject.put("customerLicationAddressGeofenceCoordinates", jsonObject.getString("depot_fenceCoordinates"));
                        jsonObject.put("customerGPSCoordinates", jsonObject.getString("depotGPSCoordinates"));


                        String depotBorder = MyHelper.checkStringIsNull(jsonObject, "depot_fenceCoord2");

                        String customerCompany = MyHelper.checkStringIsNull(jsonObject, "depot_name", "Depot");
                        jsonObject.put("customerCompany", customerCompany);

                        if (depotBorder.matches("")) {

                            jsonObject.put("cfenceCoord2", "[]");
                        } else {
                            jsonObject.put("cfenceCoord2", depotBorder);
                        }

                        String depotPodEnable = MyHelper.checkStringIsNull(jsonObject, "depot_pod_enabled");

                        if (depotPodEnable.matches("")) {

                            jsonObject.put("pod_enabled", "0");
                        } else {
                            jsonObject.put("pod_enabled", depotPodEnable);
                        }

                        String depotPodImageEnable = MyHelper.checkStringIsNull(jsonObject, "depot_pod_image_enabled");

                        if (depotPodImageEnable.matches("")) {

                            jsonObject.put("pod_image_enabled", "0");
                        } else {
                            jsonObject.put("pod_image_enabled", depotPodImageEnable);
                        }

                    }
                }
                objGroupJob.put(jobId, jsonObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return objGroupJob;
    }


    /**
     * The single-job form of setDepotValuesForGroup, with the same rules. It changes the passed
     * object in place and returns it, so the caller in RequestFinished gets its own object back.
     */
    public JSONObject setDepotValueForJob(JSONObject jsonObject) {

        try {

            if (!jsonObject.getString("depot_address").matches("")) {

                if (!jsonObject.getString("job_parent").matches("0")) {

                    jsonObject.put("Supplier_LocationId", jsonObject.getString("idDeptoAddress"));
                    jsonObject.put("Supplier_Address", jsonObject.getString("depot_address"));
                    jsonObject.put("pickup_address", jsonObject.getString("depot_address"));
                    jsonObject.put("supplierLicationAddressGeofenceCoordinates", jsonObject.getString("depot_fenceCoordinates"));
                    jsonObject.put("supplierGPSCoordinates", jsonObject.getString("depotGPSCoordinates"));


                    String supplyCompany = MyHelper.checkStringIsNull(jsonObject, "depot_name", "Depot");
                    jsonObject.put("supplierCompany", supplyCompany);

                    String depotBorder = MyHelper.checkStringIsNull(jsonObject, "depot_fenceCoord2");

                    if (depotBorder.matches("")) {

                        jsonObject.put("sfenceCoord2", "[]");
                    } else {
                        jsonObject.put("sfenceCoord2", depotBorder);
                    }

                    String depotPopEnable = MyHelper.checkStringIsNull(jsonObject, "depot_pop_enabled");

                    if (depotPopEnable.matches("")) {

                        jsonObject.put("pop_enabled", "0");
                    } else {
                        jsonObject.put("pop_enabled", depotPopEnable);
                    }

                    String depotPopImageEnable = MyHelper.checkStringIsNull(jsonObject, "depot_pop_image_enabled");

                    if (depotPopImageEnable.matches("")) {

                        jsonObject.put("pop_image_enabled", "0");
                    } else {
                        jsonObject.put("pop_image_enabled", depotPopImageEnable);
                    }

                    String dPODepotDocket = MyHelper.checkStringIsNull(jsonObject, "depot_Docket_Enabled");

                    if (dPODepotDocket.matches("")) {

                        jsonObject.put("sDocket_Enabled", "0");
                    } else {
                        jsonObject.put("sDocket_Enabled", dPODepotDocket);
                    }
                    String dPODocketImageEnable = MyHelper.checkStringIsNull(jsonObject, "depot_Docket_Image_Enabled");

                    if (dPODocketImageEnable.matches("")) {

                        jsonObject.put("sDocket_Image_Enabled", "0");
                    } else {
                        jsonObject.put("sDocket_Image_Enabled", dPODocketImageEnable);
                    }
                } else {

                    jsonObject.put("Customer_LocationId", jsonObject.getString("idDeptoAddress"));
                    jsonObject.put("Customer_Address", jsonObject.getString("depot_address"));
                    jsonObject.put("delivery_address", jsonObject.getString("depot_address"));
                    jsonObject.put("customerLicationAddressGeofenceCoordinates", jsonObject.getString("depot_fenceCoordinates"));
                    jsonObject.put("customerGPSCoordinates", jsonObject.getString("depotGPSCoordinates"));


                    String depotBorder = MyHelper.checkStringIsNull(jsonObject, "depot_fenceCoord2");

                    String customerCompany = MyHelper.checkStringIsNull(jsonObject, "depot_name", "Depot");
                    jsonObject.put("customerCompany", customerCompany);

                    if (depotBorder.matches("")) {

                        jsonObject.put("cfenceCoord2", "[]");
                    } else {
                        jsonObject.put("cfenceCoord2", depotBorder);
                    }

                    String depotPodEnable = MyHelper.checkStringIsNull(jsonObject, "depot_pod_enabled");

                    if (depotPodEnable.matches("")) {

                        jsonObject.put("pod_enabled", "0");
                    } else {
                        jsonObject.put("pod_enabled", depotPodEnable);
                    }

                    String depotPodImageEnable = MyHelper.checkStringIsNull(jsonObject, "depot_pod_image_enabled");

                    if (depotPodImageEnable.matches("")) {

                        jsonObject.put("pod_image_enabled", "0");
                    } else {
                        jsonObject.put("pod_image_enabled", depotPodImageEnable);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * True only when there is an active network and it reports itself available.
     */
    protected boolean checkNetWork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null) {

            return connectivityManager.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

}
