/*
 * Shows a driver the jobs still waiting for acceptance and lets them accept or decline each one
 * before leaving the screen. onCreate sets up the date tabs, calls jobListRequest and wires the
 * buttons. The response handlers then fill acceptanceArray, which feeds the list adapter and the
 * shared job-detail preferences. Each accept or decline goes out through jobAcceptanceStatus, and
 * jobStatusResponse removes that row. Home, the menu and a 4-second screen check all leave only
 * when acceptanceArray is empty, and a 30-second timer polls for new jobs unless Ably is enabled.
 */
package com.zalvalor.trackn;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.Classes.ShowPopupClass;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.Receiver.AblyReceiver;
import com.zalvalor.adapters.JobListPickupDeliveryAdapter;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.MyHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most views, date strings and flags are kept in fields because the click listeners, timer tasks
 * and response handlers all read and change them outside onCreate.
 */
public class JobAcceptanceActivity extends BaseActivity {

    ListView lvJobDetail;
    JobListPickupDeliveryAdapter jobListPickupAdapter;
    Button btnRefresh, btnHome, btnOptions;
    ImageButton btnBack;
    RadioGroup rg_date;
    RadioButton r_today, r_tomorrow, r_dayAfter, r_old_jobs;
    /**
     * Delay and period are in milliseconds and go to refreshTimer in onRefresh: the first tick
     * comes after 1 s, then one every 30 s (1 s, 31 s, 61 s, …).
     */
    int delay = 1000, period = 30000;
    Timer refreshTimer;
    TextView txtDriverName;
    DB db;
    /**
     * Set by jobAcceptanceStatus and read by jobStatusResponse to choose the toast text;
     * jobStatusResponse puts it back to false after every response.
     */
    boolean isAccepted = false;
    /**
     * Row of acceptanceArray whose status was sent last; jobStatusResponse removes this row. One
     * field holds it, so only the most recent pending status is tracked.
     */
    int jobIndex = -1;

    /**
     * The "AsString2" values use yyyy-MM-dd and are what requests and Job_Date comparisons use;
     * oldJobsValue is "1" only on the old-jobs tab and "0" otherwise.
     */
    String previousActivity = "", jobDate = "", todayAsString2 = "", tomorrowAsString2 = "", dayAfterAsString2 = "", oldJobsValue = "0";
    boolean isTodayJob = true, isOldJobs = false, isFirstLogin = false, isJobListView = false;
    /**
     * acceptanceArray holds the rows the list shows and that still need a decision; its length
     * gates every exit path.
     */
    JSONArray jsonJobDetails = null, acceptanceArray = null;
    /**
     * Static handle set in onCreate so other code and the Toast in jobListTransactionHandler can
     * reach the current screen.
     */
    public static JobAcceptanceActivity instance;
    public Dialog dialog;
    RelativeLayout rl_add_button, rl_job_acceptance, rl_pick_up_depot, rl_deliever_depot, rlBreakFuel, rlBreakDown,
            rlPrestartLog, rlViewSettings, rlLogout;
    FloatingActionButton fab_jobAcceptance_menu;

    /**
     * Read once from the "ably_enabled" login preference; when true, the polling timer is never
     * started and the Home paths always request today's jobs.
     */
    boolean isAblyEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());

        // Phones are locked to portrait; tablets follow the user's orientation setting.
        if(!isTablet(this)){// mobile
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{// tablet
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        instance = this;
        db = DB.getInstance(this);
        // Marks the driver as logged in as soon as this screen opens.
        editorLogin.putBoolean("login_status", true).apply();
        acceptanceArray = new JSONArray();

        SharedPreferences logFragmentPreference = getSharedPreferences("loginFragmentName", MODE_PRIVATE);
        SharedPreferences.Editor editor = logFragmentPreference.edit();
        // matches is a regular-expression test, but "1" has no special characters, so it acts as
        // an exact comparison here.
        isAblyEnabled = loginPreferences.getString("ably_enabled", "0").matches("1");
        if (isAblyEnabled)
            AblyReceiver.getInstance(this);

        // Clears the stored login fragment name on each creation of this screen.
        editor.putString("logFragmentName", "").apply();
        lvJobDetail = (ListView) findViewById(R.id.lv_job_data);
        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        btnHome = (Button) findViewById(R.id.btn_home);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnOptions = (Button) findViewById(R.id.btn_options);
        txtDriverName = (TextView) findViewById(R.id.driver_name);
        fab_jobAcceptance_menu = (FloatingActionButton) findViewById(R.id.fab_main_menu);
        fab_jobAcceptance_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabJobAcceptanceMenu();
            }
        });

        String name= "WELCOME: "+request.firstName + " " +request.lastName;
        txtDriverName.setText(name);
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null) {
            // Extras arrive as strings, so only the exact text "true" turns each flag on; a
            // missing bundle leaves both false.
            isFirstLogin = bundle.getString("isFirstLogin", "false").matches("true");
            isJobListView = bundle.getString("isJobListView", "false").matches("true");
        }
        // radioGroupInitializing has to run before jobListRequest because it fills jobDate and
        // oldJobsValue, which the first request sends.
        radioGroupInitializing();
        jobListRequest();
        refresh();
        homeButtnPressed();
        backButtonPressed();
        openOptions();
        manageScreenTimer();
    }

    /**
     * Builds a new dialog from the shared job-list menu layout each time the floating button is
     * tapped. The add slot becomes a Home entry; the swap, acceptance, pickup and delivery entries
     * are hidden.
     */
    private void fabJobAcceptanceMenu() {

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.job_list_buttons_menu);
        rl_add_button = (RelativeLayout) dialog.findViewById(R.id.rl_add_button);

        ImageView img_add = (ImageView) dialog.findViewById(R.id.add);
        TextView demotext1 = (TextView) dialog.findViewById(R.id.demotext1);

        rl_job_acceptance = (RelativeLayout) dialog.findViewById(R.id.rl_job_acceptance);
        rl_pick_up_depot = (RelativeLayout) dialog.findViewById(R.id.rl_pick_up_depot);
        rl_deliever_depot = (RelativeLayout) dialog.findViewById(R.id.rl_deliever_depot);

        rlBreakFuel = (RelativeLayout) dialog.findViewById(R.id.rl_break_fuel);
        rlBreakDown = (RelativeLayout) dialog.findViewById(R.id.rl_break_down);
        rlPrestartLog = (RelativeLayout) dialog.findViewById(R.id.rl_prestart_log);
        rlLogout = (RelativeLayout) dialog.findViewById(R.id.rl_logout);
        rlViewSettings = (RelativeLayout) dialog.findViewById(R.id.rl_view_settings);

        RelativeLayout rl_job_swap = (RelativeLayout) dialog.findViewById(R.id.rl_job_swap);

        rl_job_swap.setVisibility(View.GONE);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Places the menu window at the bottom-right corner, next to the floating button.
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.RIGHT;

        dialog.setCanceledOnTouchOutside(true);

        rl_add_button.setVisibility(View.VISIBLE);
        img_add.setImageResource(R.drawable.home_icon);
        demotext1.setText("Home");

        rl_job_acceptance.setVisibility(View.GONE);
        rl_pick_up_depot.setVisibility(View.GONE);
        rl_deliever_depot.setVisibility(View.GONE);

        dialog.findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        rl_add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home from the menu works only once every job has been accepted or declined;
                // otherwise it dismisses and shows a toast.
                if(acceptanceArray.length() == 0) {
                    dialog.dismiss();
                    if (!isAblyEnabled) {
                        // Without Ably, the first-login and job-list-view cases ask for new
                        // unaccepted jobs for the selected date; any other case just closes this
                        // screen.
                        if (isFirstLogin) {
                            request.getJobListData(request.truckID, "unAcceptedNewJob", true, jobDate, oldJobsValue, "0");
                        } else if (isJobListView) {
                            request.getJobListData(request.truckID, "unAcceptedNewJob", true, jobDate, oldJobsValue, "0");
                        } else {
                            finish();
                        }
                    } else {
                        // with Ably the request always uses today's date
                        request.getJobListData(request.truckID, "unAcceptedNewJob", true, todayAsString2, oldJobsValue, "0");
                    }
                }else{
                    dialog.dismiss();
                    Toast.makeText(JobAcceptanceActivity.this, "Please accept/decline all jobs first!", Toast.LENGTH_LONG).show();
                }
            }
        });

        rlBreakFuel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each of the remaining menu entries calls the matching BaseActivity feature on
                // BaseActivity.instance and then dismisses the menu.
                BaseActivity.instance.showBreakModule();
                dialog.dismiss();
            }
        });

        rlBreakDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.instance.breakDownFunction();
                dialog.dismiss();
            }
        });

        rlPrestartLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.instance.checkListLogFunction();
                dialog.dismiss();
            }
        });

        rlViewSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.instance.settingFunction();
                dialog.dismiss();
            }
        });

        rlLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.instance.showCallbacks();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_job_acceptance;
    }

    void openOptions(){
        btnOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the shared popup menu from the helper's base context, tagged with this
                // screen's name.
                ShowPopupClass.getInstance(MyHelper.baseContext, "JobAcceptance").showPopUp(v);
            }
        });
    }

    private void refresh(){
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the cached job list and stores isDialogShow as true before asking for the
                // list again.
                jsonJobDetails = new JSONArray();
                editorJobDetail.putBoolean("isDialogShow", true).apply();
                jobListRequest();
            }
        });
    }

    void backButtonPressed(){
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void homeButtnPressed(){
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header Home button applies the same empty-list rule, then hands off to
                // jobListTransactionHandler.
                if (acceptanceArray.length() == 0) {
                    jobListTransactionHandler();
                }else{
                    Toast.makeText(JobAcceptanceActivity.this, "Please accept/decline all jobs first!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Labels each date tab with its date and restores the last chosen tab. It then listens for tab
     * changes and asks for that tab's jobs.
     */
    void radioGroupInitializing(){

        rg_date = (RadioGroup) findViewById(R.id.radio_group_date);
        r_today = (RadioButton) findViewById(R.id.radio_today);
        r_old_jobs = (RadioButton) findViewById(R.id.radio_old_jobs);
        r_tomorrow = (RadioButton) findViewById(R.id.radio_tomorrow);
        r_dayAfter = (RadioButton) findViewById(R.id.radio_day_after);
        // The old-jobs tab shows only when the login preference "old_job_visibility" is not "0".
        if (loginPreferences.getString("old_job_visibility", "0").matches("0")){
            r_old_jobs.setVisibility(View.GONE);
        }else{
            r_old_jobs.setVisibility(View.VISIBLE);
        }

        // Today, tomorrow and the day after come from one Calendar advanced by one day each time.
        // dd-MMM-yyyy is used for the button labels and yyyy-MM-dd for requests and comparisons.
        Calendar c = Calendar.getInstance();
        Date today = c.getTime();
        c.add(Calendar.DAY_OF_YEAR, 1);
        Date tomorrow = c.getTime();
        c.add(Calendar.DAY_OF_YEAR, 1);
        Date dayAfter = c.getTime();
        DateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String todayAsString1 = df.format(today);
        String tomorrowAsString1 = df.format(tomorrow);
        String dayAfterAsString1 = df.format(dayAfter);

        df = new SimpleDateFormat("yyyy-MM-dd");
        todayAsString2 = df.format(today);
        tomorrowAsString2 = df.format(tomorrow);
        dayAfterAsString2 = df.format(dayAfter);
        jobDate        = todayAsString2;

        r_today.setText("Today \n" + todayAsString1);
        r_tomorrow.setText("Tomorrow \n" + tomorrowAsString1);
        r_dayAfter.setText("Day After Tomorrow \n" + dayAfterAsString1);
        // Restores the tab saved in myHelper.radioGroupCheckedID. The change listener is not
        // attached yet, so this call sends no request.
        radioCheckedStatus();
        c.add(Calendar.DAY_OF_YEAR, -2);

        rg_date.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // In every case the new tab id is saved to myHelper.radioGroupCheckedID, so
                // radioCheckedStatus can restore it. isDialogShow is stored as true before the
                // request and false after it.
                switch (checkedId) {
                    case R.id.radio_today:
                        if (checkNetWork()) {
                            myHelper.radioGroupCheckedID = checkedId;
                            isTodayJob = true;
                            oldJobsValue = "0";
                            isOldJobs = false;
                            jobDate = todayAsString2;
                            editorJobDetail.putBoolean("isDialogShow", true).apply();
                            jobListRequest();
                            editorJobDetail.putBoolean("isDialogShow", false).apply();
                        }else{
                            // With no network the selection is put back to the saved tab and the
                            // list stays as it was.
                            Toast.makeText(JobAcceptanceActivity.this, AppConstants.ERROR_NETWORK+" before Toggle", Toast.LENGTH_SHORT).show();
                            radioCheckedStatus();
                        }
                        break;

                    case R.id.radio_tomorrow:
                        if (checkNetWork()) {
                            myHelper.radioGroupCheckedID = checkedId;
                            // Leaving the today tab cancels and clears the inherited timer; only
                            // the today case leaves it running.
                            if(timer!=null)
                                timer.cancel();
                            timer = null;
                            isTodayJob = false;
                            oldJobsValue = "0";
                            isOldJobs = false;
                            jobDate = tomorrowAsString2;
                            editorJobDetail.putBoolean("isDialogShow", true).apply();
                            jobListRequest();

                            editorJobDetail.putBoolean("isDialogShow", false).apply();
                        }else{
                            radioCheckedStatus();
                            Toast.makeText(JobAcceptanceActivity.this, AppConstants.ERROR_NETWORK+" before Toggle", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case R.id.radio_day_after:
                        if (checkNetWork()) {
                            myHelper.radioGroupCheckedID = checkedId;
                            isTodayJob = false;
                            if(timer!=null)
                                timer.cancel();
                            timer = null;
                            oldJobsValue = "0";
                            isOldJobs = false;
                            jobDate = dayAfterAsString2;
                            editorJobDetail.putBoolean("isDialogShow", true).apply();
                            jobListRequest();
                            editorJobDetail.putBoolean("isDialogShow", false).apply();
                        }else{
                            radioCheckedStatus();
                            Toast.makeText(JobAcceptanceActivity.this, AppConstants.ERROR_NETWORK+" before Toggle", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case R.id.radio_old_jobs:
                        if (checkNetWork()) {
                            myHelper.radioGroupCheckedID = checkedId;
                            isTodayJob = false;
                            if(timer!=null)
                                timer.cancel();
                            timer = null;
                            // Old jobs are requested with today's date and the "1" old-jobs value,
                            // not with a separate date.
                            oldJobsValue = "1";
                            isOldJobs = true;
                            jobDate = todayAsString2;
                            editorJobDetail.putBoolean("isDialogShow", true).apply();
                            jobListRequest();
                            editorJobDetail.putBoolean("isDialogShow", false).apply();
                        }else{
                            radioCheckedStatus();
                            Toast.makeText(JobAcceptanceActivity.this, AppConstants.ERROR_NETWORK+" before Toggle", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Maps the saved tab id to jobDate, the checked button and the three filter values. A saved id
     * of 0 (nothing chosen yet) counts as today, and any id that is not today, tomorrow or old
     * jobs falls through to day-after.
     */
    private void radioCheckedStatus(){
        if(myHelper.radioGroupCheckedID== R.id.radio_today || myHelper.radioGroupCheckedID ==0) {

            jobDate         = todayAsString2;
            r_today.setChecked(true);
            isTodayJob = true;
            oldJobsValue = "0";
            isOldJobs = false;
        }else if(myHelper.radioGroupCheckedID== R.id.radio_tomorrow){

            jobDate         = tomorrowAsString2;
            r_tomorrow.setChecked(true);
            isTodayJob = false;
            oldJobsValue = "0";
            isOldJobs = false;
        }else if(myHelper.radioGroupCheckedID== R.id.radio_old_jobs){

            jobDate         = todayAsString2;
            r_old_jobs.setChecked(true);
            isTodayJob = false;
            oldJobsValue = "1";
            isOldJobs = true;
        }else{

            jobDate         = dayAfterAsString2;
            r_dayAfter.setChecked(true);
            isTodayJob = false;
            oldJobsValue = "0";
            isOldJobs = false;
        }
    }

    /**
     * Asks for unaccepted jobs for jobDate and oldJobsValue, only when the network is up. Any
     * exception goes to Crashlytics and is otherwise swallowed.
     */
    public void jobListRequest(){

        try{
            if (checkNetWork()) {

                // The shared request is rebound to this screen unless its context is currently a
                // JobListTest.
                if(!(Request.context instanceof JobListTest))
                    request = Request.getInstance(JobAcceptanceActivity.this);
                request.getJobListData(request.truckID, "unAcceptedJob", false, jobDate, oldJobsValue, "1");
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds acceptanceArray from a server list, checked against the local job table. A job
     * already stored stays only if its job_Acceptance is "0". A job not yet stored is saved with
     * "0" defaults and always kept. For example, one stored job with "1" plus one new job leaves a
     * single row.
     */
    public void orderingResult(JSONArray result) {
        try {
            acceptanceArray = new JSONArray();
            for (int i = 0; i < result.length(); i++) {
                JSONObject job = result.getJSONObject(i);
                JSONObject jobJSON = setDepotValueForJob(job);
                Cursor cursor = db.getJobDetail(jobJSON.getString("idJobCustomer"));
                // The cursor is closed right away because only its row count matters.
                boolean isStored = cursor != null && cursor.getCount() > 0;
                if (cursor != null)
                    cursor.close();
                if (isStored) {
                    if (jobJSON.getString("job_Acceptance").matches("0")) {
                        acceptanceArray.put(jobJSON);
                    }
                } else {
                    // Missing courierShadow or dtLRCheckListCompletedBy values default to "0"
                    // before the job is saved.
                    String courierShadow = MyHelper.checkStringIsNull(jobJSON, "courierShadow", "0");
                    String dtLRCheckListCompletedBy = MyHelper.checkStringIsNull(jobJSON, "dtLRCheckListCompletedBy", "0");
                    db.saveJobDetails(jobJSON.getString("idJobCustomer"), "0", jobJSON.getString("status_pickup"), jobJSON.getString("status_delivery"), "0", "0", jobJSON.getString("Job_Date"), dtLRCheckListCompletedBy, courierShadow);
                    acceptanceArray.put(jobJSON);
                }
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Parses the unaccepted-job list reply. Success fills the list and stores it under
     * "unAcceptedJobDetail". Any other result stores "[]", shows the server msg if there is one
     * and shows an empty list.
     */
    public void jobListResponse(String response){

        try {
            JSONObject jsonResponse = new JSONObject(response);
            if(jsonResponse.getString("Result").matches("Success")){

                acceptanceArray = new JSONArray();
                jsonJobDetails = jsonResponse.getJSONArray("Job_Details");
                // Clears the isDialogShow flag once a successful reply has arrived.
                editorJobDetail.putBoolean("isDialogShow", false).apply();
                orderingResult(jsonJobDetails);

                editorJobDetail.putString("unAcceptedJobDetail", acceptanceArray+"").apply();
                jobListPickupAdapter = new JobListPickupDeliveryAdapter(this, acceptanceArray, "JobAcceptance");
                lvJobDetail.setAdapter(jobListPickupAdapter);
            }else {
                acceptanceArray = new JSONArray();
                editorJobDetail.putString("unAcceptedJobDetail", "[]").apply();
                if (jsonResponse.has("msg")) {
                    Toast.makeText(this, "" + jsonResponse.getString("msg"), Toast.LENGTH_SHORT).show();
                }

                jobListPickupAdapter = new JobListPickupDeliveryAdapter(this, acceptanceArray, "JobAcceptance");
                lvJobDetail.setAdapter(jobListPickupAdapter);
                // On first login with nothing to accept, the main job data is reset. Without Ably
                // the driver goes straight to JobListTest; with Ably today's new jobs are
                // requested instead.
                if(isFirstLogin) {
                    MyHelper.acceptJobCount = 0;
                    editorJobDetail.putString("jsonJobDetails", "[]").apply();
                    editorJobDetail.putString("groupJobDetails", "{}").apply();
                    if(!isAblyEnabled) {
                        Intent intent = new Intent(this, JobListTest.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("fromJobAcceptanceActivity", "1");
                        startActivity(intent);
                        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                        finish();
                    }else{
                        // with Ably the request always uses today's date
                        request.getJobListData(request.truckID, "unAcceptedNewJob", false, todayAsString2, oldJobsValue, "0");
                    }
                }
            }
            // Runs on both success and failure so the shared waiting-for-acceptance flag matches
            // the new list.
            newJobAcceptanceStatus();

        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    /**
     * Stores the main job list and its group details in the job-detail preferences, or empty
     * values when Result is not Success. It also resets the accepted-job counter either way.
     */
    public void mainJobListResponse(String response){

        try {
            JSONObject jsonResponse = new JSONObject(response);
            if(jsonResponse.getString("Result").matches("Success")){

                editorJobDetail.putString("jsonJobDetails", jsonResponse.getString("Job_Details")).apply();
                JSONArray jsonTemp  = new JSONArray();
                JSONObject    jsonGroupDetails    = new JSONObject();
                // Group_Details can come back as the text "[]", which is what an empty JSONArray
                // prints. That text cannot be parsed as a JSONObject, so it is replaced by an
                // empty object.
                if(jsonResponse.getString("Group_Details").equals(jsonTemp.toString()))
                    jsonGroupDetails    = new JSONObject();
                else
                    jsonGroupDetails    = new JSONObject(jsonResponse.getString("Group_Details"));

                editorJobDetail.putString("groupJobDetails", jsonGroupDetails+"").apply();
            }else {
                editorJobDetail.putString("jsonJobDetails", "[]").apply();
                editorJobDetail.putString("groupJobDetails", "{}").apply();
            }
            MyHelper.acceptJobCount = 0;
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends one job's decision. Status "0" sends one status code and any other value sends the
     * other; the row index and outcome are kept for jobStatusResponse.
     */
    public void jobAcceptanceStatus(String status, JSONObject job, int index){

        try {
            this.jobIndex = index;
            if (status.matches("0")) {
                request.saveJobAcceptanceStatus(job.getString("idJobCustomer"), "49");
                isAccepted = false;
            } else {
                request.saveJobAcceptanceStatus(job.getString("idJobCustomer"), "50");
                isAccepted = true;
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Handles the reply to a status change. On Success it shows an assigned or declined toast,
     * removes the row at jobIndex and redraws the list. On failure the row stays so the driver can
     * try again.
     */
    public void jobStatusResponse(String response){

        try {
            JSONObject jsonResponse = new JSONObject(response);
            if(jsonResponse.getString("Result").matches("Success")) {

                if (isAccepted) {
                    Toast.makeText(this, "Job Assigned Successfully", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Job decline Successfully", Toast.LENGTH_LONG).show();
                }
                acceptanceArray.remove(jobIndex);
                jobListPickupAdapter.notifyDataSetChanged();
            }else{
                Toast.makeText(this, "Status not updated. Please try again!", Toast.LENGTH_LONG).show();
            }
            newJobAcceptanceStatus();
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        // Reset outside the try so a failed or unparsable reply cannot carry an accepted outcome
        // into the next response.
        isAccepted = false;
    }

    /**
     * Schedules the polling timer, which runs on a background thread. When the network is up and
     * no request dialog is showing, it posts work through a Handler made on the calling thread.
     * That work switches the screen back to today and asks for the list again.
     */
    public void onRefresh() {

        final Handler handler = new Handler();
        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (checkNetWork() && !Request.isDialogVisible) {
                    // The post happens only if count is already above zero; count is then set to
                    // 1, so every later tick posts.
                    if (count > 0) {
                        handler.post(new Runnable() {
                            public void run() {

                                try {
                                    // Polling always shows today's jobs; if another tab is open,
                                    // today is checked and the filters are reset first.
                                    if (!isTodayJob) {
                                        jobDate = todayAsString2;
                                        r_today.setChecked(true);
                                        isTodayJob = true;
                                        isOldJobs = false;
                                        oldJobsValue = "0";
                                    }
                                    jsonJobDetails = new JSONArray();
                                    jobListRequest();
                                }catch (Exception e){
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    count = 1;
                }
            }
        }, delay, period);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startBackGroundTaskService();
        // Keeps the name of the screen that was shown before, then records this screen as the
        // current one.
        previousActivity = getActivityName();
        setActivityName("JobAcceptanceActivity");
        // Cancels the inherited jobTimer whenever this screen comes to the front.
        if(jobTimer != null)
            jobTimer.cancel();
        jobTimer = null;

        if(!isAblyEnabled) {
            // The refreshTimer null check stops a second polling timer from being added on each
            // resume.
            if (refreshTimer == null)
                onRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels polling and resets the shared timer and accepted-job counters; refreshTimer is
        // nulled so a later onResume check sees no timer.
        if(refreshTimer!=null)
            refreshTimer.cancel();
        MyHelper.acceptTimerCount = 0;
        MyHelper.acceptJobCount = 0;
        refreshTimer = null;
    }

    /**
     * Every 4 seconds, checks the foreground activity of the top task. If the list is empty and
     * neither JobListTest nor DoJob is on top, it calls jobListTransactionHandler. Otherwise it
     * checks again only while this screen is on top, so the loop stops once another screen takes
     * over.
     */
    private void manageScreenTimer(){

        new Handler().postDelayed(new Runnable() {

            public void run() {
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

                if(acceptanceArray != null && acceptanceArray.length() == 0 && !taskInfo.get(0).topActivity.getClassName().equals("com.zalvalor.trackn.JobListTest") && !taskInfo.get(0).topActivity.getClassName().equals("com.zalvalor.job.DoJob")){
                    if(acceptanceArray.length() == 0) {
                        jobListTransactionHandler();
                    }else{
                        manageScreenTimer();
                    }
                }else if(taskInfo.get(0).topActivity.getClassName().equals("com.zalvalor.trackn.JobAcceptanceActivity")){
                    manageScreenTimer();
                }
            }
        }, 4000);
    }

    /**
     * Leaves this screen only when no job for today is waiting and the list is empty. The saved
     * tab is reset to today for the next visit.
     */
    public void jobListTransactionHandler(){

        if(!MyHelper.isTodayNewJobWaitingAcceptance && acceptanceArray.length() == 0) {
            myHelper.radioGroupCheckedID = R.id.radio_today;
            // A plain visit with no new job assigned just closes this screen. First login,
            // job-list view or a new assignment opens JobListTest with FLAG_ACTIVITY_CLEAR_TOP
            // instead.
            if (!isFirstLogin && !isJobListView && !MyHelper.isNewJobAssigned){
                finish();
            }else {
                Intent intent = new Intent(this, JobListTest.class);
                intent.putExtra("fromJobAcceptanceActivity", "1");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                finish();
            }
        }else{
            Toast.makeText(instance, "There Are Jobs Waiting for your Approval", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Updates the shared flag that says a job dated today still needs a decision. The first today
     * job with job_Acceptance "0" sets it true and ends the loop. A today job with any other value
     * sets it false, and jobs on other dates leave it unchanged. For example, today "1" then today
     * "0" gives false, then true.
     */
    private void newJobAcceptanceStatus(){

        try{
            for(int i=0; i<acceptanceArray.length(); i++){
                JSONObject jobObject = acceptanceArray.getJSONObject(i);
                // Dates are in yyyy-MM-dd, so digits and hyphens match literally and this regex
                // test acts as an equality check.
                if(jobObject.getString("Job_Date").matches(todayAsString2)) {

                    if (jobObject.getString("job_Acceptance").matches("0")) {
                        MyHelper.isTodayNewJobWaitingAcceptance = true;
                        break;
                    }else
                        MyHelper.isTodayNewJobWaitingAcceptance = false;
                }
            }
            // An empty list on the today tab (not old jobs) clears the flag. An empty list on
            // another tab leaves the flag as it was.
            if(!isOldJobs && jobDate.matches(todayAsString2) && acceptanceArray.length() == 0)
                MyHelper.isTodayNewJobWaitingAcceptance = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
