/*
 * Shows the driver's jobs for a chosen day, either fetched from the server or rebuilt from the
 * copy kept in the jobDetailData preferences, and lets the driver start a single job or a whole
 * job group. A request made by jobListRequest returns through jobListResponse. That method calls
 * renderingJobs to take the job and group data, then orderingResult to drop completed or
 * unaccepted jobs and to group the rest into jFinalJobResult and the pickup and delivery arrays.
 * ExpandableListAdapter, or the pickup and delivery adapters in PickupDelivery mode, read those
 * shared fields when they bind rows, so orderingResult must finish before an adapter is set or
 * notified. A repeating idle timer and the date radio buttons decide when the list is fetched
 * again. The Start buttons and GroupDoJobAsynsTask save the chosen job through
 * JobDetailDataManager or straight into preferences and JobHelper, then open DoJob.
 */
package com.zalvalor.trackn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.Classes.ItemWeightCalculationClass;
import com.zalvalor.Classes.JobDetailDataManager;
import com.zalvalor.Classes.ShowPopupClass;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.InnerModules.AddJobModule.AddJobActivity;
import com.zalvalor.InnerModules.SwapJobsModule.Model.DriverTruckDetailModel;
import com.zalvalor.InnerModules.SwapJobsModule.Model.SwapLocationDetail;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobHelper.SwapHelper;
import com.zalvalor.Receiver.AblyReceiver;
import com.zalvalor.Receiver.BroadcastNotificationHandler;
import com.zalvalor.adapters.DepotJobAdapter;
import com.zalvalor.adapters.JobListDetailAdapter;
import com.zalvalor.adapters.JobListPickupDeliveryAdapter;
import com.zalvalor.adapters.JobListSwapLocationAdapter;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.DepotJobHelper;
import com.zalvalor.helper.HourlyTimerHelper;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.RequestInterface;
import com.zalvalor.job.DepotJobActivity;
import com.zalvalor.job.DoJob;
import com.zalvalor.model.RowJobListExpandedData;
import com.zalvalor.services.LocationService;
import com.zalvalor.util.ExpandableHeightExpandableListView;
import com.zalvalor.util.ExpandableHeightListView;
import com.zalvalor.util.ExpandableHeightRecyclerView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RequestInterface and leaves its RequestFailed callback empty. Most fields below are
 * package-private state shared between the request, ordering and adapter code, so a value set by
 * one method is read later by another.
 */
public class JobListTest extends BaseActivity implements RequestInterface {

    /**
     * Set to the newest instance in onCreate. The row expand handler, JobDetailDataManager,
     * HourlyTimerHelper and GroupDoJobAsynsTask reach the activity through it.
     */
    public static JobListTest jobListInstance;

	LinearLayout llrightSpace;
	RelativeLayout  rl_Profile_View;
    /**
     * Comma-separated idJobCustomer values built up by the unload dialog, for example "12" and
     * then "12,15". The whole text is passed to editJobDetailArray.
     */
    String jobsUnloaded="";
	public Dialog dialog;
	public LinearLayout emptyView;
    /**
     * All three are rebuilt on every orderingResult call. Delivery holds accepted jobs whose
     * status_pickup is not "0", and pickup holds those with "0". pLAndPDJobs is the part of
     * delivery that is pre-loaded, or all of delivery in PickupDelivery mode, and it feeds the
     * unload counter and the unload dialog.
     */
    JSONArray  deliveryJobArray, pickupJobArray,pLAndPDJobs;
	JobListPickupDeliveryAdapter jobListPickupAdapter;
	ExpandableHeightListView lvPickupJob ;
	ExpandableHeightRecyclerView rvSwapJob;

	/**
	 * Holds the cached lists under jsonJobDetails, groupJobDetails, groupJobTimerDetail,
	 * completeJobArray and completedJobDataArray. It also holds the isApiFirstCall, todayDate and
	 * isDialogShow flags that steer jobListRequest, and the isJobAvailable and jobCount results.
	 */
	SharedPreferences jobDetailPreference;
    RelativeLayout rlViewSettings;
    LinearLayout llEndShift;

    RelativeLayout rl_job_acceptance;
	RelativeLayout rl_pick_up_depot;
	RelativeLayout rl_deliever_depot;

	RelativeLayout rlBreakFuel;
    RelativeLayout rlBreakDown;
    RelativeLayout rlPrestartLog;
	RelativeLayout rlLogout;
	RelativeLayout rl_add_button;
	RelativeLayout rlJobSwap;
	RelativeLayout rl_inventory;
	RelativeLayout rlDTH;
	

	/**
	 * Together these decide whether Start and group Do buttons show. Either one being true means
	 * the selected list can be worked; tomorrow and later days leave both false.
	 */
	boolean isTodayJob = true;
	boolean isOldJobs = false;
	boolean isUnloaded = false;
    /**
     * Only true in the small layout with depot mode on today's or old jobs. fabButtonsMenu uses it
     * to show depot pickup and delivery entries in place of the hidden buttons.
     */
    boolean isPickUpAndDelivered=false;

	
	Request request2;
	
	/**
	 * Copy of the add_jobs login setting. Only "1" gives the menu's add-job entry a handler; any
	 * other value hides the entry.
	 */
	String addJobPref = "0";
	String truckMode = "";

    /**
     * The working job list. renderingJobs replaces it, and orderingResult swaps in the filtered
     * copy. It is null after a reply whose Result is not "Success".
     */
    JSONArray jsonJobDetails = null;



    /**
     * isJobList comes from the launching intent and marks the read-only view: completed jobs are
     * sorted first, Start buttons are hidden and unfinished groups are shown as stop lists.
     * isSmall marks the compact layout.
     */
    boolean isJobList = false ,isSmall = false;

    ExpandableHeightListView lvDeliveryJob;
    ExpandableHeightExpandableListView joblist;
    public RadioButton r_tomorrow, r_today, r_old_jobs, r_dayAfter,r_thirdDay, pickUpButton, deliveryButton, rgSwapButton, rgNormalJobs;
    public LinearLayout swapParentLayout;
    Button btnAddJob, btnDeliveryTo, btnPickupFrom, btnHeldjobs, btnNewjobs, btnRefresh, btnOptions;
    boolean isFromHeld = false;
    /**
     * Date sent with every request, in yyyy-MM-dd form, set by the date toggles,
     * radioCheckedStatus and the idle timer.
     */
    String jobDate = "";
    /**
     * Request-form dates for today and the next three days. radioGroupInitializing fills them
     * once, and every date toggle reuses them.
     */
    String todayAsString2 = "";
    String tomorrowAsString2 = "";
    String dayAfterAsString2 = "";
    String dayAfterSecondDay2 = "";
    /**
     * "1" only while the old-jobs button is selected; it is sent with the request next to jobDate.
     */
    String oldJobsValue = "0";
    String depotEnabled = "";
    SharedPreferences.Editor jobDetailEditor;
    /**
     * True in the held view. callJobListApi sends nothing while it is set, and the adapter
     * switches every border and button to its held drawable.
     */
    boolean heldJobFlag = false;
    LinearLayout llTruckModeType;
    RadioGroup rg_date, rg_pick_deleiver;
    TextView jobType;
    /**
     * Lets onRefresh skip its first timer tick. The tick at count 0 only raises it to 1, and
     * onPause and jobListResponse put it back to 0.
     */
    int count = 0;

    LinearLayout llNotification;
    Button btnNotification;
    TextView txtCountNotify;
    JSONArray completedJobDataArray;
    /**
     * Keyed by jobGroup id. Each value is an array of stop entries (supplier and customer
     * addresses), either from the server or built by getGroupJobDetailJObject.
     */
    JSONObject groupJobDetailObject;
    SharedPreferences notiPref;
    /**
     * Per-group timer details keyed by jobGroup id; GroupDoJobAsynsTask hands the started group's
     * entry to JobHelper.
     */
    JSONObject groupJobTimeDetailObject = new JSONObject();
    /**
     * True while a list request is in flight. onCreate and the refresh button set it.
     * jobListResponse clears it, and so does callJobListApi when it sends nothing. onResume and
     * the idle timer skip their own request while it is set.
     */
    boolean isRunning = false;

    /**
     * Starts with Saturday so getDayFromDate can index it directly by Calendar.DAY_OF_WEEK after
     * folding 7 to 0.
     */
    String[] daysArray = new String[]{"Saturday", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday"};
    /**
     * Comma-separated contact ids gathered by orderingResult, for which one contact-detail request
     * is sent.
     */
    String dynamicContactId = "";
    JSONArray singleJobsArray;
    /**
     * Grouped jobs. Outer keys "0", "1", ... are group positions for the adapter. Each value is a
     * group object whose keys "0", "1", ... hold the job objects. An ungrouped job forms its own
     * one-job group.
     */
    JSONObject jFinalJobResult;
    ItemWeightCalculationClass iwcc;
    JSONArray completeJobArray;
    ExpandableListAdapter joblistadapter;
    boolean isAblyEnabled = false;
    /**
     * Time of the last touch or button press. onRefresh only reloads after more than 10000 ms have
     * passed since it.
     */
    long touchScreenTimeInMillis = 0L;
    /**
     * Timer start delay and repeat period for onRefresh, in milliseconds: the first tick comes
     * after 1 s, then one every 10 s.
     */
    int delay = 1000;
    int period = 10000;
    /**
     * Full grouping kept by checkJobVisiblityStatus before jFinalJobResult is cut to one group.
     * The Start handlers use its length to tell whether other jobs remain.
     */
    JSONObject actualJFinalJobResult;
    JobListPickupDeliveryAdapter jobListDeliveryAdapter;
    RelativeLayout rlCounterJobs;
    TextView tvCounterUnload;
    RelativeLayout rlReturnToBase;
    SharedPreferences.Editor jobEditor;
    SharedPreferences jobPreferences;
    AlertDialog jobDetailAlertDialog;
    BroadcastNotificationHandler dateChangeReceiver;

    public boolean isJobListActive = false;
    /**
     * Three states (0, 1, 2) that make a failed reply start the location service only once per
     * switch back to today. jobListResponse walks through them.
     */
    int joblistApiCallCount = 0;

    TextView txtGroupJobCount;
    /**
     * Written per row by setupChildView and read again by that row's Start-button styling. Being
     * shared, both hold the values of the row bound last.
     */
    int preLoaded = 0;
    String depotAddress = "";

    /**
     * truckMode and isSmall are set before checkDepotEnabled and radioGroupInitializing read them,
     * and radioGroupInitializing fills jobDate before the first jobListRequest.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before any view work so rows bound later, and GroupDoJobAsynsTask, find this
        // activity through the static field.
        jobListInstance = this;
        isJobList = getIntent().getBooleanExtra("isJobList", false);
        truckMode = loginPreferences.getString("truckMode", "");
        addJobPref = loginPreferences.getString("add_jobs", "0");
        // matches is a whole-string regex test, so only the exact text "1" turns the flag on. The
        // same holds for every matches("1") or matches("0") check in this class.
        isAblyEnabled = loginPreferences.getString("ably_enabled", "0").matches("1");
        if (isAblyEnabled)
            AblyReceiver.getInstance(this);
        jobDetailPreference = getSharedPreferences("jobDetailData", 0);
        jobDetailEditor = jobDetailPreference.edit();
        jobPreferences = getSharedPreferences("jobdata", MODE_PRIVATE);
        notiPref = getSharedPreferences("AllocatorNotifications", MODE_PRIVATE);
        dateChangeReceiver = new BroadcastNotificationHandler();
        request2 = Request.getInstance(this);
        try {
            // Loaded once here. orderingResult and renderedGroupJobsData look up job ids in
            // completeJobArray, and getSortedJobsDetail puts the entries of completedJobDataArray
            // first in the job-list view.
            completeJobArray = new JSONArray(jobDetailPreference.getString("completeJobArray", "[]"));
            completedJobDataArray = new JSONArray(jobDetailPreference.getString("completedJobDataArray", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The tag "small" on rl_root marks the compact layout.
        isSmall = "small".equals(findViewById(R.id.rl_root).getTag());
        llrightSpace = findViewById(R.id.ll_right_space);
        emptyView = findViewById(R.id.emptyView);
        llEndShift = findViewById(R.id.end_shift_layout);
        rlReturnToBase = findViewById(R.id.return_to_base_view);
        lvPickupJob = findViewById(R.id.lv_pickup_job);
        lvDeliveryJob = findViewById(R.id.lv_delivery_job);
        joblist = findViewById(R.id.lvExp);
        llTruckModeType = findViewById(R.id.ll_mode_driver);
        jobType = findViewById(R.id.job_type);
        btnAddJob = findViewById(R.id.btn_addjobs);
        btnPickupFrom = findViewById(R.id.btn_pickup_from);
        btnDeliveryTo = findViewById(R.id.btn_delivery_to);
        btnHeldjobs = findViewById(R.id.btn_heldjobs);
        btnNewjobs = findViewById(R.id.btn_newjob);
        btnRefresh = findViewById(R.id.btn_refresh);
        btnOptions = findViewById(R.id.btn_options);
        llNotification = findViewById(R.id.llNotification);
        btnNotification = findViewById(R.id.btn_notification);
        txtCountNotify = findViewById(R.id.txtCounNotify);
        rlCounterJobs = findViewById(R.id.rl_counter);
        tvCounterUnload = findViewById(R.id.tv_counter_unload);
        // With no parent given, the weight table goes into weight_lay.
        iwcc = new ItemWeightCalculationClass(this, isSmall, "jobList");
        iwcc.createItemView(null);

        // The floating button opens the action menu built by fabButtonsMenu. The counter badge
        // opens the unload dialog for pre-loaded and PickupDelivery jobs.
        findViewById(R.id.fab_main_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabButtonsMenu();
            }
        });
        rlCounterJobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnloadJobPreview();
            }
        });
        // checkDepotEnabled needs truckMode and isSmall. radioGroupInitializing restores the saved
        // day before any listener on rg_date exists, so the restore sends no request. The
        // remaining calls only attach click handlers.
        checkDepotEnabled();
        radioGroupInitializing();
        openOptions();
        notifications();
        refresh();
        newJobs();
        heldJobs();
        // As in refresh(): onResume skips its own request while this one runs.
        isRunning = true;
        jobListRequest();
        // Runs last, so a notification passed in the launching intent is shown over the finished
        // screen.
        attemptNotification();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isJobListActive = true;
        // A date change seen elsewhere sets this flag. Restarting the activity rebuilds the day
        // labels and todayAsString2 for the new day.
        if (MyHelper.isJobListDateChanged)
            reCreateSelf();

        // Registered here and unregistered in onPause, so the receiver is only live while the
        // screen is in front. It is registered as not exported.
        ContextCompat.registerReceiver(JobListTest.this, dateChangeReceiver, new IntentFilter(Intent.ACTION_DATE_CHANGED), ContextCompat.RECEIVER_NOT_EXPORTED);

        request2 = Request.getInstance(JobListTest.this);
        odometerReading = request.odometerReading;
        request2 = Request.getInstance(this);
        jobDetailPreference = getSharedPreferences("jobDetailData", 0);
        // The background task service and the continuous location service start only for the
        // driver's working list, not for the read-only job-list view.
        if (!isJobList) {
            setActivityName("JobListTest");
            startBackGroundTaskService();
            if (loginPreferences != null &&
                    loginPreferences.getString("continuous_tracking", "").contains("1")) {
                startLocationService();
            }
        }

        // Rebuilt on every resume, so swaps stored while the screen was away are shown.
        populateSwapJobList();
        jobEditor = jobPreferences.edit();
        // isInBackground is "false" while the screen is in front and is set back to "true" in
        // onPause.
        jobEditor.putString("isInBackground", "false");
        jobEditor.apply();

        // Without isAblyEnabled the idle timer drives refreshes. With it, the timer is only
        // started by callOnRefresh.
        if (!isAblyEnabled) {
            onRefresh();
        }

        try {
            // This local array shadows the field and only tests whether a cached list exists. With
            // cached jobs the screen is rendered at once through generateResponseResult. With
            // none, a request is sent unless one started by onCreate or the refresh button is
            // still running.
            JSONArray jsonJobDetails = new JSONArray(jobDetailPreference.getString("jsonJobDetails", "[]"));
            if (jsonJobDetails.length() > 0) {
                // isShowProgress false avoids the early return for other days. The true is passed
                // on to orderingResult as shouldDownloadFile.
                jobListResponse(generateResponseResult().toString(), false, true);
            } else {
                if (!isRunning) {
                    jobDetailEditor.putBoolean("isDialogShow", false).apply();
                    jobListRequest();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        SharedPreferences serverHistoryPrefs = getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE);
        // A newly assigned job takes priority, because fetchAndMangeJobAutoTransaction may open a
        // job straight away. Otherwise the end-shift panel follows the endShift server setting, on
        // the working list only.
        if (MyHelper.isNewJobAssigned) {
            MyHelper.isNewJobAssigned = false;
            fetchAndMangeJobAutoTransaction();
        } else {
            if (!isJobList) {
                if (serverHistoryPrefs.getString("endShift", "0").matches("1")) {
                    MyHelper.isShiftEnded = true;
                    updateEndShiftView("1");
                } else
                    updateEndShiftView("0");
            }
        }

        // The unread badge is refreshed on every resume, since the notification screen zeroes the
        // count.
        updateNotifyCounter();
    }
    @Override
    protected void onPause() {
        super.onPause();
        jobEditor = jobPreferences.edit();
        jobEditor.putString("isInBackground", "true");
        jobEditor.apply();
        isJobListActive = false;
        // Stops the idle refresh while hidden. count goes back to 0 so the next timer skips its
        // first tick.
        if (timer != null)
            timer.cancel();
        count = 0;
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; the catch records that case.
            unregisterReceiver(dateChangeReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        isJobListActive = false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static dialog held by Request so it does not outlive this activity.
        Request.dialog = null;
        overridePendingTransition(0, 0);
    }
    /**
     * Back is swallowed on this screen.
     */
    @Override
    public void onBackPressed() {
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.v("Difference", "in View touch");
        touchScreenTimeInMillis = System.currentTimeMillis();
        return super.onTouchEvent(event);
    }
    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_joblisttest;
    }
    @Override
    public void RequestFailed() {
    }


	

    // detecting whether a group job is present or not
    private void fetchAndMangeJobAutoTransaction() {
        try {
            if(jobDetailPreference != null){
                // The stored completeJobArray is serialized once so that each job can be tested by
                // a text search below.
                String completeJobArrayPrefString = new JSONArray(jobDetailPreference.getString("completeJobArray", "[]")).toString();

                JSONObject object = null;
                String jobgroup = "";
                if(jsonJobDetails != null && jsonJobDetails.length()>0){
                    // Walks jsonJobDetails in order and stops at the first job that is not a
                    // courier shadow, has status_pickup "0" and is not completed. That job, and
                    // its jobGroup when not "0", decide the branch below.
                    for (int i = 0; i < jsonJobDetails.length(); i++) {
                        JSONObject jobObject = jsonJobDetails.getJSONObject(i);
                        if (  MyHelper.checkStringIsNull(jobObject,"courierShadow","0").matches("0")) {
                            if (jobObject.getString("status_pickup").matches("0")) {
                                // A job counts as completed when its quoted id appears in the
                                // serialized completeJobArray text, whose elements are strings.
                                if (!completeJobArrayPrefString.contains("\"" + jobObject.getString("idJobCustomer") + "\"")) {
                                    // first pending job found
                                    object = jobObject;
                                    if (!object.getString("jobGroup").matches("0")) {
                                        jobgroup = object.getString("jobGroup");
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                // For a grouped pending job outside PickupDelivery mode, the task is given
                // position "0", so it starts whichever group sits first in jFinalJobResult. true
                // marks a return-to-base start, so stored base times are copied onto the job.
                if (!jobgroup.matches("")&& !truckMode.matches("PickupDelivery")) {
                    new GroupDoJobAsynsTask(true).execute("0");
                } else {
                    // In PickupDelivery mode with pickups waiting, the pickup list is rebound with
                    // the constructor that takes a trailing true, and no job is opened.
                    if (truckMode.matches("PickupDelivery") && pickupJobArray != null && pickupJobArray.length()>0){
                        boolean checkForToday = isTodayJob || isOldJobs;
                        jobListPickupAdapter = new JobListPickupDeliveryAdapter(this,pickupJobArray, "pickup", checkForToday, isJobList,isSmall,true);
                        lvPickupJob.setAdapter(jobListPickupAdapter);
                    } else if (object != null) {
                        startReturnToBaseTransaction(object);
                    } else {
                        // With nothing pending, the shift-ended flag follows the endShift setting.
                        MyHelper.isShiftEnded =
                                getSharedPreferences("serveraddreshistory", MODE_PRIVATE).getString("endShift", "0").matches("1");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Visibility is set after every branch: the end-shift panel when the shift has ended, and
        // the empty view only when jsonJobDetails exists but is empty. A null list hides both.
        if (MyHelper.isShiftEnded) {
            emptyView.setVisibility(View.GONE);
            llEndShift.setVisibility(View.VISIBLE);
        } else {
            if (jsonJobDetails != null && jsonJobDetails.length() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                llEndShift.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                llEndShift.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds MyHelper.arrSwapHelper from the swap rows in the local database and shows them in
     * rvSwapJob, then hands each unread swap for this truck to showUnReadSwapJobDetail. Nothing is
     * read when job_swap_enabled is not "1" or the layout lacks rv_swap_job; the list is hidden
     * instead.
     */
    public void populateSwapJobList(){
        rvSwapJob = findViewById(R.id.rv_swap_job);
        if (loginPreferences.getString("job_swap_enabled","0").matches("1")){
            if (rvSwapJob != null) {
                Cursor c = null;
                try {
                    c = db.getAllSwapDetail();
                    // A new list replaces the shared one on every call, so rows are not doubled
                    // across resumes.
                    MyHelper.arrSwapHelper= new ArrayList<>();
                    if(c!=null && c.getCount()>0){
                        while (c.moveToNext()) {
                            SwapHelper helper = new SwapHelper();
                            // Keeps the text after the first space, so "<date> 10:30" gives
                            // "10:30". A value with no space is kept whole.
                            String[] split = c.getString(c.getColumnIndexOrThrow("swapTime")).split(" ");
                            helper.swapTime = split.length==1?split[0]:split[1];
                            helper.logId = c.getString(c.getColumnIndexOrThrow("logId"));
                            helper.tempLogId = c.getString(c.getColumnIndexOrThrow("tempId"));
                            // planSwapMode is "1" when the record marks the plan initiator and "0"
                            // when it marks the acceptor. It stays unset when neither column is
                            // "1".
                            if(c.getString(c.getColumnIndexOrThrow("swapPlanInitiator")).matches("1")){
                                helper.planSwapMode = "1";
                            }else if(c.getString(c.getColumnIndexOrThrow("swapPlanAcceptor")).matches("1")){
                                helper.planSwapMode = "0";
                            }
                            String swapDriverId = c.getString(c.getColumnIndexOrThrow("swapDriverId"));
                            String driverTruckId = "";
                            // When swapDriverId equals request2.driverId, the record's driverId
                            // column names the other truck's driver; otherwise swapDriverId does.
                            if (swapDriverId.matches(request2.driverId)) {
                                driverTruckId = c.getString(c.getColumnIndexOrThrow("driverId"));
                            } else {
                                driverTruckId = c.getString(c.getColumnIndexOrThrow("swapDriverId"));
                            }

                            Cursor mSelectedDriverCursor = db.getSpecificDriverTruckDetail(driverTruckId);
                            // Only the first matching driver row is used.
                            if (mSelectedDriverCursor.moveToNext()) {
                                helper.selectedDriverTruck = new DriverTruckDetailModel(mSelectedDriverCursor);
                            }

                            Cursor swapLocationCursor = db.getSwapLocation(c.getString(c.getColumnIndexOrThrow("locationId")));
                            if (swapLocationCursor.getCount() > 0) {
                                helper.swapLocationDetail = new SwapLocationDetail(new JSONObject(swapLocationCursor.getString(swapLocationCursor.getColumnIndexOrThrow("data"))));
                            }
                            // A swapType of "0" selects the now option; any other value selects
                            // the later option.
                            helper.swapTimeMode = c.getString(c.getColumnIndexOrThrow("swapType")).matches("0")?R.id.rb_swap_now:R.id.rb_swap_later;
                            MyHelper.arrSwapHelper.add(helper);
                            // Both per-record cursors are closed on each pass. c itself is closed
                            // after the loop, or in finally when a JSON error breaks out.
                            mSelectedDriverCursor.close();
                            swapLocationCursor.close();
                        }
                        c.close();
                        // runOnUiThread runs at once when already on the main thread and posts
                        // otherwise.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JobListSwapLocationAdapter adapter =
                                        new JobListSwapLocationAdapter(JobListTest.this, MyHelper.arrSwapHelper);
                                rvSwapJob.setHasFixedSize(true);
                                LinearLayoutManager layoutManager;
                                // Swap cards scroll sideways in portrait or in Truck mode, and
                                // stack vertically in landscape for other modes.
                                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || truckMode.matches("Truck")){
                                    layoutManager = new LinearLayoutManager(JobListTest.this, LinearLayoutManager.HORIZONTAL, false);
                                }else {
                                     layoutManager = new LinearLayoutManager(JobListTest.this, LinearLayoutManager.VERTICAL, false);
                                }
                                rvSwapJob.setVisibility(View.VISIBLE);
                                rvSwapJob.setAdapter(adapter);
                                rvSwapJob.setLayoutManager(layoutManager);
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With no swaps, refreshSwapLayout may also hide the whole swap
                                // column.
                                refreshSwapLayout();
                                rvSwapJob.setVisibility(View.GONE);
                            }
                        });

                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each unread row whose swapTruckId equals request.truckID is passed
                            // to showUnReadSwapJobDetail while the cursor sits on that row.
                            Cursor mAllSwapCursor = db.getUnReadSwapDetail();
                            if (mAllSwapCursor != null && mAllSwapCursor.getCount() > 0) {
                                while (mAllSwapCursor.moveToNext()) {
                                    String swaptruckId =
                                            mAllSwapCursor.getString(mAllSwapCursor.getColumnIndexOrThrow("swapTruckId"));
                                    if (swaptruckId.matches(request.truckID)) {
                                        showUnReadSwapJobDetail(mAllSwapCursor);
                                    }
                                }
                                mAllSwapCursor.close();
                            } else if (mAllSwapCursor != null) {
                                mAllSwapCursor.close();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                } finally {
                    if (c != null && !c.isClosed())
                        c.close();
                }
            }else{
                if(rvSwapJob!=null)
                    rvSwapJob.setVisibility(View.GONE);
            }
        }else{
            if(rvSwapJob!=null)
                rvSwapJob.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only in landscape outside Truck mode. When no swaps are listed, the swap column is
     * hidden and the right spacer takes its place.
     */
    public void refreshSwapLayout(){
        if(!truckMode.matches("Truck")&&getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout llSwapMode = findViewById(R.id.lv_swap_mode);
            if (MyHelper.arrSwapHelper.size()==0 && llSwapMode != null) {
                llSwapMode.setVisibility(View.GONE);
                llrightSpace.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds and shows a fresh action menu dialog on each tap, anchored bottom-end. Each entry is
     * shown, hidden or wired from the login settings and the current mode.
     */
    private  void fabButtonsMenu(){
		dialog = new Dialog(JobListTest.this);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.job_list_buttons_menu);
		rl_add_button = dialog.findViewById(R.id.rl_add_button);
		rl_Profile_View = dialog.findViewById(R.id.rl_view_manage_profile);
		rl_inventory = dialog.findViewById(R.id.rl_iv_return);
		rlJobSwap = dialog.findViewById(R.id.rl_job_swap);
		rl_job_acceptance = dialog.findViewById(R.id.rl_job_acceptance);
		rl_pick_up_depot = dialog.findViewById(R.id.rl_pick_up_depot);
		rl_deliever_depot = dialog.findViewById(R.id.rl_deliever_depot);
		rlBreakFuel = dialog.findViewById(R.id.rl_break_fuel);
		rlBreakDown = dialog.findViewById(R.id.rl_break_down);
		rlPrestartLog = dialog.findViewById(R.id.rl_prestart_log);
		rlLogout = dialog.findViewById(R.id.rl_logout);
		rlViewSettings = dialog.findViewById(R.id.rl_view_settings);
		rlDTH = dialog.findViewById(R.id.rl_dth_risk);

		// ColorDrawable(0) is fully transparent, so only the layout's own shapes show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().getAttributes().gravity = Gravity.END | Gravity.BOTTOM;
		dialog.setCanceledOnTouchOutside(true);

		rl_Profile_View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateToUserProfile();
			}
		});

		dialog.findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Hidden by default; shown only when the inventory setting is "1".
		rl_inventory.setVisibility(View.GONE);
		if (loginPreferences.getString("inventory", "0").matches("1")) {
			rl_inventory.setVisibility(View.VISIBLE);
			rl_inventory.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseActivity.instance.inventoryReturnTransaction();
				}
			});
		}
		if(!isPickUpAndDelivered){
			rl_pick_up_depot.setVisibility(View.GONE);
			rl_deliever_depot.setVisibility(View.GONE);
		}else{
			rl_pick_up_depot.setVisibility(View.VISIBLE);
			rl_deliever_depot.setVisibility(View.VISIBLE);
		}

		// Adding a job needs add_jobs "1" and the working list. Without a network, only a toast
		// appears and the menu closes.
		if (addJobPref.equals("1") && !isJobList) {
			rl_add_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkNetWork()) {
						Intent add_job = new Intent(JobListTest.this, AddJobActivity.class);
						startActivity(add_job);
						dialog.dismiss();
					} else {
						dialog.dismiss();
						Toast.makeText(JobListTest.this, "Internet Connection Failed!!!", Toast.LENGTH_SHORT).show();
					}
				}
			});

		} else {
			rl_add_button.setVisibility(View.GONE);
		}

		// The swap handler below is attached even when this entry is hidden.
		if (!loginPreferences.getString("job_swap_enabled", "0").matches("1")) {
			rlJobSwap.setVisibility(View.GONE);
		}

		rlJobSwap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.instance.swapJobsCall();
			}
		});

		// In driver-acceptance mode, jobAcceptanceTimer is called each time the menu is built, and
		// the entry replaces this activity with the acceptance screen.
		if (loginPreferences.getString("job_acceptance", "").matches("driver") && !isJobList) {
			jobAcceptanceTimer();
			rl_job_acceptance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkNetWork()) {
						Intent jobActeptance = new Intent(JobListTest.this, JobAcceptanceActivity.class);
						jobActeptance.putExtra("isJobListView", "true");
						startActivity(jobActeptance);
						overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
						finish();
						dialog.dismiss();
					} else {
						Toast.makeText(JobListTest.this, "Internet Connection Failed!!!", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				}
			});
		} else {
			rl_job_acceptance.setVisibility(View.GONE);
		}

		// DepotJobHelper.instance is nulled before getInstance, so the depot screen works on a
		// helper holding only this pickup array, type and route time. Deliveries below, and the
		// depot buttons in checkDepotEnabled, follow the same pattern.
		rl_pick_up_depot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pickupDeliverActivity = new Intent(JobListTest.this, DepotJobActivity.class);
				DepotJobHelper.instance = null;
				DepotJobHelper depotJobHelper = DepotJobHelper.getInstance();
				depotJobHelper.arrayMainJob = pickupJobArray;
				depotJobHelper.depotType = "pickup";
				depotJobHelper.onRouteToPickupTime = MyHelper.getDateTime();
				startActivity(pickupDeliverActivity);
				finish();
				dialog.dismiss();
			}
		});

		rl_deliever_depot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pickupDeliverActivity = new Intent(JobListTest.this, DepotJobActivity.class);
				DepotJobHelper.instance = null;
				DepotJobHelper depotJobHelper = DepotJobHelper.getInstance();
				depotJobHelper.arrayMainJob = deliveryJobArray;
				depotJobHelper.depotType = "delivery";
				depotJobHelper.onRouteToPickupTime = MyHelper.getDateTime();

				startActivity(pickupDeliverActivity);
				finish();
				dialog.dismiss();
			}
		});
		rlBreakFuel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.instance.showBreakModule();
				dialog.dismiss();
			}
		});
		rlBreakDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.instance.breakDownFunction();
				dialog.dismiss();
			}
		});
		rlPrestartLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.instance.checkListLogFunction();
				dialog.dismiss();
			}
		});
		rlViewSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.instance.settingFunction();
				dialog.dismiss();
			}
		});
		rlLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.instance.showCallbacks();
				dialog.dismiss();
			}
		});

		// Unlike the other entries, this one leaves the menu open.
		rlDTH.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deliveryTypeHistory();
			}
		});


        dialog.show();
	}
	
	/**
	 * Opens DoJob on the base-address flow, replacing this activity, but only on today's working
	 * list. A driverBases value of "" or text containing "[]" counts as no base and gives a toast.
	 * fragmentLocation "1" is passed on as "1"; any other value, such as the "2" from
	 * showReturnToBaseView, becomes "0".
	 */
	public void toDoJobAutoReplacement(String fragmentLocation) {
		String driverBases = loginPreferences.getString("assignedBases", "");
		if (!isJobList && isTodayJob) {
			if (!driverBases.matches("") && !driverBases.contains("[]")) {

				Intent depotJob = new Intent(JobListTest.this, DoJob.class);
				// CLEAR_TOP clears any activities above an existing DoJob in the task instead of
				// stacking another copy on top.
				depotJob.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				depotJob.putExtra("isBaseAddress", true);
				if (fragmentLocation.matches("1"))
					depotJob.putExtra("fragmentLocation","1");
				else
					depotJob.putExtra("fragmentLocation", "0");
				startActivity(depotJob);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				finish();
			} else {
				Toast.makeText(this, "No Base Is Assigned To The Driver", Toast.LENGTH_LONG).show();
			}
		}
	}

    /**
     * Lists the jobs in pLAndPDJobs with tick boxes and, on UNLOAD, resets each ticked job to
     * unloaded. No dialog appears when either jsonJobDetails or pLAndPDJobs is empty.
     */
    private void showUnloadJobPreview() {
        try {
            AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(JobListTest.this);
            View view = getLayoutInflater().inflate(R.layout.dialog_unload_group_job,null);
            confirmBuilder.setView(view);
            confirmBuilder.setCancelable(false);
            confirmBuilder.setTitle("Unload Job");

            if (jsonJobDetails.length() > 0 && pLAndPDJobs.length() > 0){
                final ListView lvUnloadJob = view.findViewById(R.id.lv_unload_job);
                final JSONArray supplierArray = pLAndPDJobs;
                // The same array object goes to DepotJobAdapter and is read by the UNLOAD handler,
                // so both share the tick state; every entry starts false.
                final boolean[] arrayCheckedJob = new boolean[supplierArray.length()];
                for (int i =0 ;i < supplierArray.length() ;i++) {
                    arrayCheckedJob[i] =false;
                }
                DepotJobAdapter depotJobAdapter = new DepotJobAdapter(JobListTest.this, supplierArray, "JobList", arrayCheckedJob);
                lvUnloadJob.setAdapter(depotJobAdapter);
                // if positive button is clicked unload the jobs of all selected items
                confirmBuilder.setPositiveButton("UNLOAD", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            for (int i = 0; i < supplierArray.length(); i++) {
                                if (arrayCheckedJob[i]) {
                                    JSONObject jsonObject = supplierArray.getJSONObject(i);
                                    String jobID = jsonObject.getString("idJobCustomer");
                                    // A job without pre_loaded counts as not pre-loaded.
                                    boolean isPreloaded = jsonObject.has("pre_loaded")
                                            ? (jsonObject.getString("pre_loaded").matches("1")) : false;
                                    // For each ticked job, status "0" is stored and its unload
                                    // state updated. Its id is then appended to jobsUnloaded, for
                                    // example "12" and then "12,15".
                                    request.storeJobStatus(jobID, "0");
                                    updateUnloadJobStatus(jobID,isPreloaded);
                                    isUnloaded = true;
                                    jobsUnloaded = jobsUnloaded.matches("") ? jobID : jobsUnloaded + "," + jobID;
                                }
                            }
                            if (isUnloaded) {
                                // Local records are reset once for all collected ids after the
                                // loop, not per job.
                                editJobDetailArray(jobsUnloaded);
                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }
                });
                confirmBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                final AlertDialog alertDialog = confirmBuilder.create();
                alertDialog.show();
                // doKeepDialog is given the dialog after it is shown.
                doKeepDialog(alertDialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void editJobDetailArray(String unloadedJobIds) {
        try {
            if (jsonJobDetails.length() > 0) {
                for (int i = 0; i < jsonJobDetails.length(); i++) {
                    JSONObject object = jsonJobDetails.getJSONObject(i);
                    // A record matches when its idJobCustomer is one of the comma-separated ids in
                    // the argument, so one argument holding several ids resets every listed record
                    // in one pass.
                    if (("," + unloadedJobIds + ",").contains("," + object.getString("idJobCustomer") + ",")) {
                        jsonJobDetails.getJSONObject(i).put("pre_loaded", "0");
                        jsonJobDetails.getJSONObject(i).put("status_pickup", "0");
                    }
                }
            }
            // orderingResult runs again with shouldDownloadFile false to rebuild the arrays from
            // the edited records. Because isUnloaded is still true, its pickUpJobsCounter step
            // rebinds the PickupDelivery lists. With ids "12,15", the test text is ",12,15,", so a
            // record with id 15 matches ",15,".
            Toast.makeText(JobListTest.this, "Job Unloaded Successfully", Toast.LENGTH_SHORT).show();
            orderingResult(jsonJobDetails,false);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    /**
     * The popup is built from MyHelper.baseContext with the "JobList" tag, not from this activity.
     */
    void openOptions(){
        btnOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPopupClass.getInstance(MyHelper.baseContext, "JobList").showPopUp(v);
            }
        });
    }


    /**
     * this function checks the depot enabled
     */
    public void checkDepotEnabled() {
        // Any truckMode other than "Truck" counts as depot-enabled.
        depotEnabled = truckMode.matches("Truck") ? "0" : "1"; // check for mode
        if (depotEnabled.matches("1") && !isJobList) { // depot mode, not opened from the job list
            // The large layout shows the two depot buttons. The small layout keeps them hidden and
            // lets the menu show depot entries through isPickUpAndDelivered.
            if (!isSmall) {
                btnPickupFrom.setVisibility(View.VISIBLE);
                btnDeliveryTo.setVisibility(View.VISIBLE);
            } else {
                isPickUpAndDelivered = true;
            }
            btnPickupFrom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onClickView refreshes the idle clock before this activity is replaced by the
                    // depot screen.
                    onClickView(btnPickupFrom);
                    Intent intent = new Intent(JobListTest.this, DepotJobActivity.class);
                    DepotJobHelper.instance = null;
                    DepotJobHelper depotJobHelper = DepotJobHelper.getInstance();
                    depotJobHelper.arrayMainJob = pickupJobArray;
                    depotJobHelper.depotType = "pickup";
                    depotJobHelper.onRouteToPickupTime = MyHelper.getDateTime();
                    startActivity(intent);
                    finish();
                }
            });

            btnDeliveryTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickView(btnDeliveryTo);
                    Intent intent = new Intent(JobListTest.this, DepotJobActivity.class);
                    DepotJobHelper.instance = null;
                    DepotJobHelper depotJobHelper = DepotJobHelper.getInstance();
                    depotJobHelper.arrayMainJob = deliveryJobArray;
                    depotJobHelper.depotType = "delivery";
                    depotJobHelper.onRouteToPickupTime = MyHelper.getDateTime();
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            isPickUpAndDelivered = false;
            btnPickupFrom.setVisibility(View.GONE);
            btnDeliveryTo.setVisibility(View.GONE);
        }
    }

    /**
     * Switches back from the held view: the working array is cleared, the list is requested with
     * the progress dialog, and the normal buttons and title are restored.
     */
    private void newJobs() {
        btnNewjobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickView(btnNewjobs);
                isFromHeld = false;
                heldJobFlag = false;
                jsonJobDetails = new JSONArray();
                jobDetailEditor.putBoolean("isDialogShow", true).apply();
                jobListRequest();
                jobType.setText("Jobs");
                btnNewjobs.setVisibility(View.GONE);
                btnRefresh.setVisibility(View.VISIBLE);
                btnAddJob.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Switches to the held view. Because heldJobFlag makes callJobListApi send nothing, the list
     * is rebuilt from the cached preferences when today is selected. The idle timer is cancelled
     * and count reset.
     */
    private void heldJobs() {
        btnHeldjobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickView(btnHeldjobs);
                if (timer != null) {
                    timer.cancel();
                }
                isFromHeld = true;
                count = 0;
                jsonJobDetails = new JSONArray();
                heldJobFlag = true;
                jobDetailEditor.putBoolean("isDialogShow", true).apply();
                jobListRequest();

                jobType.setText("Held Jobs");
                btnRefresh.setVisibility(View.INVISIBLE);
                btnHeldjobs.setVisibility(View.GONE);
                btnAddJob.setVisibility(View.INVISIBLE);
                btnNewjobs.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Looks up the day and pickup/delivery radios, attaches their handlers, labels the four day
     * buttons and restores the saved day. The rg_date listener is attached last, so the restore
     * does not send a request.
     */
    void radioGroupInitializing() {
        rg_date = (RadioGroup) findViewById(R.id.radio_group_date);

        // The swap and normal toggles exist only in the small layout with job swap enabled. In
        // PickupDelivery mode the normal toggle is hidden and the swap parent is shown.
        if (isSmall && loginPreferences.getString("job_swap_enabled", "0").matches("1")) {
            swapParentLayout = (LinearLayout) findViewById(R.id.ll_swap_parent);
            rgSwapButton = (RadioButton) findViewById(R.id.radio_swap_location);
            rgNormalJobs = (RadioButton) findViewById(R.id.radio_normal_jobs);
            rgSwapButton.setVisibility(View.VISIBLE);
            rgNormalJobs.setVisibility(View.VISIBLE);
            if (truckMode.matches("PickupDelivery")) {
                rgNormalJobs.setVisibility(View.GONE);
                if (isSmall) {
                    swapParentLayout.setVisibility(View.VISIBLE);
                }
            }

            // Each toggle handler sets all four buttons itself, checking only its own, then shows
            // swaps or the matching job list.
            rgSwapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickUpButton.setChecked(false);
                    rgSwapButton.setChecked(true);
                    deliveryButton.setChecked(false);
                    rgNormalJobs.setChecked(false);
                    populateSwapJobList();
                    if (truckMode.matches("PickupDelivery")) {
                        lvPickupJob.setVisibility(View.GONE);
                        lvDeliveryJob.setVisibility(View.GONE);
                    } else {
                        joblist.setVisibility(View.GONE);
                    }
                    rvSwapJob.setVisibility(View.VISIBLE);

                }
            });
            rgNormalJobs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickUpButton.setChecked(false);
                    rgSwapButton.setChecked(false);
                    deliveryButton.setChecked(false);
                    rgNormalJobs.setChecked(true);
                    lvPickupJob.setVisibility(View.GONE);
                    lvDeliveryJob.setVisibility(View.GONE);
                    joblist.setVisibility(View.VISIBLE);

                }
            });

        }
        rg_pick_deleiver = (RadioGroup) findViewById(R.id.radio_group_pick_deliever);
        r_today = (RadioButton) findViewById(R.id.radio_today);
        r_old_jobs = (RadioButton) findViewById(R.id.radio_old_jobs);

        r_tomorrow = (RadioButton) findViewById(R.id.radio_tomorrow);
        r_dayAfter = (RadioButton) findViewById(R.id.radio_day_after);
        r_thirdDay = (RadioButton) findViewById(R.id.radio_day_after_2);

        deliveryButton = (RadioButton) findViewById(R.id.delievery_btn);
        pickUpButton = (RadioButton) findViewById(R.id.pick_Up_btn);

        if (truckMode.matches("PickupDelivery") && isSmall) {
            rg_pick_deleiver.setVisibility(View.VISIBLE);
        } else {
            rg_pick_deleiver.setVisibility(View.GONE);
        }

        // rgSwapButton and rgNormalJobs are null outside the small swap layout, hence the null
        // checks. With an empty delivery array, the pickup list is hidden and the empty view shown
        // with a short notice.
        deliveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickUpButton.setChecked(false);
                if (rgSwapButton != null) {
                    rgSwapButton.setChecked(false);
                }
                deliveryButton.setChecked(true);
                if (rgNormalJobs != null) {
                    rgNormalJobs.setChecked(false);
                }
                rvSwapJob.setVisibility(View.GONE);
                if (deliveryJobArray.length() > 0) {
                    lvPickupJob.setVisibility(View.GONE);
                    lvDeliveryJob.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    lvPickupJob.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    Snackbar.make(llTruckModeType, "No Jobs To Deliver", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        pickUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickUpButton.setChecked(true);
                if (rgSwapButton != null) {
                    rgSwapButton.setChecked(false);
                }
                deliveryButton.setChecked(false);
                if (rgNormalJobs != null) {
                    rgNormalJobs.setChecked(false);
                }
                rvSwapJob.setVisibility(View.GONE);
                if (pickupJobArray.length() > 0) {
                    lvDeliveryJob.setVisibility(View.GONE);
                    lvPickupJob.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    lvDeliveryJob.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    Snackbar.make(llTruckModeType, "No Jobs To PickUp", Snackbar.LENGTH_LONG).show();
                }
            }
        });


        if (loginPreferences.getString("old_job_visibility", "0").matches("0")) {
            r_old_jobs.setVisibility(View.GONE);
        } else {
            r_old_jobs.setVisibility(View.VISIBLE);
        }

        // Builds today and the next three days by adding one day at a time. Each day gets a label
        // form (dd-MMM-yyyy, month name in the default locale) and a request form (yyyy-MM-dd).
        Calendar calendar = Calendar.getInstance();
        Date todayDate = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date tomorrowDate = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date dayAfter = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date dayAfterSecondDay = calendar.getTime();

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        String todayAsString = dateFormat.format(todayDate);
        String tomorrowAsString = dateFormat.format(tomorrowDate);
        String dayAfterAsString = dateFormat.format(dayAfter);
        String dayAfterSecondDay1 = dateFormat.format(dayAfterSecondDay);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        todayAsString2 = dateFormat.format(todayDate);
        tomorrowAsString2 = dateFormat.format(tomorrowDate);
        dayAfterAsString2 = dateFormat.format(dayAfter);
        dayAfterSecondDay2 = dateFormat.format(dayAfterSecondDay);

        jobDate = todayAsString2;
        // Each label is the weekday name from getDayFromDate, then the date on a second line.
        r_today.setText(getDayFromDate(todayDate) + "\n" + todayAsString);
        r_tomorrow.setText(getDayFromDate(tomorrowDate) + "\n" + tomorrowAsString);
        r_dayAfter.setText(getDayFromDate(dayAfter) + "\n" + dayAfterAsString);
        r_thirdDay.setText(getDayFromDate(dayAfterSecondDay) + "\n" + dayAfterSecondDay1);

        // Checks the saved day's button before the listener below is set, so restoring the choice
        // sends no request. jobDate then holds the saved day's date, not always today's.
        radioCheckedStatus();
        calendar.add(Calendar.DAY_OF_YEAR, -2);

        rg_date.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onClickView(rg_date);
                // Clearing isApiFirstCall sends every date toggle to the network path of
                // jobListRequest instead of the cached reply.
                jobDetailEditor.putBoolean("isApiFirstCall", false).apply();
                switch (checkedId) {
                    case R.id.radio_today: {

                        // radioGroupCheckedID is updated only after the network check passes, so
                        // on failure radioCheckedStatus re-checks the previously saved day.
                        if (checkNetWork()) {
                            myHelper.radioGroupCheckedID = checkedId;
                            isTodayJob = true;
                            oldJobsValue = "0";
                            isOldJobs = false;
                            jobDate = todayAsString2;
                            // isDialogShow is true only for the length of this call, because
                            // callJobListApi reads it synchronously. Later background requests
                            // then run without the progress dialog.
                            jobDetailEditor.putBoolean("isDialogShow", true).apply();
                            jobListRequest();
                            jobDetailEditor.putBoolean("isDialogShow", false).apply();
                            if (depotEnabled.matches("1")) {
                                if (!isJobList) { // If not from job list
                                    if (!isSmall) {
                                        btnPickupFrom.setVisibility(View.VISIBLE);
                                        btnDeliveryTo.setVisibility(View.VISIBLE);
                                    } else {
                                        isPickUpAndDelivered = true;
                                    }
                                }

                            }
                            // Today cancels the timer without restarting it. jobListResponse
                            // starts a new one when timer is null and isAblyEnabled is off.
                            if (timer != null) {
                                timer.cancel(); // prev toggled job auto refresh canceled
                            }
                            timer = null; // prev toggled job auto refresh canceled based on it instance null
                        } else {
                            Toast.makeText(JobListTest.this, AppConstants.ERROR_NETWORK + " before Toggle", Toast.LENGTH_SHORT).show();
                            radioCheckedStatus();

                        }

                        break;
                    }
                    case R.id.radio_old_jobs: {
                        if (checkNetWork()) {
                            myHelper.radioGroupCheckedID = checkedId;
                            isTodayJob = false;
                            if (timer != null) {
                                timer.cancel(); // prev toggled job auto refresh canceled
                            }
                            timer = null; // prev toggled job auto refresh canceled based on it instance null
                            oldJobsValue = "1";
                            isOldJobs = true;
                            jobDate = todayAsString2;
                            jobDetailEditor.putBoolean("isDialogShow", true).apply();
                            jobListRequest();
                            jobDetailEditor.putBoolean("isDialogShow", false).apply();
                            if (depotEnabled.matches("1")) {
                                if (!isJobList) { // If not from job list
                                    if (!isSmall) {
                                        btnPickupFrom.setVisibility(View.VISIBLE);
                                        btnDeliveryTo.setVisibility(View.VISIBLE);
                                    } else {
                                        isPickUpAndDelivered = true;
                                    }
                                }
                            }
                            // callOnRefresh restarts the idle timer only with isAblyEnabled; after
                            // ten idle seconds the list then returns to today.
                            callOnRefresh();
                        } else {

                            radioCheckedStatus();
                            Toast.makeText(JobListTest.this, AppConstants.ERROR_NETWORK + " before Toggle", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    case R.id.radio_tomorrow: {
                        if (checkNetWork()) {
                            myHelper.radioGroupCheckedID = checkedId;
                            if (timer != null) {
                                timer.cancel(); // prev toggled job auto refresh canceled
                            }
                            timer = null; // prev toggled job auto refresh canceled based on it instance null
                            isTodayJob = false;
                            oldJobsValue = "0";
                            isOldJobs = false;
                            jobDate = tomorrowAsString2;
                            jobDetailEditor.putBoolean("isDialogShow", true).apply();
                            jobListRequest();
                            jobDetailEditor.putBoolean("isDialogShow", false).apply();
                            // Depot buttons and menu entries are hidden for days after today.
                            if (depotEnabled.matches("1")) {
                                isPickUpAndDelivered = false;
                                btnPickupFrom.setVisibility(View.GONE);
                                btnDeliveryTo.setVisibility(View.GONE);
                            }
                            callOnRefresh();
                        } else {
                            radioCheckedStatus();
                            Toast.makeText(JobListTest.this, AppConstants.ERROR_NETWORK + " before Toggle", Toast.LENGTH_SHORT).show();
                        }

                        break;
                    }

                    case R.id.radio_day_after: {
                        if (checkNetWork()) {
                            if (depotEnabled.matches("1")) {
                                isPickUpAndDelivered = false;
                                btnPickupFrom.setVisibility(View.GONE);
                                btnDeliveryTo.setVisibility(View.GONE);
                            }
                            myHelper.radioGroupCheckedID = checkedId;
                            isTodayJob = false;
                            if (timer != null) {
                                timer.cancel(); // prev toggled job auto refresh canceled
                            }
                            timer = null; // prev toggled job auto refresh canceled based on it instance null
                            oldJobsValue = "0";
                            isOldJobs = false;
                            jobDate = dayAfterAsString2;
                            jobDetailEditor.putBoolean("isDialogShow", true).apply();
                            jobListRequest();
                            jobDetailEditor.putBoolean("isDialogShow", false).apply();
                            callOnRefresh();
                        } else {
                            radioCheckedStatus();
                            Toast.makeText(JobListTest.this, AppConstants.ERROR_NETWORK + " before Toggle", Toast.LENGTH_SHORT).show();
                        }

                    }


                    break;
                    case R.id.radio_day_after_2: {
                        if (checkNetWork()) {
                            if (depotEnabled.matches("1")) {
                                isPickUpAndDelivered = false;
                                btnPickupFrom.setVisibility(View.GONE);
                                btnDeliveryTo.setVisibility(View.GONE);
                            }
                            myHelper.radioGroupCheckedID = checkedId;
                            isTodayJob = false;
                            if (timer != null) {
                                timer.cancel(); // prev toggled job auto refresh canceled
                            }
                            timer = null; // prev toggled job auto refresh canceled based on it instance null
                            oldJobsValue = "0";
                            isOldJobs = false;
                            jobDate = dayAfterSecondDay2;
                            jobDetailEditor.putBoolean("isDialogShow", true).apply();
                            jobListRequest();
                            jobDetailEditor.putBoolean("isDialogShow", false).apply();
                            callOnRefresh();
                        } else {
                            radioCheckedStatus();
                            Toast.makeText(JobListTest.this, AppConstants.ERROR_NETWORK + " before Toggle", Toast.LENGTH_SHORT).show();
                        }

                    }

                    break;
                }
            }

        });
    }

    /**
     * Maps Calendar.DAY_OF_WEEK onto daysArray. Sunday (1) to Friday (6) index directly, for
     * example Monday 2 gives "Monday"; Saturday (7) is folded to 0, which is why the array starts
     * with Saturday.
     */
    private String getDayFromDate(Date dt) {
        Calendar c = Calendar.getInstance();
        c.setTime(dt);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        // The returned dayOfWeek will be 1 for Sunday 2 - monday .. upto 7 - saturday
        if (dayOfWeek < 0) dayOfWeek += 7;
        dayOfWeek = dayOfWeek == 7 ? 0 : dayOfWeek;
        return daysArray[dayOfWeek];

    }

    /**
     * Re-checks the day stored in myHelper.radioGroupCheckedID and sets jobDate and the day flags
     * to match; 0 means nothing saved and picks today. Any id not matched by the first four
     * branches falls to the day-after branch. Today cancels the idle timer, tomorrow leaves it
     * alone, and old jobs, day after and third day call callOnRefresh.
     */
    private void radioCheckedStatus() {
        if (myHelper.radioGroupCheckedID == R.id.radio_today || myHelper.radioGroupCheckedID == 0) {

            jobDate = todayAsString2;
            r_today.setChecked(true);
            isTodayJob = true;
            oldJobsValue = "0";
            isOldJobs = false;
            if (depotEnabled.matches("1")) {
                if (!isJobList && !isSmall) {
                    btnPickupFrom.setVisibility(View.VISIBLE);
                    btnDeliveryTo.setVisibility(View.VISIBLE);
                }
            }

            if (timer != null) {
                timer.cancel();
            }
            timer = null;
        } else if (myHelper.radioGroupCheckedID == R.id.radio_tomorrow) {

            jobDate = tomorrowAsString2;
            r_tomorrow.setChecked(true);
            isTodayJob = false;
            oldJobsValue = "0";
            isOldJobs = false;
            if (depotEnabled.matches("1")) {

                if (!isJobList) {
                    btnPickupFrom.setVisibility(View.GONE);
                    btnDeliveryTo.setVisibility(View.GONE);
                }
            }
        } else if (myHelper.radioGroupCheckedID == R.id.radio_old_jobs) {

            jobDate = todayAsString2;
            r_old_jobs.setChecked(true);
            isTodayJob = false;
            oldJobsValue = "1";
            isOldJobs = true;
            if (depotEnabled.matches("1")) {
                if (!isJobList && !isSmall) {
                    btnPickupFrom.setVisibility(View.VISIBLE);
                    btnDeliveryTo.setVisibility(View.VISIBLE);
                }
            }
            callOnRefresh();
        } else if (myHelper.radioGroupCheckedID == R.id.radio_day_after_2) {

            jobDate = dayAfterSecondDay2;
            r_thirdDay.setChecked(true);
            isTodayJob = false;
            oldJobsValue = "0";
            isOldJobs = false;
            if (depotEnabled.matches("1")) {
                btnPickupFrom.setVisibility(View.GONE);
                btnDeliveryTo.setVisibility(View.GONE);
            }
            callOnRefresh();
        } else {

            jobDate = dayAfterAsString2;
            r_dayAfter.setChecked(true);
            isTodayJob = false;
            oldJobsValue = "0";
            isOldJobs = false;
            if (depotEnabled.matches("1")) {
                btnPickupFrom.setVisibility(View.GONE);
                btnDeliveryTo.setVisibility(View.GONE);
            }
            callOnRefresh();
        }
    }

    /**
     * Opens the notification screen only when notifications are stored, zeroing the unread count
     * first; otherwise shows a toast.
     */
    private void notifications() {
        btnNotification.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        onClickView(btnNotification);
                        String storedNotifications = notiPref.getString("notifications", "");
                        if (!storedNotifications.matches("")) {
                            myHelper.unReadMsg = 0;
                            Intent i = new Intent(JobListTest.this, Notification.class);
                            startActivity(i);
                        } else {

                            Toast.makeText(getApplicationContext(), "No Notification Available",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * Forces a network fetch: isApiFirstCall false skips the cached path and the working array is
     * cleared. isRunning blocks a parallel request from onResume or the timer until the reply, or
     * a failed send, clears it.
     */
    private void refresh() {
        btnRefresh.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        onClickView(btnRefresh);
                        jobDetailEditor.putBoolean("isApiFirstCall", false).apply();
                        jsonJobDetails = new JSONArray();
                        isRunning = true;
                        jobDetailEditor.putBoolean("isDialogShow", true).apply();
                        jobListRequest();
                    }
                }
        );
    }

    /**
     * Shows the badge with myHelper.unReadMsg when it is above zero and hides it otherwise.
     */
    public void updateNotifyCounter() {
        notiPref = getSharedPreferences("AllocatorNotifications", MODE_PRIVATE);
        if (myHelper.unReadMsg > 0) {
            llNotification.setVisibility(View.VISIBLE);
            txtCountNotify.setText(myHelper.unReadMsg + "");

        } else {
            llNotification.setVisibility(View.GONE);
        }
    }

    void attemptNotification() {
        // The dialog opens only when the sender put a "message" (with its "notificationId").
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("message")) {
            AlertDialog(getIntent().getStringExtra("message"), getIntent().getStringExtra("notificationId"));
        }
    }

    // Shows a notification dialog; on OK the notification status is reported and the counter refreshed
    public void AlertDialog(String message, String notificationID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog_layout, null);
        builder.setView(dialogView);
        builder.setCancelable(false);
        ((TextView) dialogView.findViewById(R.id.txtTile)).setText("Notifications");
        ((TextView) dialogView.findViewById(R.id.txtMessage)).setText(message);
        TextView txtOk = (TextView) dialogView.findViewById(R.id.txtOk);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        txtOk.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // Closes the dialog, reports the status of notificationID with type
                        // "custom", then refreshes the badge.
                        alertDialog.cancel();
                        sendPushNotificationStatus(notificationID, "custom", "");
                        updateNotifyCounter();
                    }
                }
        );
    }

    /**
     * True when the system reports an active network whose NetworkInfo says it is available. It
     * checks availability, not whether the network is connected.
     */
    @Override
    protected boolean checkNetWork() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isAvailable = false;
        if (connMgr.getActiveNetworkInfo() != null) {
            if (connMgr.getActiveNetworkInfo().isAvailable())
                isAvailable = true;
        }
        return isAvailable;

    }

    /**
     * Takes a job-list reply and fills jsonJobDetails, groupJobDetailObject and
     * groupJobTimeDetailObject from it. A Result other than "Success" sets jsonJobDetails to null
     * and leaves the group fields as they were.
     */
    public void renderingJobs(JSONObject jsonObject) {

        try {
            if (jsonObject.getString("Result").equals("Success")) {

                jsonJobDetails = jsonObject.getJSONArray("Job_Details");
                if (isJobList) {
                    // The job-list view puts completed jobs first.
                    jsonJobDetails = getSortedJobsDetail(jsonJobDetails);
                }

                if (jsonObject.has("Group_Details")) {
                    // request.isFailure records whether the reply carried Group_Details at all.
                    request.isFailure = false;
                    JSONArray groupJobJSONArray = new JSONArray();
                    // An empty group list arrives as "[]", the text of an empty JSONArray, and
                    // maps to an empty object. Anything else is parsed as an object keyed by
                    // jobGroup.
                    if (jsonObject.getString("Group_Details").equals(groupJobJSONArray.toString())) {
                        groupJobDetailObject = new JSONObject();
                    } else {
                        groupJobDetailObject = new JSONObject(jsonObject.getString("Group_Details"));
                    }

                    if (jsonObject.has("Group_job_timeDetails")) {
                        // Same "[]" rule for timer details; a missing key also gives an empty
                        // object.
                        if (!jsonObject.getString("Group_job_timeDetails").equals(groupJobJSONArray.toString())) {
                            groupJobTimeDetailObject = new JSONObject(jsonObject.getString("Group_job_timeDetails"));
                        } else {
                            groupJobTimeDetailObject = new JSONObject();
                        }
                    } else {
                        groupJobTimeDetailObject = new JSONObject();
                    }
                } else {
                    request.isFailure = true;
                }
            } else {
                jsonJobDetails = null;
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Used by the job-list view. With no current group job, the in-progress job is removed first.
     * For example, completed ids 5 and 7 with incoming jobs 5 and 8 give [5, 7, 8]: 5 is the
     * completed copy, and the incoming 5 is dropped because ",5,7," contains ",5,".
     */
    private JSONArray getSortedJobsDetail(JSONArray jsonJobDetails) {
        JobHelper jobHelper = JobHelper.getInstance();
        JSONArray completeSortedJobArray = null;
        try {
            if (jobHelper.currentJobDetail.getString("jobGroup").matches("0")) {
                jsonJobDetails = checkInProgressJob(jsonJobDetails);
            }
            completeSortedJobArray = new JSONArray();
            String completedJobIds = "";
            // completed jobs come first, then the remaining jobs not already listed
            for (int i = 0; i < completedJobDataArray.length(); i++) {
                completedJobIds = completedJobIds + completedJobDataArray.getJSONObject(i).getString("idJobCustomer") + ",";
                completeSortedJobArray.put(completedJobDataArray.getJSONObject(i));
            }
            for (int i = 0; i < jsonJobDetails.length(); i++) {
                if (!("," + completedJobIds).contains("," + jsonJobDetails.getJSONObject(i).getString("idJobCustomer") + ","))
                    completeSortedJobArray.put(jsonJobDetails.getJSONObject(i));
            }

            return completeSortedJobArray;
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        // a failure while sorting returns the partly built list, otherwise the given jobs
        return completeSortedJobArray != null ? completeSortedJobArray : jsonJobDetails;
    }

    /**
     * Rebuilds every derived list from jobDetails in one pass. It drops completed and unaccepted
     * jobs, splits accepted jobs into pickup and delivery, totals truck weight, collects dynamic
     * contact ids and groups jobs into jFinalJobResult. The filtered list is then saved and
     * becomes jsonJobDetails. Callers must run it before rebinding adapters, which read the
     * rebuilt fields.
     */
    public void orderingResult(JSONArray jobDetails, boolean shouldDownloadFile) {

        //check jobs which needs to be removed
        try {
            // All outputs and MyHelper weight totals start empty, so each call replaces earlier
            // results instead of adding to them.
            jFinalJobResult = new JSONObject();
            deliveryJobArray = new JSONArray();
            pickupJobArray = new JSONArray();
            singleJobsArray = new JSONArray();
            dynamicContactId = "";
            pLAndPDJobs = new JSONArray();
            MyHelper.truckLoadedWeight = 0;
            MyHelper.truckWeightCubic = 0;
            double truckLoadedWeight = 0;
            double truckLoadedCubic = 0;
            boolean isJobAvailable = false;
            JSONObject jJobGroup = new JSONObject();
            // Mirrors jobDetails so jobs can be removed by index. Each removal rebuilds
            // jobDetails from this list, so index i points to the same job in both.
            ArrayList<JSONObject> jArr = new ArrayList<JSONObject>();
            try {
                for (int i = 0; i < jobDetails.length(); i++) {
                    jArr.add(jobDetails.getJSONObject(i));
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }

            int jobCount = 0;
            // The bound is read again on every pass because jobDetails shrinks as jobs are
            // removed.
            for (int i = 0; i < jobDetails.length(); i++) {
                try {
                    JSONObject jDetail = jobDetails.getJSONObject(i);
                    String courierShadow = MyHelper.checkStringIsNull(jDetail, "courierShadow", "0");
                    //check if job already completed but show have not stopped loadShadow
                    String jobCompleteStatus = "0";
                    // The local job record can mark a job complete (JobCompleteStatus "1") even
                    // when completeJobArray does not list it.
                    Cursor jobDetailCursor = db.getJobDetail(jDetail.getString("idJobCustomer"));
                    if (jobDetailCursor != null && jobDetailCursor.getCount() > 0) {
                        jobCompleteStatus = jobDetailCursor.getString(jobDetailCursor.getColumnIndexOrThrow("JobCompleteStatus"));
                    }
                    if (jobDetailCursor != null)
                        jobDetailCursor.close();
                    //update if locationLoader or not
                    String locationId = jDetail.getString("Supplier_LocationId");
                    // Supplier_LocationId may hold the text "null", so only a real id is looked
                    // up. isLoaderLocation becomes "1" when the loader table has a row for it,
                    // else "0".
                    if (locationId != null && !locationId.matches("null") && !locationId.matches("")) {
                        Cursor loaderData = db.getLoaderLocationAddress(locationId);
                        String isLoaderLocation = "0";
                        if (loaderData != null && loaderData.getCount() > 0) {
                            isLoaderLocation = "1";
                        }
                        if (loaderData != null)
                            loaderData.close();
                        jDetail.put("isLoaderLocation", isLoaderLocation);
                    }
                    //remove job if already completed and check for completed job
                    if (completeJobArray.toString().contains("\"" + jDetail.getString("Job_CustomerId") + "\"") || jobCompleteStatus.matches("1")) {
                        // A job is dropped when its quoted id is in completeJobArray or its local
                        // record says complete. It is kept only if it is a courier shadow, or the
                        // job-list view is keeping a record marked isJobCompleted. For example,
                        // completeJobArray ["55"] drops job 55, its stored status is reset to "0"
                        // if needed, and i-- revisits the index, which now holds the next job.
                        if (!(jDetail.has("isJobCompleted") && isJobList) && courierShadow.matches("0")) {
                            jArr.remove(i);
                            jobDetails = new JSONArray(jArr);
                            i--;
                            //reset job status if it is not 0
                            if (!jDetail.getString("job_Status").matches("0")) {
                                request.storeJobStatus(jDetail.getString("Job_CustomerId"), "0");
                            }
                            continue;
                        }
                    }
                    // for main job there is check of isLoadShadow = 0
                    if (courierShadow.matches("0")) {
                        // isJobAvailable and jobCount are set once a job passes the completion
                        // check, before the acceptance and date checks below. Only non-shadow jobs
                        // set isJobAvailable.
                        isJobAvailable = true;
                    }
                    jobCount++;

                    JobDetailDataManager jobDetailDataManager = new JobDetailDataManager(instance);
                    String jobAssignStatus;
                    // singleJobDataManager returns the job object used from here on. Its
                    // jobAcceptanceStatus of "1" keeps the job; any other value removes it below.
                    jDetail = jobDetailDataManager.singleJobDataManager(jDetail, shouldDownloadFile);
                    jobAssignStatus = jobDetailDataManager.jobAcceptanceStatus;
                    try {
                        // ausTimeJobDate is shown only in the old-jobs view. A parse failure just
                        // leaves it out.
                        jDetail.put("ausTimeJobDate", parseDateToddMMyyyy(jDetail.getString("Job_Date")));
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    // if jobs accepted
                    if (jobAssignStatus.matches("1")) {
                        singleJobsArray.put(jDetail);
                        // A status_pickup other than "0" puts the job in the delivery list; "0"
                        // puts it in the pickup list.
                        if (!jDetail.getString("status_pickup").matches("0")) {
                            deliveryJobArray.put(jDetail);
                            // Pre-loaded jobs, and every delivery job in PickupDelivery mode, can
                            // be unloaded through the counter badge.
                            if (jDetail.getString("pre_loaded").matches("1") || truckMode.matches("PickupDelivery")) {
                                pLAndPDJobs.put(jDetail);
                            }
                            //remove if pre loaded and session is true
                            if (jDetail.getString("pre_loaded").matches("1")) {
                                try {
                                    // A pre-loaded job with a running session (login key
                                    // sessionStatus plus its id) is dropped when its Job_Date is
                                    // later than the selected jobDate. A job dated the day after
                                    // the viewed date is removed; one on the same date is kept.
                                    if (loginPreferences.getBoolean("sessionStatus" + jDetail.getString("Job_CustomerId"), false)) {
                                        // compare the job date with the current job date
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        Date jobDay = sdf.parse(jDetail.getString("Job_Date"));
                                        Date endDate = sdf.parse(jobDate);
                                        if (jobDay.compareTo(endDate) > 0) {
                                            //remove pre-loaded job if its date is after the current job date
                                            jArr.remove(i);
                                            jobDetails = new JSONArray(jArr);
                                            i--;
                                            continue;
                                        }
                                    }
                                } catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    e.printStackTrace();
                                }
                            }
                            if (!isJobList) {
                                // updateTruckWeightUI adds this job's load to the running totals
                                // and returns [weight, cubic]. Only the working list counts
                                // weight.
                                Double[] itemWeightArr = updateTruckWeightUI(jDetail, truckLoadedWeight, truckLoadedCubic);
                                truckLoadedWeight = itemWeightArr[0];
                                truckLoadedCubic = itemWeightArr[1];

                                // Rounds weight to three decimals, so 12.34567 becomes 12.346.
                                // Locale.US keeps "." as the separator, so parseDouble accepts the
                                // text.
                                truckLoadedWeight = Double.parseDouble(String.format(Locale.US, "%.3f", truckLoadedWeight));
                            }

                        } else {
                            //job is pickup so push jDetail in pickup jobs
                            pickupJobArray.put(jDetail);
                        }

                        //form dynamic id list for fetching address/contact number

                        if (jDetail.getString("jobType").matches("5")) {
                            // For jobType "5", the supplier and customer contact ids (when flagged
                            // dynamic) and the client id are each added once, comma-terminated,
                            // for example "4,9,". The trailing comma is cut after the loop.
                            if (jDetail.has("isDynamicSupplierAddress")) {
                                if (!dynamicContactId.contains(jDetail.getString("supplierContactId") + ",")) {
                                    dynamicContactId += jDetail.getString("supplierContactId") + ",";
                                }
                            }
                            if (jDetail.has("isDynamicCustomerAddress")) {
                                if (!dynamicContactId.contains(jDetail.getString("customerContactId") + ",")) {
                                    dynamicContactId += jDetail.getString("customerContactId") + ",";
                                }
                            }
                            if (!dynamicContactId.contains(jDetail.getString("clientID") + ",")) {
                                dynamicContactId += jDetail.getString("clientID") + ",";
                            }
                        }

                        //making new array of jobs if jobGroup = 0
                        if (jDetail.get("jobGroup").equals("0")) {
                            // The job becomes its own group at the next key. Object equals is
                            // used, so only the string "0" counts as ungrouped.
                            JSONObject tempJson = new JSONObject();
                            tempJson.put("0", jDetail);
                            jFinalJobResult.put(jFinalJobResult.length() + "", tempJson);
                        }
                        else {
                            //if it has jobGroup then checking if group exist yet. if exist push that job in that group
                            if (jJobGroup.length() != 0) {
                                // jJobGroup maps each jFinalJobResult key to its jobGroup id. A
                                // job whose group already has a key becomes that group's next
                                // child; otherwise it opens a new group. For example, jobs A
                                // (group "0") and B and C (both group "7") give
                                // {"0":{"0":A},"1":{"0":B,"1":C}}.
                                Iterator<String> iterator = jJobGroup.keys();
                                boolean jobNotFound = false;
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    if (jJobGroup.getString(key).equals(jDetail.get("jobGroup"))) {
                                        JSONObject object = new JSONObject();
                                        // The group is copied child by child into a new object,
                                        // the job is added at the next index, and the copy is
                                        // stored back under the same key.
                                        for (int k = 0; k < jFinalJobResult.getJSONObject(key).length(); k++) {
                                            object.put(k + "", jFinalJobResult.getJSONObject(key).getJSONObject(k + ""));
                                        }
                                        object.put(jFinalJobResult.getJSONObject(key).length() + "", jDetail);
                                        jFinalJobResult.put(key, object);
                                        jobNotFound = false;
                                        break;
                                    } else {
                                        jobNotFound = true;
                                    }
                                }
                                if (jobNotFound) {
                                    jJobGroup.put(jFinalJobResult.length() + "", jDetail.get("jobGroup") + "");
                                    JSONObject object = new JSONObject();
                                    object.put("0", jDetail);
                                    jFinalJobResult.put(jFinalJobResult.length() + "", object);
                                }
                            }
                            else {
                                JSONObject object = new JSONObject();
                                object.put("0", jDetail);
                                jFinalJobResult.put(i + "", object);
                                jJobGroup.put(i + "", jDetail.get("jobGroup") + "");
                            }
                        }

                        //reset job status if it is not 0
                        if (!jDetail.getString("job_Status").matches("0")) {
                            // A kept job whose job_Status is not "0" has "0" stored for it.
                            request.storeJobStatus(jDetail.getString("Job_CustomerId"), "0");
                        }
                    } else {
                        //remove job assigned to someone else
                        jArr.remove(i);
                        jobDetails = new JSONArray(jArr);
                        i--;
                    }
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
            // Saves jobDetails with all removals applied.
            jobDetailEditor.putString("jsonJobDetails", jobDetails + "").apply();
            // pickUpJobsCounter reads pLAndPDJobs, so it runs after the loop.
            pickUpJobsCounter();
            MyHelper.truckLoadedWeight = truckLoadedWeight;
            MyHelper.truckWeightCubic = truckLoadedCubic;
            // The MyHelper totals are set first, then the weight table is refreshed from them.
            iwcc.updateItemWeightCubic();
            //saving jobs
            jsonJobDetails = jobDetails;
            jobDetailEditor.putBoolean("isJobAvailable", isJobAvailable).apply();
            jobDetailEditor.putInt("jobCount", jobCount).apply();
            // One contact-detail request covers all collected ids, for example "4,9".
            if (!dynamicContactId.matches("")) {
                dynamicContactId = dynamicContactId.substring(0, dynamicContactId.length() - 1);
                request2.getContactDetailById(dynamicContactId, "1", "1", "JobListTest", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Sorts by the "ordering" value compared as text, so "10" comes before "9". A missing key
     * makes the comparison fall back to empty text. A non-string value throws ClassCastException,
     * which the outer catch turns into returning the input unchanged.
     */
    public JSONArray sortByOrder(JSONArray newArray) {
        try {
            JSONArray sortedJsonArray = new JSONArray();
            List<JSONObject> jsonValues = new ArrayList<>();
            for (int i = 0; i < newArray.length(); i++) {
                jsonValues.add(newArray.getJSONObject(i));
            }
            Collections.sort(jsonValues, new Comparator<JSONObject>() {
                private static final String KEY_NAME = "ordering";

                @Override
                public int compare(JSONObject a, JSONObject b) {

                    String strA = "", strB = "";

                    try {
                        strA = (String) a.get(KEY_NAME);
                        strB = (String) b.get(KEY_NAME);
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                    return strA.compareTo(strB);
                }
            });

            for (int i = 0; i < newArray.length(); i++) {
                sortedJsonArray.put(jsonValues.get(i));
            }
            return sortedJsonArray;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return newArray;
        }

    }


    /**
     * Shows the counter badge with the number of unloadable jobs, or hides it at zero. After an
     * unload in PickupDelivery mode, the two lists are rebound once and isUnloaded is cleared.
     */
    private void pickUpJobsCounter() {
        if (pLAndPDJobs.length() > 0) {
            rlCounterJobs.setVisibility(View.VISIBLE);
            tvCounterUnload.setText(pLAndPDJobs.length() + "");
        } else {
            rlCounterJobs.setVisibility(View.GONE);

        }
        if (isUnloaded && truckMode.matches("PickupDelivery")) {
            setUpPickAndDeliveryJobs();
            isUnloaded = false;
        }
    }

    /**
     * For the job-list view, fills in missing stop entries for groups still in progress. A group
     * counts as in progress when any child lacks isJobCompleted or has invoice_group_job "0".
     * Stops are added only when there are fewer than two per job; for example, 3 jobs with 4 stops
     * (4 / 2 = 2 < 3) get the missing pair.
     */
    public void checkGroupJobDetail() {
        try {
            for (int i = 0; i < jFinalJobResult.length(); i++) {
                String jobGroup = jFinalJobResult.getJSONObject(i + "").getJSONObject("0").getString("jobGroup");
                if (!jobGroup.matches("0")) {
                    int totalJosLength = jFinalJobResult.getJSONObject(i + "").length();
                    boolean childJobCompleted = true;
                    //Active Child job checker
                    for (int y = 0; y < totalJosLength; y++) {
                        try {
                            JSONObject job = jFinalJobResult.getJSONObject(i + "").getJSONObject(y + "");
                            if (!job.has("isJobCompleted")) {
                                childJobCompleted = false;
                                break;
                            }
                            if (job.has("invoice_group_job") && job.getString("invoice_group_job").matches("0")) {
                                childJobCompleted = false;
                                break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!childJobCompleted && groupJobDetailObject.getJSONArray(jobGroup).length() / 2 < totalJosLength) {
                        JSONArray jGroupDetail = groupJobDetailObject.getJSONArray(jobGroup);
                        for (int idx = 0; idx < totalJosLength; idx++) {
                            jGroupDetail = getGroupJobDetailJObject(jFinalJobResult.getJSONObject(i + "").getJSONObject(idx + ""), jGroupDetail);
                        }
                        groupJobDetailObject.put(jobGroup, jGroupDetail);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }


    /**
     * Appends a supplier stop (order "3") and a customer stop (order "4") for the job, unless an
     * entry with its idJobCustomer already exists. When depot_address is set, a child job
     * (job_parent not "0") takes its supplier side from the depot, and a parent job (job_parent
     * "0") takes its customer side. New stops start with address_status "1" and status_held "0".
     */
    private JSONArray getGroupJobDetailJObject(JSONObject job, JSONArray groupJobDetailArr) {
        try {
            boolean isDataExist = false;
            for (int r = 0; r < groupJobDetailArr.length(); r++) {
                if (groupJobDetailArr.getJSONObject(r).getString("idJobCustomer").matches(job.getString("idJobCustomer"))) {
                    isDataExist = true;
                    break;
                }
            }
            String depot_address = job.getString("depot_address");
            if (!isDataExist) {
                JSONObject jSuppDetailJobObject = new JSONObject();
                JSONObject jCustDetailJobObject = new JSONObject();
                if (!depot_address.matches("") && !job.getString("job_parent").matches("0")) {
                    jSuppDetailJobObject.put("supplierCompany", job.getString("depot_name"));
                    jSuppDetailJobObject.put("address_id", job.getString("idDeptoAddress"));
                    jSuppDetailJobObject.put("address", job.getString("depot_address"));
                } else {
                    jSuppDetailJobObject.put("supplierCompany", job.getString("supplierCompany"));
                    jSuppDetailJobObject.put("address_id", job.getString("Supplier_LocationId"));
                    jSuppDetailJobObject.put("address", job.getString("Supplier_Address"));
                }
                jSuppDetailJobObject.put("address_comment", "");
                jSuppDetailJobObject.put("jobGroup", job.getString("jobGroup"));
                jSuppDetailJobObject.put("order", "3");
                jSuppDetailJobObject.put("job_items", job.getString("Item_Description"));
                jSuppDetailJobObject.put("idJobCustomer", job.getString("Job_CustomerId"));
                jSuppDetailJobObject.put("address_type", "supplier");
                jSuppDetailJobObject.put("address_status", "1");
                jSuppDetailJobObject.put("status_held", "0");


                if (!depot_address.matches("") && job.getString("job_parent").matches("0")) {
                    jCustDetailJobObject.put("customerCompany", job.getString("depot_name"));
                    jCustDetailJobObject.put("address_id", job.getString("idDeptoAddress"));
                    jCustDetailJobObject.put("address", job.getString("depot_address"));
                } else {
                    jCustDetailJobObject.put("customerCompany", job.getString("customerCompany"));
                    jCustDetailJobObject.put("address_id", job.getString("Customer_LocationId"));
                    jCustDetailJobObject.put("address", job.getString("Customer_Address"));
                }
                jCustDetailJobObject.put("address_comment", "");
                jCustDetailJobObject.put("jobGroup", job.getString("jobGroup"));
                jCustDetailJobObject.put("order", "4");
                jCustDetailJobObject.put("job_items", job.getString("Item_Description"));
                jCustDetailJobObject.put("idJobCustomer", job.getString("Job_CustomerId"));
                jCustDetailJobObject.put("address_type", "customer");
                jCustDetailJobObject.put("address_status", "1");
                jCustDetailJobObject.put("status_held", "0");

                groupJobDetailArr.put(jSuppDetailJobObject);
                groupJobDetailArr.put(jCustDetailJobObject);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return groupJobDetailArr;
    }

    /**
     * Creates and sets the adapter on the first call; later calls only notify it, so it rereads
     * jFinalJobResult.
     */
    public void refreshJobListAdapter() {
        if (joblistadapter == null) {
            // first call
            joblistadapter = new ExpandableListAdapter();
            joblist.setAdapter(joblistadapter);

        } else {
            joblistadapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts this activity again with the same intent, clears the date-change flag and finishes
     * the current instance, with no transition animation.
     */
    public void reCreateSelf() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        startActivity(intent);
        MyHelper.isJobListDateChanged = false;
        finish();
    }


    /**
     * Builds label/value rows for an expanded job in this order: client, pickup, optional pickup
     * time, delivery, optional delivery time, job date, optional orderer and sub contact, then
     * custom fields. One catch covers the whole build, so the first missing key ends the list with
     * the rows added so far. A missing custom_fields_detail does this, while
     * more_custom_fields_detail is optional.
     */
    public ArrayList<RowJobListExpandedData> initializeExpandedJob(JSONObject jobObj) {
        ArrayList<RowJobListExpandedData> values = new ArrayList<>();
        try {
            RowJobListExpandedData newRow = new RowJobListExpandedData();
            newRow.setName("Client");
            newRow.setValue(jobObj.getString("clientName"));
            values.add(newRow);
            newRow = new RowJobListExpandedData();
            newRow.setName("pickup");
            newRow.setValue(jobObj.getString("supplierCompany") + "\n" + jobObj.getString("Supplier_Address"));
            values.add(newRow);
            if (!jobObj.getString("timePickup").matches("")) {
                newRow = new RowJobListExpandedData();
                newRow.setName("Pickup Time");
                newRow.setValue(jobObj.getString("timePickup"));
                values.add(newRow);
            }
            newRow = new RowJobListExpandedData();
            newRow.setName("Delivery");
            newRow.setValue(jobObj.getString("customerCompany") + "\n" + jobObj.getString("Customer_Address"));
            values.add(newRow);
            if (!jobObj.getString("timeDelivery").matches("")) {
                newRow = new RowJobListExpandedData();
                newRow.setName("Delivery Time");
                newRow.setValue(jobObj.getString("timeDelivery"));
                values.add(newRow);
            }
            newRow = new RowJobListExpandedData();
            newRow.setName("Job Date");
            newRow.setValue(jobObj.getString("Job_Date"));
            values.add(newRow);
            if (!MyHelper.checkStringIsNull(jobObj, "orderPlacedBy", "null").matches("")) {
                newRow = new RowJobListExpandedData();
                newRow.setName("Order Place By");
                newRow.setValue(MyHelper.checkStringIsNull(jobObj, "orderPlacedBy", "null"));
                values.add(newRow);
            }
            if (!MyHelper.checkStringIsNull(jobObj, "subContactNumber", "null").matches("")) {
                newRow = new RowJobListExpandedData();
                newRow.setName("Sub Contact Number");
                newRow.setValue(MyHelper.checkStringIsNull(jobObj, "subContactNumber", "null"));
                values.add(newRow);
            }

            if (jobObj.getJSONArray("custom_fields_detail").length() > 0) {
                JSONArray customFields = jobObj.getJSONArray("custom_fields_detail");
                for (int i = 0; i < customFields.length(); i++) {
                    newRow = new RowJobListExpandedData();
                    newRow.setName(customFields.getJSONObject(i).getString("Name"));
                    newRow.setValue(customFields.getJSONObject(i).getString("Value"));
                    values.add(newRow);
                }
            }
            // Add More Custom Fields
            if (new JSONArray(MyHelper.checkStringIsNull(jobObj, "more_custom_fields_detail", "[]")).length() > 0) {
                JSONArray moreCustomFields = jobObj.getJSONArray("more_custom_fields_detail");
                for (int i = 0; i < moreCustomFields.length(); i++) {
                    newRow = new RowJobListExpandedData();
                    newRow.setName(moreCustomFields.getJSONObject(i).getString("Name"));
                    newRow.setValue(moreCustomFields.getJSONObject(i).getString("Value"));
                    values.add(newRow);
                }
            }
            // EOF Add more custom Fields
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return values;
    }


    /**
     * Prunes and refreshes the stop lists in groupJobDetailObject, then saves them with the group
     * timer details. A stop is removed when its job is completed and not a courier shadow, or when
     * invoice_group_job is "1". Each kept stop takes address_status and status_held from the local
     * job record.
     */
    public void renderedGroupJobsData() {

        try {
            Iterator<String> iteratorKey = groupJobDetailObject.keys();

            while (iteratorKey.hasNext()) {
                String jobGroup = iteratorKey.next();
                try {
                    JSONArray array = new JSONArray(groupJobDetailObject.getString(jobGroup));
                    // jsonValues mirrors array, so removing at i and rebuilding keeps the two
                    // aligned, as in orderingResult; i-- revisits the index.
                    ArrayList<JSONObject> jsonValues = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            jsonValues.add(array.getJSONObject(i));
                        } catch (JSONException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }


                    for (int i = 0; i < array.length(); i++) {
                        JSONObject job = array.getJSONObject(i);
                        if ((completeJobArray.toString().contains("\"" + job.getString("idJobCustomer") + "\"") && !MyHelper.checkStringIsNull(job, "courierShadow", "0").matches("1")) || MyHelper.checkStringIsNull(job, "invoice_group_job", "0").matches("1")) {
                            jsonValues.remove(i);
                            array = new JSONArray(jsonValues);
                            i--;
                        } else {
                            // Supplier stops read SupplierStatus; customer stops read
                            // CustomerStatus.
                            Cursor cursor = db.getJobDetail(array.getJSONObject(i).getString("idJobCustomer"));

                            if (cursor != null) {
                                if (array.getJSONObject(i).getString("address_type").matches("supplier"))
                                    array.getJSONObject(i).put("address_status", cursor.getString(cursor
                                            .getColumnIndexOrThrow("SupplierStatus")));
                                else
                                    array.getJSONObject(i).put("address_status", cursor.getString(cursor
                                            .getColumnIndexOrThrow("CustomerStatus")));

                                array.getJSONObject(i).put("status_held", cursor.getString(cursor
                                        .getColumnIndexOrThrow("HeldStatus")));
                                cursor.close();
                            }
                        }
                    }
                    groupJobDetailObject.put(jobGroup, array);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
            jobDetailEditor.putString("groupJobDetails", groupJobDetailObject + "").apply();

            jobDetailEditor.putString("groupJobTimerDetail", groupJobTimeDetailObject + "").apply();
            // Only the job-list view fills missing stops. That step reads jFinalJobResult, so
            // orderingResult has to run first.
            if (isJobList) {
                checkGroupJobDetail();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    /**
     * Chooses between the cached reply and a network request. A stored todayDate from an earlier
     * day clears isApiFirstCall. When today's list was already fetched with isAblyEnabled, the
     * cache is rendered and nothing is sent. Otherwise setJobListNotifier first shows today's
     * cached list, and the request follows.
     */
    public void jobListRequest() {
        try {

            if (!jobDetailPreference.getString("todayDate", MyHelper.getDate()).matches(MyHelper.getDate())) {
                jobDetailPreference.edit().putBoolean("isApiFirstCall", false).apply();
            }

            if (jobDetailPreference.getBoolean("isApiFirstCall", false) && isTodayJob && isAblyEnabled) {
                jobListResponse(generateResponseResult().toString(), false, true);
            } else {
                if (isTodayJob) {
                    setJobListNotifier();
                }
                callJobListApi();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    private void callJobListApi() {
        if (checkNetWork() && !heldJobFlag) {
            // request2 is replaced only when Request.context is not this activity. Otherwise the
            // earlier request2 is used again.
            if (!(Request.context instanceof JobListTest))
                request2 = Request.getInstance(this);
            // Sends the truck id, jobDate and oldJobsValue. isRunning stays true until
            // jobListResponse clears it.
            request2.getJobListData(request.truckID, "joblist", jobDetailPreference.getBoolean("isDialogShow", true), jobDate, oldJobsValue, "0");
        } else {
            // Without a network, or in the held view, nothing is sent and isRunning is cleared at
            // once.
            isRunning = false;
        }
    }


    /**
     * Renders the cached list from preferences. It parses the stored jobs and groups, sorts them
     * for the job-list view, runs orderingResult with shouldDownloadFile true, prunes group stops,
     * applies job_visibility, then binds the lists. The expandable adapter is always created anew
     * here.
     */
    public void setJobListNotifier() {

        try {


            jsonJobDetails = new JSONArray(jobDetailPreference.getString("jsonJobDetails", "[]"));
            groupJobDetailObject = new JSONObject(jobDetailPreference.getString("groupJobDetails", "{}"));
            if (isJobList) {
                jsonJobDetails = getSortedJobsDetail(jsonJobDetails);
            }

            orderingResult(jsonJobDetails, true);


            // set group jobs Data
            renderedGroupJobsData();

            checkJobVisiblityStatus();


            if (truckMode.matches("PickupDelivery")) {
                setUpPickAndDeliveryJobs();
            } else {
                joblistadapter = new ExpandableListAdapter();
                joblist.setAdapter(joblistadapter);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }


    /**
     * Binds new pickup and delivery adapters, then clears the fields, so the next jobListResponse
     * builds fresh adapters instead of notifying these. The empty view is only ever hidden here,
     * never shown.
     */
    private void setUpPickAndDeliveryJobs() {
        if (pickupJobArray.length() > 0 || deliveryJobArray.length() > 0) {
            emptyView.setVisibility(View.GONE);
        }
        boolean isActiveDate = isTodayJob || isOldJobs;
        jobListPickupAdapter = new JobListPickupDeliveryAdapter(this, pickupJobArray, "pickup", isActiveDate, isJobList, isSmall);
        lvPickupJob.setAdapter(jobListPickupAdapter);
        jobListPickupAdapter = null;

        jobListDeliveryAdapter = new JobListPickupDeliveryAdapter(this, deliveryJobArray, "delivery", isActiveDate, isJobList, isSmall);
        lvDeliveryJob.setAdapter(jobListDeliveryAdapter);
        jobListDeliveryAdapter = null;
    }


    //In Progress
    private JSONArray checkInProgressJob(JSONArray jArr) {
        // Returns the jobs whose Job_Id differs from JobHelper's current job. A job that throws
        // during the lookup is left out.
        JobHelper jobhelper = JobHelper.getInstance();
        ArrayList<JSONObject> tempArr = new ArrayList<>();
        for (int i = 0; i < jArr.length(); i++) {
            try {
                String jobId = jobhelper.currentJobDetail.getString("Job_Id");
                JSONObject job = jArr.getJSONObject(i);
                if (!job.getString("Job_Id").matches(jobId)) {
                    tempArr.add(job);
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
        return new JSONArray(tempArr);
    }


    /**
     * actualJFinalJobResult keeps the full grouping. With job_visibility "1", jFinalJobResult is
     * cut to its first group, so only that job or group is listed, while the Start handlers still
     * count the full copy.
     */
    void checkJobVisiblityStatus() {
        try {
            JSONObject jobResult = new JSONObject();
            actualJFinalJobResult = jFinalJobResult;
            if (loginPreferences.getString("job_visibility", "0").matches("1") && jFinalJobResult.length() > 0) {
                JSONObject jobGroup = jFinalJobResult.getJSONObject("0");
                jFinalJobResult = new JSONObject();
                jFinalJobResult.put("0", jobGroup);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    // Reloads today's job list once the screen has been left untouched for more than ten seconds.
    public void onRefresh() {

        final Handler handler = new Handler();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread and is skipped while offline or while a Request
                // dialog is visible. A tick at count 0 only sets count to 1, so the earliest check
                // comes one period later.
                if (checkNetWork() && !Request.isDialogVisible) {
                    if (count > 0) {
                        handler.post(new Runnable() {
                            public void run() {
                                try {
                                    // On the main thread, once more than 10000 ms have passed
                                    // without a touch: the list switches back to today if needed,
                                    // a request is sent unless one is running, and the timer
                                    // stops. The next jobListResponse starts a new timer when
                                    // isAblyEnabled is off.
                                    long end = System.currentTimeMillis();
                                    long difference = end - touchScreenTimeInMillis;
                                    Log.v("Difference", String.valueOf(difference));
                                    if (difference > 10000) {
                                        if (!isTodayJob) {
                                            jobDate = todayAsString2;
                                            // setChecked on r_today also fires the rg_date
                                            // listener, which runs its own today branch.
                                            r_today.setChecked(true);
                                            isTodayJob = true;
                                            isOldJobs = false;
                                            oldJobsValue = "0";
                                            if (depotEnabled.matches("1") && !isJobList && !isSmall) {
                                                if (!isSmall) {

                                                    btnPickupFrom.setVisibility(View.VISIBLE);
                                                    btnDeliveryTo.setVisibility(View.VISIBLE);
                                                } else
                                                    isPickUpAndDelivered = true;
                                            }
                                        }
                                        if (!isRunning) {
                                            jobListRequest();
                                        }
                                        if (timer != null)
                                            timer.cancel();

                                        timer = null;
                                    }
                                } catch (Exception e) {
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

    /**
     * Handles a job-list reply given as JSON text, whether from the server or from
     * generateResponseResult. isShowProgress true on a day other than today returns early.
     * isFirstCallTodayJob is passed to orderingResult as shouldDownloadFile.
     */
    public void jobListResponse(String result, boolean isShowProgress, boolean isFirstCallTodayJob) {
        try {
            JSONObject response = new JSONObject(result);

            // Restarts the idle timer when none is running and isAblyEnabled is off, with count 0
            // so its first tick is skipped.
            if (timer == null) {
                count = 0;
                if (!isAblyEnabled) {
                    onRefresh();
                }
            }

            if (jobDetailAlertDialog != null) {
                jobDetailAlertDialog.cancel();
                jobDetailAlertDialog = null;
            }
            // Clearing isRunning lets onResume and the timer send new requests.
            isRunning = false;

            // With isAblyEnabled, a reply on today's list marks today as fetched, so later
            // jobListRequest calls on the same day render the cache.
            if (isTodayJob && isAblyEnabled) {
                jobDetailEditor.putBoolean("isApiFirstCall", true).apply();
                jobDetailEditor.putString("todayDate",MyHelper.getDate()).apply();
            }

            if (!isTodayJob && isShowProgress)
                return;

            if (response.getString("Result").matches("Success")) {
                LocationService.isAlertDone = false;
                renderingJobs(response);
                // The working list saves what renderingJobs produced; orderingResult then saves
                // its filtered version over jsonJobDetails.
                if (!isJobList) {
                    jobDetailEditor.putString("groupJobDetails", "" + groupJobDetailObject).apply();
                    jobDetailEditor.putString("groupJobTimerDetail", "" + groupJobTimeDetailObject).apply();
                    jobDetailEditor.putString("jsonJobDetails", "" + jsonJobDetails).apply();
                    jobDetailEditor.putBoolean("isDialogShow", false).apply();
                }

                orderingResult(jsonJobDetails, isFirstCallTodayJob);
                SharedPreferences serverHistoryPrefs = getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE);

                if (truckMode.matches("PickupDelivery")) {
                    boolean isToday = (isTodayJob || isOldJobs);
                    // Adapters left from an earlier reply get the new arrays and a refresh. After
                    // setUpPickAndDeliveryJobs the fields are null, so new adapters are built.
                    if (jobListPickupAdapter == null) {
                        jobListPickupAdapter = new JobListPickupDeliveryAdapter(JobListTest.this, pickupJobArray, "pickup", isToday, isJobList, isSmall);
                        lvPickupJob.setAdapter(jobListPickupAdapter);
                    } else {
                        jobListPickupAdapter.jobListArray = pickupJobArray;
                        jobListPickupAdapter.notifyDataSetChanged();
                    }

                    if (jobListDeliveryAdapter == null) {
                        jobListDeliveryAdapter = new JobListPickupDeliveryAdapter(JobListTest.this, deliveryJobArray, "delivery", isToday, isJobList, isSmall);
                        lvDeliveryJob.setAdapter(jobListDeliveryAdapter);
                    } else {
                        jobListDeliveryAdapter.jobListArray = deliveryJobArray;
                        jobListDeliveryAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Group stops are pruned and job_visibility applied before the adapter reads
                    // jFinalJobResult.
                    renderedGroupJobsData();
                    checkJobVisiblityStatus();

                    if (joblistadapter == null) {
                        joblistadapter = new ExpandableListAdapter();
                        joblist.setAdapter(joblistadapter);
                    } else {
                        joblistadapter.notifyDataSetChanged();
                    }
                }

                // The end-shift state only changes the screen when no jobs remain;
                // updateEndShiftView checks that.
                if (!isJobList && serverHistoryPrefs.getString("endShift", "0").matches("1")) {
                    MyHelper.isShiftEnded = true;
                    updateEndShiftView("1");
                } else
                    updateEndShiftView("0");
            } else {
                if (isTodayJob) {
                    // Makes a failed reply start the location service once. Today's first failure,
                    // at 0, starts it and moves to 1. A failure on another day sets 2, and the
                    // next failure on today resets to 0 and starts it again.
                    if (joblistApiCallCount == 2) {
                        joblistApiCallCount = 0;
                    }
                    jobDetailEditor.putBoolean("isJobAvailable", false).apply();
                } else {
                    joblistApiCallCount = 2;
                    jobDetailEditor.putBoolean("isJobAvailable", true).apply();
                }

                // All lists and cached job preferences are emptied, so the screen and later cache
                // reads show no jobs.
                jFinalJobResult = new JSONObject();
                jsonJobDetails = new JSONArray();
                pickupJobArray = new JSONArray();
                deliveryJobArray = new JSONArray();
                jobDetailEditor.putString("groupJobDetails", "{}").apply();
                jobDetailEditor.putString("jsonJobDetails", "[]").apply();
                jobDetailEditor.putBoolean("isJobAvailable", false).apply();
                if (joblistApiCallCount == 0) {
                    startLocationService();
                    joblistApiCallCount = 1;
                }

                if (response.has("msg")) {
                    // The no-job message also clears the stored completed-job ids.
                    if (response.getString("msg").matches(getString(R.string.NO_JOB_AVAILABLE))) {
                        jobDetailEditor.putString("completeJobArray", "[]").apply();
                    }
                    Toast.makeText(JobListTest.this, "" + response.getString("msg"), Toast.LENGTH_SHORT).show();
                }

                if (truckMode.matches("PickupDelivery")) {
                    setUpPickAndDeliveryJobs();
                } else {
                    if (joblistadapter == null) {
                        joblistadapter = new ExpandableListAdapter();
                        joblist.setAdapter(joblistadapter);
                    } else {
                        joblistadapter.notifyDataSetChanged();
                    }
                }
            }

            // The return-to-base view applies only to the working list with the setting on.
            if (!isJobList && loginPreferences.getString("return_to_base_enabled", "0").matches("1")) {
                showReturnToBaseView();
            }

            // Swap requests in the reply are handled only when job swap is enabled.
            if (response.has("swapJobRequests") && loginPreferences.getString("job_swap_enabled", "0").matches("1")) {
                manageSwapJobRequest(response, false);
            }

            if (!isJobList && isTodayJob) {
                if (loginPreferences.getString("ble_unloader", "0").matches("1") &&
                        request.vehicleData.getTruckBleUnloader().matches("1") &&
                        request.vehicleData.getBleAutoLoad().matches("1")) {

                    // With the BLE unloader setting and the truck's unloader and auto-load flags
                    // all "1", exactly one group left on today's list goes to
                    // fetchAndMangeJobAutoTransaction, which may start it at once.
                    if (jFinalJobResult.length() == 1) {
                        MyHelper.isNewJobAssigned = false;
                        fetchAndMangeJobAutoTransaction();
                    }
                }
            }
            // The empty view follows jsonJobDetails last; a null or empty list shows it.
            emptyView.setVisibility(jsonJobDetails != null && jsonJobDetails.length() > 0 ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Only with isAblyEnabled: the idle timer is replaced and the last-touch time set to now, so
     * the ten-second idle window starts from the toggle.
     */
    private void callOnRefresh() {
        if (isAblyEnabled) {
            if (timer != null) {
                timer.cancel();
            }
            timer = null;
            touchScreenTimeInMillis = System.currentTimeMillis();
            onRefresh();
        }
    }

    /**
     * Counts a button press as a touch, since buttons consume their own touches before
     * onTouchEvent sees them.
     */
    public void onClickView(View view) {
        touchScreenTimeInMillis = System.currentTimeMillis();
    }

    /**
     * Builds a reply shaped like the server's from the cached preferences, so jobListResponse can
     * render it without a request. An empty cached list gives Result "Failed" with msg "No Job
     * Available". jobListResponse shows that msg as a toast and compares it with the
     * NO_JOB_AVAILABLE string.
     */
    private JSONObject generateResponseResult() {
        JSONObject response = new JSONObject();
        try {
            JSONObject groupDetail = new JSONObject(jobDetailPreference.getString("groupJobDetails", "{}"));
            JSONArray jobDetails = new JSONArray(jobDetailPreference.getString("jsonJobDetails", "[]"));
            JSONObject groupJobTimerDetail = new JSONObject(jobDetailPreference.getString("groupJobTimerDetail", "{}"));
            if (jobDetails.length() > 0) {
                response.put("Result", "Success");
                response.put("Job_Details", jobDetails);
                response.put("Group_Details", groupDetail);
                response.put("Group_job_timeDetails", groupJobTimerDetail);
                response.put("Detail", "");
                response.put("Error", "");
            } else {
                response.put("Result", "Failed");
                response.put("Job_Details", "");
                response.put("Group_Details", new JSONArray());
                response.put("Group_job_timeDetails", new JSONObject());
                response.put("Detail", "");
                response.put("Error", "");
                response.put("msg", "No Job Available");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return response;
    }

    /**
     * Saves the given job as the current single job and opens DoJob in place of this activity.
     * JobHelper.instance is cleared first. The third argument tells the manager whether other jobs
     * remain, judged by more than one group in jFinalJobResult.
     */
    public void startReturnToBaseTransaction(JSONObject toBaseJob) {
        try {
            JobHelper.instance = null;
            JobDetailDataManager jobDetailDataManager = new JobDetailDataManager(instance);
            jobDetailDataManager.saveJobToSharedPrefs(toBaseJob, true, jFinalJobResult.length() > 1, false);
            Intent intent = new Intent(JobListTest.this, DoJob.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isGroupJob", false);
            MyHelper.isConfirmationChecked = false;
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * With jobs listed, hides the end-shift, empty and return-to-base views and shows both
     * PickupDelivery lists. With none, enable "1" shows end-shift and hides return-to-base. Any
     * other value shows the empty view and, on the working list with return-to-base on, the
     * return-to-base view. MyHelper.isShiftEnded follows enable only when no jobs are listed.
     */
    public void updateEndShiftView(String enable) {
        try {
            if (jsonJobDetails != null && jsonJobDetails.length() != 0) {
                llEndShift.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                rlReturnToBase.setVisibility(View.GONE);

                if (!isJobList &&
                        (truckMode.matches("PickupDelivery")) &&
                        (lvPickupJob != null) &&
                        (lvDeliveryJob != null)) {
                    lvPickupJob.setVisibility(View.VISIBLE);
                    lvDeliveryJob.setVisibility(View.VISIBLE);
                }
            } else {
                String returnToBase = "0";
                if (loginPreferences != null &&
                        loginPreferences.contains("return_to_base_enabled") &&
                        loginPreferences.getString("return_to_base_enabled", "0").matches("1")) {
                    returnToBase = loginPreferences.getString("return_to_base_enabled", "0");
                }

                if (enable.matches("1")) {
                    llEndShift.setVisibility(View.VISIBLE);
                    MyHelper.isShiftEnded = true;
                    emptyView.setVisibility(View.GONE);

                    if (returnToBase.matches("1")) {
                        rlReturnToBase.setVisibility(View.GONE);
                    }
                } else {
                    MyHelper.isShiftEnded = false;
                    llEndShift.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                    if (!isJobList && returnToBase.matches("1")) {
                        rlReturnToBase.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * "" asks whether more than one entry exists, and "0" whether at least one exists. Any other
     * value returns true as soon as a job's idJobCustomer is not found in jobIds. This is a
     * substring test, so id "12" counts as found in "112,5".
     */
    public boolean checkAvailableJobs(String jobIds) {
        try {
            if (jobIds.matches("")) {
                return (jFinalJobResult != null) && (jFinalJobResult.length() > 1);
            } else if (jobIds.matches("0")) {
                return (jFinalJobResult != null) && (jFinalJobResult.length() > 0);
            } else {
                for (int i = 0; i < jsonJobDetails.length(); i++) {
                    if (!jobIds.contains(jsonJobDetails.getJSONObject(i).getString("idJobCustomer"))) {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return false;
    }

    /**
     * True only when return-to-base is on, no group remains in jFinalJobResult,
     * MyHelper.fragmentLocation is not already "ReturnToBase" and the shift has not ended.
     */
    public boolean isReturnToBaseEnabled() {
        SharedPreferences loginPreference = getSharedPreferences("logindata", Context.MODE_PRIVATE);
        SharedPreferences serverHistoryPrefs = getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE);
        return loginPreference.getString("return_to_base_enabled", "0").matches("1") &&
                !checkAvailableJobs("0") &&
                !MyHelper.fragmentLocation.matches("ReturnToBase") &&
                serverHistoryPrefs.getString("endShift", "0").matches("0");
    }

    public void showReturnToBaseView() {
        SharedPreferences serverHistoryPrefs = getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE);

        if (isReturnToBaseEnabled()) {
            if (isTodayJob) {
                if (loginPreferences.contains("toBaseModule") && !loginPreferences.getBoolean("toBaseModule", false)) {
                    toDoJobAutoReplacement("2");
                }
                rlReturnToBase.setVisibility(isJobList ? View.GONE : View.VISIBLE);
            } else {
                rlReturnToBase.setVisibility(View.GONE);
            }
        } else {
            if (MyHelper.checkShadowJobAssigned(jsonJobDetails) && !serverHistoryPrefs.getString("endShift", "0").matches("1")) {
                if (loginPreferences.contains("toBaseModule") && !loginPreferences.getBoolean("toBaseModule", false)) {
                    toDoJobAutoReplacement("2");
                }
                rlReturnToBase.setVisibility(isJobList ? View.GONE : View.VISIBLE);
            } else {
                editorLogin.putBoolean("toBaseModule", false).apply();
                rlReturnToBase.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads jFinalJobResult on every bind: group position n is key "n" and child position m is key
     * "m". Ungrouped jobs get an empty, pre-expanded header and one row. Job groups get a header,
     * one row per job (or two stop rows per job in the job-list view while in progress) and a
     * footer.
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter {
        RelativeLayout groupIndicatorlayout;
        /**
         * getGroupView, getChildView and getChildrenCount set objGroupJob, objGroupAddress and
         * isCompleted, and later calls reuse them, so they describe the group bound most recently.
         */
        JSONObject objGroupJob;
        JSONArray objGroupAddress;
        boolean isCompleted = true;
        /**
         * Expanded state of the item text (index 0) and the notes text (index 1). It is shared by
         * all rows and reset on each setupChildView.
         */
        boolean isItemClicked[] = new boolean[2];

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jFinalJobResult.getJSONObject(groupPosition + "").getJSONObject(childPosition + "");
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * Picks the row layout for a child: the plain job row for ungrouped jobs, a footer at the
         * last position, a job row inside a group, or a stop row in the job-list view of an
         * unfinished group. convertView is not recycled; a new view is inflated instead.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            final LayoutInflater inflater = (LayoutInflater) getSystemService
                    (Activity.LAYOUT_INFLATER_SERVICE);

            int childCount = 0;
            JSONObject objGroupJobTemp = new JSONObject();
            int groupId = 0;
            try {
                objGroupJobTemp = jFinalJobResult.getJSONObject(groupPosition + "");
                groupId = Integer.parseInt(objGroupJobTemp.getJSONObject("0").getString("jobGroup"));
                childCount = objGroupJobTemp.length();
                // In the job-list view, a group with any unfinished child shows its stop list
                // instead of its jobs, so childCount becomes the number of stops.
                if (isJobList) {
                    isCompleted = true;
                    for (int ii = 0; ii < childCount; ii++) {
                        try {
                            if (!objGroupJobTemp.getJSONObject(ii + "").has("isJobCompleted")) {
                                isCompleted = false;
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (isCompleted || String.valueOf(groupId).matches("0") || groupJobDetailObject == null) {
                    } else {
                        if (groupJobDetailObject.has(String.valueOf(groupId))) {
                            objGroupAddress = groupJobDetailObject.getJSONArray(String.valueOf(groupId));
                        }
                        objGroupJob = objGroupJobTemp;
                        childCount = objGroupAddress.length();
                    }
                }
            } catch (NumberFormatException | JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            // Ungrouped jobs use the plain row layout, which carries its own Start button.
            if (groupId == 0) {
                convertView = inflater.inflate(R.layout.row_job, null);
                setupChildView(convertView, groupId, groupPosition, childPosition);
            } else {
                // When the last job has invoice_group_job "1", the count drops by one so the
                // footer takes its place. For example, three children with an invoicing last child
                // give getChildrenCount 3, and position 2 becomes the footer.
                if (childCount - 1 == childPosition) {
                    try {
                        JSONObject jsonObject = objGroupJobTemp.getJSONObject(childPosition + "");
                        if (jsonObject.has("invoice_group_job")) {
                            if (jsonObject.getString("invoice_group_job").matches("1")) {
                                childCount -= 1;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                }
                // A position equal to the count is the footer; its border follows the held state.
                if (childCount == childPosition) {
                    convertView = inflater.inflate(R.layout.row_job_group_bottom, null);
                    LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll_border);
                    if (heldJobFlag) {
                        ll.setBackground(getResources().getDrawable(R.drawable.group_job_container_bottom_border_held));
                    } else {
                        ll.setBackground(getResources().getDrawable(R.drawable.group_job_container_bottom_border));
                    }

                } else if (!isJobList) {
                    convertView = inflater.inflate(R.layout.row_job_group, null);
                    LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.job_group_container);
                    if (heldJobFlag) {
                        ll.setBackgroundResource(R.drawable.group_hold_job_container_border);
                    } else {
                        ll.setBackgroundResource(R.drawable.group_job_container_border);
                    }
                    setupChildView(convertView, groupId, groupPosition, childPosition);
                } else if (isJobList && isCompleted) {
                    convertView = inflater.inflate(R.layout.row_job_group, null);
                    LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.job_group_container);
                    if (heldJobFlag) {
                        ll.setBackgroundResource(R.drawable.group_hold_job_container_border);
                    } else {
                        ll.setBackgroundResource(R.drawable.group_job_container_border);
                    }
                    setupChildView(convertView, groupId, groupPosition, childPosition);

                } else {
                    // The remaining case is the job-list view of an unfinished group, where
                    // position m shows stop m from objGroupAddress.
                    if (inflater != null) {
                        convertView = inflater.inflate(R.layout.row_road_map, null);
                    }
                    JSONObject objJobDetail = new JSONObject();
                    try {
                        objJobDetail = objGroupAddress.getJSONObject(childPosition);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.bg_row_road_map);
                    if (heldJobFlag) {
                        ll.setBackgroundResource(R.drawable.group_hold_job_container_border);
                    } else {
                        ll.setBackgroundResource(R.drawable.group_job_container_border);
                    }
                    setUpGroupChildView(convertView, objJobDetail);
                }


            }
            return convertView;
        }

        /**
         * Binds one stop row. A stop with address_status "1" gets the same background on either
         * side; other stops differ by supplier or customer. The expand button swaps in the full
         * job detail, found by id in objGroupJob.
         */
        private void setUpGroupChildView(View convertView, JSONObject objJobDetail) {
            LinearLayout ll_job_detail = (LinearLayout) convertView.findViewById(R.id.ll_job_detail);
            LinearLayout bg_row_road_map = (LinearLayout) convertView.findViewById(R.id.bg_row_road_map);
            TextView company_name = (TextView) convertView.findViewById(R.id.company_name);
            TextView txt_job_id = (TextView) convertView.findViewById(R.id.txt_job_id);
            TextView company_address = (TextView) convertView.findViewById(R.id.company_address);
            TextView item_name = (TextView) convertView.findViewById(R.id.item_name);
            ImageView iv_expand = (ImageView) convertView.findViewById(R.id.iv_expand);
            ExpandableHeightListView ehlv_job_detail = (ExpandableHeightListView) convertView.findViewById(R.id.ehlv_job_detail);

            iv_expand.setBackground(getResources().getDrawable(R.drawable.btn_expand));

            try {
                if (objJobDetail.getString("address_type").equals("supplier")) {
                    if (objJobDetail.getString("address_status").equals("1")) {
                        bg_row_road_map.setBackgroundColor(Color.parseColor("#80c080"));
                    } else {
                        bg_row_road_map.setBackgroundColor(Color.parseColor("#f7f7f7"));
                    }
                    company_name.setText(objJobDetail.getString("supplierCompany"));
                } else {
                    if (objJobDetail.getString("address_status").equals("1")) {
                        bg_row_road_map.setBackgroundColor(Color.parseColor("#80c080"));
                    } else {
                        bg_row_road_map.setBackgroundColor(Color.parseColor("#d9edf7"));
                    }
                    company_name.setText(objJobDetail.getString("customerCompany"));

                }
                txt_job_id.setText("Job ID : " + objJobDetail.getString("idJobCustomer"));
                company_address.setText(objJobDetail.getString("address"));
                item_name.setText(objJobDetail.getString("job_items"));
                iv_expand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The current state is read from the background itself: the same
                            // constant state as btn_expand means collapsed.
                            if (iv_expand.getBackground().getConstantState() == getResources().getDrawable(R.drawable.btn_expand).getConstantState()) {
                                iv_expand.setBackground(getResources().getDrawable(R.drawable.btn_minimize));
                                JSONObject currentJob = getCurrentJobDetail(objJobDetail.getString("idJobCustomer"));
                                JobListDetailAdapter adapter = new JobListDetailAdapter(JobListTest.this, initializeExpandedJob(currentJob));
                                ehlv_job_detail.setAdapter(adapter);
                                ehlv_job_detail.setExpanded(true);
                                ehlv_job_detail.setVisibility(View.VISIBLE);
                                ll_job_detail.setVisibility(View.GONE);
                            } else {
                                iv_expand.setBackground(getResources().getDrawable(R.drawable.btn_expand));
                                ehlv_job_detail.setVisibility(View.GONE);
                                ll_job_detail.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }

        /**
         * Searches objGroupJob. An id not found returns an empty object, for which
         * initializeExpandedJob returns no rows.
         */
        private JSONObject getCurrentJobDetail(String idJobCustomer) {
            JSONObject jobDetail = new JSONObject();
            try {
                for (int i = 0; i < objGroupJob.length(); i++) {
                    if (objGroupJob.getJSONObject(i + "").getString("idJobCustomer").equals(idJobCustomer)) {

                        jobDetail = objGroupJob.getJSONObject(i + "");
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return jobDetail;
        }

        /**
         * Ungrouped groups return 1 when jobGroup is "0", and 0 when it is empty or "null". Job
         * groups return the job count, minus a last child with invoice_group_job "1", doubled in
         * the job-list view while unfinished, plus one footer. For example, 3 unfinished jobs in
         * the job-list view give 3 × 2 + 1 = 7.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            int size = 0;
            JSONObject obj = new JSONObject();
            int groupId = 0;
            try {
                String gid = jFinalJobResult.getJSONObject(groupPosition + "").getJSONObject("0")
                        .getString("jobGroup");
                if (gid.isEmpty() || gid.matches("null")) {
                } else {
                    groupId = Integer.parseInt(gid);
                    obj = jFinalJobResult.getJSONObject(groupPosition + "");
                    size = obj.length();
                }
                if (groupId == 0) {
                } else {
                    // The last child alone decides the invoice adjustment.
                    JSONObject jsonObject = obj.getJSONObject((size - 1) + "");
                    if (jsonObject.has("invoice_group_job")) {
                        if (jsonObject.getString("invoice_group_job").matches("1")) {
                            size -= 1;
                        }
                    }
                    if (isJobList) {
                        isCompleted = true;
                        for (int i = 0; i < size; i++) {
                            try {
                                if (!jFinalJobResult.getJSONObject(groupPosition + "").getJSONObject(i + "").has("isJobCompleted")) {
                                    isCompleted = false;
                                    break;
                                }
                            } catch (JSONException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                            }
                        }
                    }
                    if (isJobList) {
                        if (!isCompleted) {
                            size = size * 2;
                        }
                    }
                    size += 1;
                }
            } catch (JSONException e1) {
                FirebaseCrashlytics.getInstance().recordException(e1);
                e1.printStackTrace();
            }
            return size;
        }

        @Override
        public Object getGroup(int groupPosition) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jFinalJobResult.getJSONObject(groupPosition + "");
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public int getGroupCount() {
            return jFinalJobResult.length();
        }

        /**
         * Ungrouped jobs get a transparent empty header and are expanded from here, so their
         * single row always shows. Job groups get the title strip, held or normal, plus the
         * indicator views.
         */
        @Override
        public View getGroupView(final int i, boolean b, View view, ViewGroup viewGroup) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int jobGroupID = 0;

            try {
                String jobGroupStr = jFinalJobResult.getJSONObject(i + "")
                        .getJSONObject("0").getString("jobGroup");
                if(jobGroupStr.isEmpty()){
                    jobGroupID = 0;
                }else {
                    jobGroupID = Integer.parseInt(jobGroupStr);
                    // Also caches the group's stops and jobs in objGroupAddress and objGroupJob
                    // for the rows that follow.
                    if (groupJobDetailObject.has(jobGroupStr)) {
                        objGroupAddress = groupJobDetailObject.getJSONArray(jobGroupStr);
                    }
                    objGroupJob = jFinalJobResult.getJSONObject(i + "");
                }
            } catch (NumberFormatException | JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }

            View headerView;
            if (jobGroupID == 0) {
                LinearLayout emptyJobDetailContainer = new LinearLayout(JobListTest.this);
                emptyJobDetailContainer.setBackgroundColor(Color.TRANSPARENT);
                headerView = emptyJobDetailContainer;
                joblist.expandGroup(i);
            } else {
                headerView = inflater.inflate(R.layout.group_job, null);
                LinearLayout groupTitleStrip = headerView.findViewById(R.id.group_titlebar);
                groupIndicatorlayout = headerView.findViewById(R.id.group_title);
                if(heldJobFlag){
                    groupTitleStrip.setBackground(getResources().getDrawable(R.drawable.jobgrouptitlebackground_held));
                }else{
                   groupTitleStrip.setBackground(getResources().getDrawable(R.drawable.jobgrouptitlebackground));
                }
                setupGroupIndicatorView(i);
            }
            return headerView;
        }

        /**
         * Adds the title, job counter and Do button to the group header. The counter is
         * getChildrenCount minus the footer, halved in the job-list view while unfinished; for
         * example, 7 gives 6 and then 3. That same call sets isCompleted, which the halving test
         * then reads.
         */
        private void setupGroupIndicatorView(final int gPos) {
            TextView txtGroupTitle = new TextView(JobListTest.this);

            txtGroupJobCount = new TextView(JobListTest.this);

            ImageView groupDoButton = new ImageView(JobListTest.this);

            LayoutParams groupButtonParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            groupButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            groupButtonParam.addRule(RelativeLayout.CENTER_VERTICAL);
            groupButtonParam.setMargins(0, 0, 0, 10);

            LayoutParams groupTitleParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            groupTitleParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            groupTitleParam.addRule(RelativeLayout.CENTER_VERTICAL);
            groupTitleParam.setMargins(20, 20, 10, 20);

            // Sizes and margins are raw pixels, larger in the small layout.
            LayoutParams groupCounterParam = new LayoutParams(33,33);
            groupCounterParam.setMargins(15,0,0,0);
            txtGroupJobCount.setTextSize(11);
            if (isSmall) {

                groupButtonParam.setMargins(0, 20, 0, 0);

                groupTitleParam.setMargins(-2, -2, -2, -2);
                txtGroupTitle.setTextSize(12);

                groupCounterParam = new LayoutParams(100,100);
                groupCounterParam.setMargins(10,0,0,0);
                txtGroupJobCount.setGravity(Gravity.CENTER);
                txtGroupJobCount.setTextSize(10);
            }

            txtGroupTitle.setLayoutParams(groupTitleParam);
            txtGroupTitle.setTypeface(null, Typeface.BOLD);
            txtGroupTitle.setText("Group Job");

            groupCounterParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            groupCounterParam.addRule(RelativeLayout.CENTER_VERTICAL);
            groupCounterParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            txtGroupJobCount.setLayoutParams(groupCounterParam);
            txtGroupJobCount.setTypeface(null, Typeface.BOLD);

            int totalGroupCount = getChildrenCount(gPos) - 1;

            String groupJobCount = String.valueOf(totalGroupCount);

            //If joblist then divide job group count with the value 2
            if(isJobList && !isCompleted){

                int count = totalGroupCount / 2;
                groupJobCount = String.valueOf(count);
            }

            txtGroupJobCount.setText(groupJobCount);
            txtGroupJobCount.setGravity(Gravity.CENTER);

            groupDoButton.setLayoutParams(groupButtonParam);

            if(heldJobFlag) {
                groupDoButton.setBackground(getResources().getDrawable(R.drawable.btndo_hold_selector));
                txtGroupTitle.setTextColor(getResources().getColor(R.color.black));

                txtGroupJobCount.setBackground(getResources().getDrawable(R.drawable.group_job_counter_black));
                txtGroupJobCount.setTextColor(getResources().getColor(R.color.black));
            }else{
                groupDoButton.setBackground(getResources().getDrawable(R.drawable.btndo_selector));
                txtGroupTitle.setTextColor(getResources().getColor(R.color.white));

                txtGroupJobCount.setBackground(getResources().getDrawable(R.drawable.group_job_counter));
                txtGroupJobCount.setTextColor(getResources().getColor(R.color.white));
            }

            groupDoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Do button starts the group at this header's position key.
                    new GroupDoJobAsynsTask(false).execute(gPos + "");
                }
            });

            groupIndicatorlayout.addView(txtGroupTitle);
            groupIndicatorlayout.addView(txtGroupJobCount);
            groupIndicatorlayout.addView(groupDoButton);

            //Group do button is only shown for today's or old jobs
            if(!isTodayJob && !isOldJobs){
                groupDoButton.setVisibility(View.GONE);
            }

            // In the job-list view the button is invisible but keeps its space.
            if(isJobList){
                groupDoButton.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Fills one job row from jFinalJobResult and, for ungrouped rows, wires the Start button.
         * preLoaded and depotAddress are written to the activity fields and read again by the
         * Start-button styling below.
         */
        private void setupChildView(final View convertView, final int groupId, final int groupPosition, final int childPosition) {

            JSONObject jobInfo = null;
            RelativeLayout job_header = (RelativeLayout) convertView.findViewById(R.id.job_header);
            TextView job_number = (TextView) convertView.findViewById(R.id.job_number);
            TextView pickup_address = (TextView) convertView.findViewById(R.id.pickup_address);
            TextView delivery_address = (TextView) convertView.findViewById(R.id.delivery_address);
            TextView job_date = (TextView) convertView.findViewById(R.id.job_date);
            TextView item_description = (TextView) convertView.findViewById(R.id.item_description);
            TextView txtComments = (TextView) convertView.findViewById(R.id.txtComments);
            LinearLayout llComment = (LinearLayout) convertView.findViewById(R.id.llComment);
            TextView customer_id = (TextView) convertView.findViewById(R.id.customer_id);
            TextView txt_pickup_time = (TextView) convertView.findViewById(R.id.txt_pickup_time);
            TextView txt_delivery_time = (TextView) convertView.findViewById(R.id.txt_delivery_time);
            LinearLayout ll_pickup_time = (LinearLayout) convertView.findViewById(R.id.ll_pickup_time);
            LinearLayout ll_delivery_time = (LinearLayout) convertView.findViewById(R.id.ll_delivery_time);
            LinearLayout ll_client_name = (LinearLayout) convertView.findViewById(R.id.ll_client_name);
            final ImageView btnExpand = (ImageView) convertView.findViewById(R.id.iv_expand);
            ll_client_name.setVisibility(View.GONE);


            try {
                jobInfo = jFinalJobResult.getJSONObject("" + groupPosition).getJSONObject("" + childPosition);

                // The pickup and delivery time rows hide when the key is missing or its value is
                // empty.
                if (!jobInfo.has("timePickup")) ll_pickup_time.setVisibility(View.GONE);
                else if (!jobInfo.getString("timePickup").matches(""))
                    txt_pickup_time.setText(jobInfo.getString("timePickup"));
                else ll_pickup_time.setVisibility(View.GONE);


                if (!jobInfo.has("timeDelivery")) ll_delivery_time.setVisibility(View.GONE);
                else if (!jobInfo.getString("timeDelivery").matches(""))
                    txt_delivery_time.setText(jobInfo.getString("timeDelivery"));
                else ll_delivery_time.setVisibility(View.GONE);


                depotAddress = jobInfo.getString("depot_address");
                preLoaded = Integer.parseInt(jobInfo.getString("pre_loaded"));
                String courierShadow = MyHelper.checkStringIsNull(jobInfo, "courierShadow", "0");


                // Header colour priority: completed, then held, then courier shadow, then
                // pre-loaded, then depot, then default.
                if (jobInfo.has("isJobCompleted")) {
                    job_header.setBackgroundResource(isSmall ? R.drawable.shape_oval_green_small : R.drawable.shape_oval_green);
                } else {
                    if (heldJobFlag) {
                        job_header.setBackgroundResource(R.drawable.jobtitlebackground_held);
                    } else {
                        if (courierShadow.matches("1"))
                            job_header.setBackgroundResource(isSmall ? R.drawable.shape_oval_couriershadow_small : R.drawable.shape_oval_couriershadow);
                        else if (preLoaded == 1)
                            job_header.setBackgroundResource(isSmall ? R.drawable.shape_oval_orange_small : R.drawable.shape_oval_orange);
                        else if (!depotAddress.matches(""))
                            job_header.setBackgroundResource(isSmall ? R.drawable.jobtitlebackground_courier_small : R.drawable.jobtitlebackground_courier);
                        else
                            job_header.setBackgroundResource(isSmall ? R.drawable.job_header_background_small : R.drawable.jobtitlebackground);
                    }
                }


                // A project_id above 0 shows the project reference instead of the job number.
                if (Integer.parseInt(jobInfo.getString("project_id")) > 0) {
                    if (jobInfo.getString("project_reference") != null) {
                        job_number.setText("Project Ref: " + jobInfo.getString("project_reference"));
                    }
                } else {
                    job_number.setText("Job Ref: " + jobInfo.getString("job_Number"));
                }

                // fromHtml turns the "<br>" into a line break between company and address.
                pickup_address.setText(Html.fromHtml(jobInfo.getString("supplierCompany") + "<br>" + jobInfo.getString("Supplier_Address")));
                delivery_address.setText(Html.fromHtml(jobInfo.getString("customerCompany") + "<br>" + jobInfo.getString("Customer_Address")));

                // Job items are shown before pickup when present, otherwise the item description
                String description;
                if (jobInfo.getString("status_pickup").matches("0") && !jobInfo.getString("job_items").matches(""))
                    description = jobInfo.getString("job_items");
                else
                    description = jobInfo
                            .getString("Item_Description");

                // Both expand flags are reset on each bind.
                isItemClicked[0] = false;
                isItemClicked[1] = false;
                // Item Description text
                manageTextOnTextView(description, item_description, 0, ",");

                // User notes text
                String comments = jobInfo.getString("Job_Notes");
                if (!comments.matches("")) {
                    llComment.setVisibility(View.VISIBLE);
                    manageTextOnTextView(comments, txtComments, 1, "\r\n");
                    Linkify.addLinks(txtComments, Linkify.PHONE_NUMBERS);
                } else {
                    llComment.setVisibility(View.GONE);
                }


                customer_id.setText("Job ID: " + jobInfo.getString("Job_CustomerId"));
                // The job date appears only in the old-jobs view.
                if (isOldJobs) {
                    job_date.setVisibility(View.VISIBLE);
                    if (jobInfo.has("ausTimeJobDate")) {
                        job_date.setText(jobInfo.getString("ausTimeJobDate"));
                    }
                } else {
                    job_date.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            final ExpandableHeightListView ehlvJobDetail = (ExpandableHeightListView) convertView.findViewById(R.id.ehlv_job_detail);
            final LinearLayout ll_job_detail = (LinearLayout) convertView.findViewById(R.id.ll_job_detail);

            final JSONObject finalJobInfo = jobInfo;

            // Every bind starts collapsed, and status_expand in the job object decides what the
            // next tap does.
            ll_job_detail.setVisibility(View.VISIBLE);
            ehlvJobDetail.setVisibility(View.GONE);
            btnExpand.setImageResource(R.drawable.btn_expand);
            btnExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (finalJobInfo.getString("status_expand").matches("0")) {
                            finalJobInfo.put("status_expand", "1");
                            btnExpand.setImageResource(R.drawable.btn_minimize);
                            ArrayList<RowJobListExpandedData> rowJobListExpandedDatas = jobListInstance.initializeExpandedJob(finalJobInfo);
                            JobListDetailAdapter jobListDetailAdapter = new JobListDetailAdapter(JobListTest.this, rowJobListExpandedDatas);
                            ehlvJobDetail.setAdapter(jobListDetailAdapter);
                            ehlvJobDetail.setVisibility(View.VISIBLE);
                            ll_job_detail.setVisibility(View.GONE);
                            ehlvJobDetail.setExpanded(true);
                        } else {
                            finalJobInfo.put("status_expand", "0");
                            ll_job_detail.setVisibility(View.VISIBLE);
                            btnExpand.setImageResource(R.drawable.btn_expand);
                            ehlvJobDetail.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            });

            // Only rows with groupId 0 carry the Start Job button.
            if (groupId == 0) {
                Button btn_do = (Button) convertView.findViewById(R.id.btn_do);
                // Start button style: held, then pre-loaded, then depot job, then default. The
                // held branch keeps the layout's own text.
                if (heldJobFlag) {
                    btn_do.setBackgroundResource(R.drawable.btndo_hold_selector);
                } else if (preLoaded == 1) {
                    btn_do.setBackgroundColor(getResources().getColor(R.color.preLoadedJobColor));
                    btn_do.setText("Start Job");
                    customer_id.setTextColor(getResources().getColor(R.color.white));
                    job_number.setTextColor(getResources().getColor(R.color.white));
                } else if (!depotAddress.matches("")) {
                    btn_do.setBackgroundColor(getResources().getColor(R.color.courierJob));
                    btn_do.setText("Start Job");

                } else {
                    btn_do.setBackgroundResource(R.drawable.selector_btn);
                    btn_do.setText("Start Job");
                }
                String courierShadow = MyHelper.checkStringIsNull(jobInfo, "courierShadow", "0");
                // Hidden for days after today, in the job-list view and for courier shadows.
                if ((!isTodayJob && !isOldJobs) || isJobList || courierShadow.matches("1")) {
                    btn_do.setVisibility(View.GONE);
                }

                btn_do.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {


                            final JSONObject tempJob = jFinalJobResult.getJSONObject("" + groupPosition).getJSONObject("" + childPosition);
                            boolean isPreLoaded = false;

                            // Pre-load rules. A pre-loaded job not yet picked up and dated after
                            // MyHelper.getDate() may start only if every listed job is pre-loaded
                            // and not picked up; a job dated tomorrow with any normal job listed
                            // shows ERR_PRELOAD. A normal job is blocked while another pre-loaded
                            // job is already picked up.
                            if (tempJob.getString("pre_loaded").matches("1") && tempJob.getString("status_pickup").matches("0"))
                                isPreLoaded = true;
                            boolean doJobFlag = false;
                            if (isPreLoaded) {

                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                try {
                                    Date jobDate = sdf.parse(tempJob.getString("Job_Date"));
                                    Date currentDate = sdf.parse(MyHelper.getDate());
                                    if (jobDate.compareTo(currentDate) > 0) {

                                        for (int i = 0; i < jsonJobDetails.length(); i++) {

                                            if (jsonJobDetails.getJSONObject(i).getString("pre_loaded").matches("0") ||
                                                    jsonJobDetails.getJSONObject(i).getString("status_pickup").matches("1")) {
                                                doJobFlag = true;
                                                Toast.makeText(JobListTest.this, R.string.ERR_PRELOAD, Toast.LENGTH_LONG).show();
                                                break;
                                            }
                                        }
                                    }
                                } catch (ParseException e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    e.printStackTrace();
                                }

                            } else if (tempJob.getString("pre_loaded").matches("0")) {
                                for (int i = 0; i < jsonJobDetails.length(); i++) {

                                    if (!tempJob.getString("Job_CustomerId").matches(jsonJobDetails.getJSONObject(i).getString("Job_CustomerId"))) {
                                        if (jsonJobDetails.getJSONObject(i).getString("pre_loaded").matches("1") &&
                                                jsonJobDetails.getJSONObject(i).getString("status_pickup").matches("1")) {
                                            doJobFlag = true;
                                            Toast.makeText(JobListTest.this, R.string.ERR_PRELOAD_START, Toast.LENGTH_LONG).show();
                                            break;
                                        }
                                    }

                                }
                            }


                            if (!doJobFlag) {
                                // JobHelper.instance is cleared, the job is saved as current, and
                                // DoJob opens in place of this activity. More than one group in
                                // actualJFinalJobResult tells the manager that other jobs remain.
                                JobHelper.instance = null;
                                JobDetailDataManager jobDataManager = new JobDetailDataManager(jobListInstance);
                                jobDataManager.saveJobToSharedPrefs(tempJob, false, actualJFinalJobResult
                                        .length() > 1, false);

                                Intent intent = new Intent(JobListTest.this, DoJob.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("isGroupJob", false);
                                MyHelper.isConfirmationChecked = false;
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                finish();
                            }


                        } catch (JSONException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        // index: 0 for item description, 1 for user notes
        private void manageTextOnTextView(final String text, final TextView textView, final int index, final String token) {
            // Every comma becomes a line break, and more than three comma parts add the more
            // arrow; "a,b,c,d" shows four lines with the arrow. A tap toggles between three lines
            // and all lines, tracked in isItemClicked[index].
            final String[] arrayDesc = text.split(",");
            if (arrayDesc.length > 3) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more_down, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            textView.setText(Html.fromHtml(text.replace(",", "<br>")));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isItemClicked[index]) {
                        if (arrayDesc.length > 3) {
                            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more_down, 0);
                        }
                        textView.setMaxLines(3);
                        isItemClicked[index] = false;
                    } else {
                        if (arrayDesc.length > 3) {
                            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more_up, 0);
                        }
                        textView.setMaxLines(Integer.MAX_VALUE);
                        isItemClicked[index] = true;
                    }
                }
            });
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }


        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Ids are positions, which change whenever jFinalJobResult is rebuilt.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }



    /**
     * Starts a group job in the background.
     */
    private class GroupDoJobAsynsTask extends AsyncTask<String, Void, String> {
        /**
         * Progress dialog shown while the task runs. status true means the group was blocked by
         * the pre-load rule. isReturnToBase copies stored return-to-base times onto the job.
         */
        ProgressDialog dialog;
        boolean status = false, isReturnToBase;

        public GroupDoJobAsynsTask(boolean isReturnToBase) {
            this.isReturnToBase = isReturnToBase;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                android.os.Process.setThreadPriority(9);
                // params[0] is the group's position key in jFinalJobResult.
                JSONObject jJobData = jFinalJobResult.getJSONObject("" + params[0]);
                // Same rule as for single jobs: a group whose first job is not pre-loaded is
                // blocked while another pre-loaded job is already picked up.
                if (jJobData.getJSONObject("0").getString("pre_loaded").matches("0")) {
                    for (int i = 0; i < jsonJobDetails.length(); i++) {
                        if (!jJobData.getJSONObject("0").getString("Job_CustomerId").matches(jsonJobDetails.getJSONObject(i).getString("Job_CustomerId"))) {
                            if (jsonJobDetails.getJSONObject(i).getString("pre_loaded").matches("1")) {
                                if (jsonJobDetails.getJSONObject(i).getString("status_pickup").matches("1")) {
                                    status = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (!status) {
                    // Depot details are added to the group, then it passes through
                    // removeShadowJob; an empty result gives a toast instead of a start.
                    JSONObject objDepotJobData = setDepotValuesForGroup(jJobData);//AddDepotDeatils For Job Group
                    JSONObject objJobData = removeShadowJob(objDepotJobData);
                    if (objJobData.length() > 0) {
                        String groupId = (objJobData.getJSONObject("0").getString("jobGroup"));
                        JSONArray groupJobsAddress = new JSONArray(groupJobDetailObject.getString(groupId));
                        ArrayList<JSONObject> objGroupJobList = new ArrayList<JSONObject>();
                        for (int ii = 0; ii < groupJobsAddress.length(); ii++) {
                            // The held view keeps stops whose status_held is not "0", and the
                            // normal view drops stops marked "1". For example, stops with
                            // status_held "0" and "1" keep the first normally and the second when
                            // held.
                            if (heldJobFlag) {
                                if (!MyHelper.checkStringIsNull(groupJobsAddress.getJSONObject(ii), "status_held", "0").matches("0")) {
                                    objGroupJobList.add(groupJobsAddress.getJSONObject(ii));
                                }
                            } else {
                                if (!MyHelper.checkStringIsNull(groupJobsAddress.getJSONObject(ii), "status_held", "0").matches("1")) {
                                    objGroupJobList.add(groupJobsAddress.getJSONObject(ii));
                                }
                            }
                        }
                        groupJobsAddress = new JSONArray(objGroupJobList);

                        //Need to remove shadow Job from objGroupAddress
                        JSONArray objGroupAddress = removeShadowJobArray(groupJobsAddress);
                        JobHelper.instance = null;
                        JobHelper jobHelper = JobHelper.getInstance();

                        // objGroupJobsAddress stores the list after removeShadowJobArray, and
                        // objGroupJobsAddressRoadMap the list before it.
                        jobEditor.putString("objGroupJobsAddress", objGroupAddress + "").apply();
                        jobEditor.putString("objGroupJobsAddressRoadMap", groupJobsAddress + "").apply();
                        jobEditor.putBoolean("is1loop", true).apply();
                        HourlyTimerHelper hourlyTimerHelper = new HourlyTimerHelper(jobListInstance);
                        if (isReturnToBase) {
                            // A stored return-to-base start time of 0 means none, so the current
                            // time is used.
                            long returnToBaseStartTime = MyHelper.getReturnToBaseTimes(jobListInstance, "returnToBaseStartTime");
                            if (returnToBaseStartTime != 0) {
                                objJobData.getJSONObject("0").put("startDateTime", hourlyTimerHelper.parseDateTimeToDDMMYY(returnToBaseStartTime));
                                jobEditor.putString("startDateTime", hourlyTimerHelper.parseDateTimeToDDMMYY(returnToBaseStartTime)).apply();
                                jobHelper.startJobDateTime = hourlyTimerHelper.parseDateTimeToDDMMYY(returnToBaseStartTime);
                            } else {
                                objJobData.getJSONObject("0").put("startDateTime", MyHelper.getAusDateTime());
                                jobEditor.putString("startDateTime", MyHelper.getAusDateTime()).apply();
                                jobHelper.startJobDateTime = MyHelper.getAusDateTime();
                            }
                            long onRouteToBaseTime = MyHelper.getReturnToBaseTimes(jobListInstance, "onRouteToBaseTime");
                            if (onRouteToBaseTime != 0) {
                                objJobData.getJSONObject("0").put("onRouteToBaseTime", hourlyTimerHelper.parseDateTimeToDDMMYY(onRouteToBaseTime));
                            }
                            objJobData.getJSONObject("0").put("copyBaseJobTime", true);
                        } else {
                            // This put, like the later puts without their own apply, is written by
                            // the next apply or commit on the same editor.
                            jobEditor.putString("startDateTime", MyHelper.getAusDateTime());
                        }
                        jobEditor.putString("groupJobInfo", "" + objJobData).apply();
                        jobEditor.putString("groupJobInfoRoadMap", "" + objDepotJobData).apply();
                        jobEditor.putString("jobInfo", objJobData.getJSONObject("0") + "");
                        jobEditor.putBoolean("isGroupJob", true);
                        MyHelper.isConfirmationChecked = false;
                        jobEditor.putBoolean("isPreloadStatus", true);
                        jobEditor.putBoolean("isGroupJobinProcess", false);
                        jobEditor.putString("roadMapFlag", "0");
                        jobEditor.putString("onCurLocation", "false");
                        jobEditor.putInt("selected_index", 0);
                        jobEditor.putBoolean("isInSecondFence", false).apply();
                        jobEditor.putBoolean("isInFirstFence", false).apply();
                        JSONObject jsonObject = objJobData.getJSONObject("0");
                        jobEditor.putString("groupId", "" + jsonObject.getString("jobGroup"));

                        // More than one group in the full grouping means another job is still
                        // available after this one.
                        if (actualJFinalJobResult.length() > 1) {
                            jobEditor.putBoolean("isJobAvailable", true);
                            jobHelper.isJobAvailable = true;
                        } else {
                            jobEditor.putBoolean("isJobAvailable", false);
                            jobHelper.isJobAvailable = false;
                        }
                        SharedPreferences jobDetailPref = JobListTest.this.getSharedPreferences("jobDetailData", 0);
                        SharedPreferences.Editor jobDetailEditor = jobDetailPref.edit();
                        jobDetailEditor.putBoolean("isJobAvailable", jobHelper.isJobAvailable).apply();
                        jobDetailEditor.apply();
                        // commit writes synchronously, so DoJob finds every value saved above.
                        jobEditor.commit();


                        if (!jobHelper.isJobAvailable) {
                            if (jobDetailPref.getBoolean("isJobAvailable", false) == true) {
                                jobDetailEditor.remove("isJobAvailable").apply();
                                jobDetailEditor.putBoolean("isJobAvailable", jobHelper.isJobAvailable).apply();
                            }
                        }
                        jobHelper.isGroupJob = true;
                        jobHelper.is1loop = true;
                        jobHelper.objGroupJobsAddress = objGroupAddress;
                        jobHelper.isPreloadStatus = true;
                        if (!isReturnToBase)
                            jobHelper.startJobDateTime = MyHelper.getAusDateTime();
                        jobHelper.roadMapFlag = "0";
                        jobHelper.selectedIndex = 0;
                        jobHelper.isInSecondFence = false;
                        jobHelper.isInFirstFence = false;
                        jobHelper.groupId = jsonObject.getString("jobGroup");
                        // Missing timer details for the group are only logged.
                        try {
                            jobHelper.groupTimerDetail = groupJobTimeDetailObject.getJSONObject(groupId);
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                        Intent intent = new Intent(JobListTest.this, DoJob.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();
                        return null;
                    } else {
                        // doInBackground runs off the main thread, so the toast is posted to the
                        // main looper.
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(BaseActivity.instance, "No Job To start", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(JobListTest.this, "",
                    "Please Wait...");
        }

        @Override
        protected void onPostExecute(String result) {
            // The pre-load refusal is reported here on the main thread, then the progress dialog
            // is closed.
            if (status) {
                Toast.makeText(JobListTest.this, R.string.ERR_PRELOAD_START, Toast.LENGTH_LONG)
                        .show();
            }
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
                this.dialog = null;
            }
        }
    }

}
