package com.zalvalor.trackn;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.zalvalor.helper.MyHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StandInServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as a user would under Robolectric: from the launcher, with the device's GPS on and
 * location granted, waiting on the main looper while replies come back from the stand-in server.
 */
final class AppRun {

    private AppRun() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** GPS on, location allowed, a device id, http and sound as on a phone set up for the app. */
    static void prepareDevice() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.FOREGROUND_SERVICE);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c0a2b3d4e6f70");
        androidUrls();
        // the phone's media player plays the app's sounds (two seconds each)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** The login screen launched last, to pause and resume it around the camera screen. */
    static ActivityController<LoginProcessActivity> loginScreen;

    static LoginProcessActivity launch() {
        loginScreen = Robolectric.buildActivity(LoginProcessActivity.class).setup();
        idle();
        return loginScreen.get();
    }

    /** Runs what is due on the main looper, and lets posted delays pass. */
    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background requests finish and their replies run on the main looper. */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idleFor(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void clickInLatestDialog(int id) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog.findViewById(id));
    }

    /** Types the server address, licence and password on the login screen and presses Login. */
    static void login(LoginProcessActivity activity, StandInServer server, String licence, String password) {
        ((EditText) activity.findViewById(R.id.f_server_address)).setText("127.0.0.1:" + server.getPort());
        ((EditText) activity.findViewById(R.id.f_license)).setText(licence);
        ((EditText) activity.findViewById(R.id.f_password)).setText(password);
        click(activity.findViewById(R.id.btn_login));
        // the server check runs first; the licence goes out two seconds later
        waitUntil("the server check", () -> MyHelper.isServerProtocolChecked);
        idleFor(2100);
    }

    static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The whole login as a driver does it, with the seeded driver: privacy, login, safety caution,
     * the first truck, the odometer, the prestart checklist all passed; returns the job list once
     * it shows the jobs.
     */
    static JobListTest loginToJobList(StandInServer server) {
        JobListTest jobList = openJobList(server);
        waitUntil("the jobs", () -> {
            ExpandableListView jobs = jobList.findViewById(R.id.lvExp);
            return jobs.getExpandableListAdapter() != null && jobs.getExpandableListAdapter().getGroupCount() > 0;
        });
        return jobList;
    }

    /** The same login, up to the job list as it opens (a pickup-and-delivery truck lists its jobs elsewhere). */
    static JobListTest openJobList(StandInServer server) {
        return openJobList(server, questions -> {
            for (int i = 0; i < questions.getAdapter().getCount(); i++) {
                RadioGroup answers = questions.getAdapter().getView(i, null, questions).findViewById(R.id.radioGroup1);
                answers.check(answers.getChildAt(0).getId());
            }
        });
    }

    /** The same login, the prestart checklist answered by {@code answer} given the list of its questions. */
    static JobListTest openJobList(StandInServer server, java.util.function.Consumer<ListView> answer) {
        LoginProcessActivity activity = launchAndLogin(server, "DL1001", "trucker1");
        agreeToCaution(activity);

        waitUntil("the truck list", () -> activity.getFragmentManager().findFragmentByTag("VehicleFragment") != null);
        ListView trucks = activity.findViewById(R.id.listVehicle);
        idle();
        click(trucks.getAdapter().getView(0, null, trucks));

        waitUntil("the odometer step", () -> OdometerVerifyFragment.instance != null && OdometerVerifyFragment.instance.isResumed());
        ((EditText) activity.findViewById(R.id.odometer_reading)).setText("120600");
        click(activity.findViewById(R.id.btn_verify));

        waitUntil("the prestart checklist", () -> PrestartCheckFragmentExpandable.instance != null && PrestartCheckFragmentExpandable.instance.isResumed());
        answer.accept(activity.findViewById(R.id.lvQuestion));
        click(activity.findViewById(R.id.btn_submit));

        // a driver who accepts jobs goes through the acceptance screen, which moves on when none wait
        Activity last = activity;
        if (app().getSharedPreferences("logindata", Context.MODE_PRIVATE).getString("job_acceptance", "").equals("driver")) {
            last = openStarted(activity, JobAcceptanceActivity.class);
            showsOnTop(last);
        }
        JobListTest jobList = openStarted(last, JobListTest.class);
        showsOnTop(jobList);
        return jobList;
    }

    /** Presses Start Job on the list's row of a single job (its group position) and opens DoJob. */
    static com.zalvalor.job.DoJob startJob(JobListTest jobList, int position) {
        ExpandableListView jobs = jobList.findViewById(R.id.lvExp);
        click(jobs.getExpandableListAdapter().getChildView(position, 0, false, null, jobs).findViewById(R.id.btn_do));
        return openDoJob(jobList);
    }

    /** Presses the do button on the header of a job group (its position) and opens DoJob. */
    static com.zalvalor.job.DoJob startGroup(JobListTest jobList, int position) {
        ExpandableListView jobs = jobList.findViewById(R.id.lvExp);
        android.view.ViewGroup title = jobs.getExpandableListAdapter().getGroupView(position, false, null, jobs).findViewById(R.id.group_title);
        click(title.getChildAt(2));
        return openDoJob(jobList);
    }

    private static com.zalvalor.job.DoJob openDoJob(Activity from) {
        com.zalvalor.job.DoJob doJob = openStarted(from, com.zalvalor.job.DoJob.class);
        waitUntil("the first step", () -> doJob.getFragmentManager().findFragmentById(R.id.fragment_container) != null);
        return doJob;
    }

    /**
     * Starts the upload service as the system would once the app asks for it, and runs its passes
     * over the queued calls and the queued break and barrel-sensor calls now (the service runs
     * them every ten seconds).
     */
    static void sendQueuedCalls() {
        startBackgroundService();
        com.zalvalor.services.BackgroundAPIService.runnable.run();
        com.zalvalor.services.BackgroundAPIService.runnableBreak.run();
    }

    /**
     * Does a started single job whose pickup and drop have no proof steps: arrives, loads all its
     * items, drives on, unloads all; the job's end screen follows.
     */
    static void loadAndDeliverAll(com.zalvalor.job.DoJob doJob) {
        click(doJob.findViewById(R.id.btn_load_truck));
        click(doJob.findViewById(R.id.btn_job_start_loaditems));
        click(doJob.findViewById(R.id.btn_select_all));
        click(doJob.findViewById(R.id.btn_next));
        click(doJob.findViewById(R.id.btn_deliver_item));
        click(doJob.findViewById(R.id.btn_job_start_deliveritems));
        click(doJob.findViewById(R.id.btn_select_all));
        click(doJob.findViewById(R.id.btn_next));
    }

    /** Waits for the activity that {@code from} starts next, checks its class and opens it. */
    static <T extends Activity> T openStarted(Activity from, Class<T> activityClass) {
        waitUntil(activityClass.getSimpleName() + " to open", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!activityClass.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + activityClass.getName());
        }
        return open(activityClass, intent);
    }

    /** Runs a service the app asked for, as the system would: created, then given its start command. */
    static <T extends android.app.Service> T runService(Class<T> serviceClass) {
        return Robolectric.buildService(serviceClass).create().startCommand(0, 1).get();
    }

    /** Makes the system report the activity as the top of the app's task (read by screens and the Ably receiver). */
    static void showsOnTop(Activity activity) {
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf((android.app.ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(java.util.List.of(task));
    }

    /** The job list's row of a job, as the list draws it. */
    static View jobRow(JobListTest jobList, String jobId) {
        ExpandableListView jobs = jobList.findViewById(R.id.lvExp);
        android.widget.ExpandableListAdapter adapter = jobs.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, jobs);
                android.widget.TextView id = row.findViewById(R.id.customer_id);
                if (id != null && id.getText().toString().equals("Job ID: " + jobId)) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row for job " + jobId);
    }

    /** Starts the app, agrees to the privacy policy and logs in as the given driver. */
    static LoginProcessActivity launchAndLogin(StandInServer server, String licence, String password) {
        LoginProcessActivity activity = launch();
        clickInLatestDialog(R.id.btn_iagree_privacy);
        login(activity, server, licence, password);
        return activity;
    }

    /** Agrees to the safety caution that shows once the licence is accepted. */
    static void agreeToCaution(LoginProcessActivity activity) {
        waitUntil("the safety caution", () -> activity.getFragmentManager().findFragmentByTag("txn_tag") != null);
        click(((DialogFragment) activity.getFragmentManager().findFragmentByTag("txn_tag")).getDialog().findViewById(R.id.btnAgree));
    }

    /** The same driver logs in on another phone: that phone's licence check, sent straight to the server. */
    static JSONObject loginOnOtherPhone(StandInServer server, String forceLogout) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
                + "/api/check_driverLicence2.php").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("licence=DL1001&password=trucker1&device_id=other-phone&force_logout=" + forceLogout)
                .getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * Runs the queue service the job list asked Android to start, as Android would; the calls the
     * app queues then go out to the server on the service's own 10-second round.
     */
    static void runBackgroundService() {
        if (!startBackgroundService()) {
            throw new AssertionError("the app did not ask to start its queue service");
        }
    }

    private static boolean startBackgroundService() {
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(com.zalvalor.services.BackgroundAPIService.class.getName())) {
                Robolectric.buildService(com.zalvalor.services.BackgroundAPIService.class, intent).create().startCommand(0, 1);
                return true;
            }
        }
        return false;
    }

    /** Lays out a list as the screen's next frame would (Robolectric's windows never draw), so its rows exist. */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** A URL handler with the JVM's own http handler, made before any factory is set. */
    private static final java.net.URL JVM_HTTP;

    static {
        try {
            JVM_HTTP = new java.net.URL("http://127.0.0.1/");
        } catch (java.net.MalformedURLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Android's HTTP stack percent-encodes the characters a URL may not carry (the app puts JSON
     * such as ["a","b"] into query strings); the JVM's sends them raw. Makes http URLs opened here
     * go out as a phone sends them. The factory can be set once per JVM.
     */
    private static void androidUrls() {
        try {
            java.net.URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") ? null : new java.net.URLStreamHandler() {
                @Override
                protected java.net.URLConnection openConnection(java.net.URL url) throws java.io.IOException {
                    StringBuilder sent = new StringBuilder();
                    for (byte b : url.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
                        char c = (char) (b & 0xff);
                        if (c < 0x80 && (Character.isLetterOrDigit(c) || "-_.!~*'();/?:@&=+$,[]%".indexOf(c) >= 0)) {
                            sent.append(c);
                        } else {
                            sent.append(String.format("%%%02X", b & 0xff));
                        }
                    }
                    return new java.net.URL(JVM_HTTP, sent.toString()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // an earlier test in this JVM set it
        }
    }

    /** The first view of the type in the view's tree (itself included). */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
