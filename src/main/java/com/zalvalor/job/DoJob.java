/*
 * Runs a driver's job as one activity that swaps workflow screens (confirmation, pickup, loading,
 * delivery, proof, docket, completion, return to base) in a single fragment container. Job state
 * is shared through the "jobdata", "jobDetailData", "logindata" and "prefProofImages" preferences,
 * the JobHelper singleton, and the static instance that fragments call back through. Location
 * ticks reach fenceLocation, which picks the current address's fences and lets the fence checks
 * record arrivals and change or refresh the screen. For group jobs, groupJobTransactions walks the
 * supplier and customer rows in objGroupJobsAddress to find the next pending stop. Completion goes
 * through handleTimerFragmentTransaction, which tries the timer, docket and proof screens before
 * setupJobTransaction.
 */
package com.zalvalor.job;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.zalvalor.Classes.ItemWeightCalculationClass;
import com.zalvalor.Classes.ShowPopupClass;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.DepotJobAdapter;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.LocationHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.helper.Speaker;
import com.zalvalor.interfaces.AsynTaskResponse;
import com.zalvalor.interfaces.DocketSubmissionListener;
import com.zalvalor.interfaces.GroupEventListener;
import com.zalvalor.job.ReturnToBaseJobModule.ReturnToBaseAddressFragment;
import com.zalvalor.job.ReturnToBaseJobModule.ReturnToBaseFragment;
import com.zalvalor.model.JobDocketData;
import com.zalvalor.model.PickupItemDetailData;
import com.zalvalor.services.LocationService;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.DocumentModule.PreviewDocumentActivity;
import com.zalvalor.trackn.JobAcceptanceActivity;
import com.zalvalor.trackn.JobListTest;
import com.zalvalor.trackn.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoJob extends BaseActivity implements GroupEventListener, AsynTaskResponse {
    /**
     * Set to the newest DoJob in initializeClases. Fragments and several methods here
     * (instance.replaceFragment, instance.checkPodEnabled) reach the activity through it, so it
     * points at whichever DoJob was created last.
     */
    public static DoJob instance;
    BaseActivity activity;
    public SharedPreferences loginPreferences;
    /**
     * The "jobdata" preferences. Keys read here include jobInfo, groupJobInfo,
     * objGroupJobsAddress, consecutiveDeliveryList, commentToFragment, readyToReplace,
     * resumeFragment, isInBackground, is1loop and the fence flags.
     */
    public SharedPreferences prefJobs;
    public RelativeLayout job_footer_r;
    SharedPreferences jobDetailPreference;
    SharedPreferences prefsProofImages;
    /**
     * The current job as JSON. Several checks reparse it from the "jobInfo" preference before
     * reading it, so the saved copy and this field are kept in step when one of them changes.
     */
    public JSONObject objJob;
    /**
     * One editor is shared by most writes to "jobdata". A put made without apply or commit stays
     * pending in this editor and is written by the next apply or commit on it, even if that call
     * comes from another method.
     */
    public SharedPreferences.Editor editorJobsData;
    public SharedPreferences.Editor jobDetailEditor;
    public SharedPreferences.Editor editorProofImages;
    public SharedPreferences.Editor editorLogin;
    public LinearLayout docketFooterView;
    TextView docketTV;
    public RelativeLayout titleBar;
    public FloatingActionButton fab_HeaderMenu;
    public ImageButton btnComment;
    public Button btnJoDetail;
    public Button btnJobDocs;
    TextView driverName;
    public Button btnReturn;
    public Button btnUnloadJob;
    public Button btnOptions;
    public LinearLayout footer;
    public Button btnJobList;
    public Button btnJobAcceptance;
    public Button docketFloatButton;
    public RelativeLayout rlJobAcceptance;
    RelativeLayout rlBreakDown;
    RelativeLayout rlBreakFuel;
    RelativeLayout rlDTH;
    RelativeLayout rlJobDetail;
    RelativeLayout rlJobDocument;
    RelativeLayout rlJobList;
    public RelativeLayout rlJobSwap;
    RelativeLayout rlLogout;
    RelativeLayout rlPrestartLog;
    RelativeLayout rlReturn;
    RelativeLayout rlViewSettings;
    RelativeLayout rl_inventory;
    RelativeLayout rootLayout;
    /**
     * Holds the tag of the fragment in the container, as read by isInGeoFence and
     * getGroupJobAddresses. It is separate from AppConstants.curFragmentName, which the navigation
     * code sets.
     */
    String curFragmentName = "";

    /**
     * Set through setCurAddressLocation. fenceLocation switches on it: "PickUp", "Delivery" and
     * "ReturnToBase" choose which fences to load, and any other value leaves both fences empty.
     */
    String curAddressLocation = "";
    /**
     * Set to "PickUp" or "Delivery" when isInGeoFence detects arrival at the inner fence of that
     * address.
     */
    String geoAddressLocation = "";
    /**
     * Group job details keyed by position strings "0", "1", …, so lookups loop from 0 to length()
     * - 1 and call getJSONObject(i + "").
     */
    public JSONObject objGroupJob;
    /**
     * Address rows for a group job. Each row has idJobCustomer, address_id, address_type
     * ("supplier" or "customer") and address_status ("0" pending, "1" done). A job normally has
     * one row of each type.
     */
    public JSONArray objGroupJobsAddress;
    public boolean isGroupJob;
    /**
     * Gets the index of each customer row set to status "0" during an unload. JobStatusUpdate
     * compares its size with the number of responses received to know when the last one has
     * arrived.
     */
    ArrayList<String> idleArray = new ArrayList<>();
    /**
     * While false, groupJobTransactions may open the next pickup or delivery screen. It is set
     * true after a screen is opened, and groupJobTransactions clears it at its start, so each call
     * opens at most one screen. The value is saved under "is1loop".
     */
    boolean is1loop;
    String pushNotificationsPref = "";
    String addressLocationId;
    String driverSessionId;
    FragmentTransaction fragmentTransaction;
    DB db;
    MyHelper myHelper;
    String deliverReturnType = "";
    String truckId = "";
    String latitude = "";
    String longitude = "";
    String bearing = "";
    String speed = "";
    /**
     * Controls whether the Return row in the floating menu dialog is shown.
     */
    boolean isReturnTrue = false;
    String truckID;
    /**
     * The fence flags are mirrored into "jobdata". An entry already recorded for an address is
     * then not sent again after the activity is recreated, because manageSharedPrefs reloads them.
     */
    boolean isInSecondFence = false;
    boolean isInFirstFence = false;
    /**
     * Both fence arrays are rebuilt on every fenceLocation call from the current job or the
     * return-to-base fragment.
     */
    JSONArray geoFenceCoordinates;
    JSONArray secondGeofenceCoordinate;
    public Dialog dialog;
    String odometerReading;
    /**
     * Set by dockEvent from the sticky dock broadcast. populateValues reads them when choosing how
     * to resume.
     */
    boolean isDocked;
    boolean isCar;
    boolean isDesk;
    LocationHelper locationHelper;
    public Speaker speaker;
    public LinearLayout weightLayout;
    ItemWeightCalculationClass iwcc;
    JobHelper jobHelper;
    /**
     * Loaded from "completedJobDataArray" in setupJobTransaction. setLocalDeliveryJobStatus
     * appends to it, so it has to be loaded before that method runs.
     */
    JSONArray completedJobDataArray;
    /**
     * Read and cleared by updateGroupSorting. When true for a group job, the statuses of the
     * current consecutive set are reset to "0" before the group is walked again.
     */
    public boolean isPushNotificationCheck = false;
    /**
     * True when the root layout carries the tag "small". It hides the menu bar in
     * setButtonVisibility and is passed to the weight view builder.
     */
    boolean isSmall = false;
    /**
     * Filled by searchConsecutiveAddresses with the job ids to deliver at one customer address.
     * Callers reset it before the search because the search only appends.
     */
    JSONArray consecutiveDeliveryList = new JSONArray();
    /**
     * Lets the "You have reached the location." message play once per arrival. isInGeoFence clears
     * it after speaking, and onPause sets it back to true so the message can play again after the
     * app returns.
     */
    boolean locationVoice = true;
    /**
     * When true, the two-argument and Bundle forms of replaceFragment use the slide animations
     * instead of the fade ones. onRoadMap sets it and nothing here clears it.
     */
    boolean isRoadMapCheck = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initializeControls looks up views by id.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
        // Builds a thread policy that permits everything, so disk and network calls made on the
        // main thread by the helpers are not flagged by StrictMode.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The Firebase Performance trace covers only the setup steps below and is stopped at the
        // end of onCreate.
        Trace dojobTrace = FirebasePerformance.getInstance().newTrace("dojob_trace");
        dojobTrace.start();
        // Phones are locked to portrait, while tablets follow the user's orientation setting.
        if (!isTablet(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        // The order matters. initializeClases creates the preferences, editors, jobHelper and
        // request that every later step reads. initializeControls binds the views that onClicks
        // wires. manageSharedPrefs sets isGroupJob before populateValues, inside
        // jobDetailAndBaseManager, depends on it.
        initializeClases();
        initializeControls();
        onClicks();
        manageSharedPrefs();
        jobDetailAndBaseManager();
        // Hands BaseFragment.baseInstance to the inherited listener field once the screen has been
        // set up.
        doJobActivityListener = BaseFragment.baseInstance;
        dojobTrace.stop();
    }

    /**
     * Chooses the first screen. A launch with isBaseAddress true and a fragmentLocation extra
     * opens a return-to-base screen. Otherwise the job detail button is wired, the dock state is
     * read and populateValues resumes the job. Example: extras isBaseAddress=true and
     * fragmentLocation="1", with "baseData" stored in logindata, open ReturnToBaseAddressFragment
     * with that data in its bundle.
     */
    private void jobDetailAndBaseManager() {
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("isBaseAddress")
                && getIntent().getExtras().getBoolean("isBaseAddress")
                && getIntent().getExtras().containsKey("fragmentLocation")) {
            // "0" or a JobHelper location of "ReturnToBaseFragment" selects the base list screen.
            // String.matches is a full regex match, so "0" matches only the exact text "0".
            if (getIntent().getExtras().getString("fragmentLocation", "").matches("0")
                    || jobHelper.fragmentLocation.matches("ReturnToBaseFragment")) {
                // The extra is cleared on the same Intent object, so later reads of getIntent()
                // see an empty fragmentLocation and neither branch matches again.
                getIntent().putExtra("fragmentLocation", "");
                replaceFragment(new ReturnToBaseFragment(), "ReturnToBaseFragment");
            } else if (getIntent().getExtras().getString("fragmentLocation", "").matches("1")) {
                Bundle bundle = new Bundle();
                getIntent().putExtra("fragmentLocation", "");
                // Without stored baseData nothing is placed in the container on this path.
                if (loginPreferences.contains("baseData")) {
                    bundle.putString("baseData", loginPreferences.getString("baseData", ""));
                    replaceFragment(new ReturnToBaseAddressFragment(), "ReturnToBaseAddressFragment", bundle, false);
                }
            }
        } else {
            jobDetail();
            dockEvent();
            populateValues();
        }
    }

    /**
     * Registering a null receiver for the sticky ACTION_DOCK_EVENT returns the last dock broadcast
     * without registering anything. A null result is treated as undocked, state 0.
     */
    private void dockEvent() {
        Intent ii = this.registerReceiver(null, new IntentFilter(Intent.ACTION_DOCK_EVENT));
        int dockState = -1;
        if (ii == null) {
            dockState = 0;
        } else {
            dockState = ii.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);
        }
        // Any state other than 0 counts as docked, including the -1 used when the extra is absent.
        // Car and the three desk states set their own flags.
        isDocked = dockState != 0;
        isCar = dockState == Intent.EXTRA_DOCK_STATE_CAR;
        isDesk = dockState == Intent.EXTRA_DOCK_STATE_DESK ||
                dockState == Intent.EXTRA_DOCK_STATE_LE_DESK ||
                dockState == Intent.EXTRA_DOCK_STATE_HE_DESK;
    }

    /**
     * Loads the current job (and, for group jobs, the group details) from "jobdata" and resumes
     * the screen. Hourly hire jobs (jobGroup "0" and jobType "4") go to the hourly screens, and
     * all other jobs go to confirmation or the remembered screen. A JSONException skips the screen
     * choice, but the location service is still started below.
     */
    private void populateValues() {
        // Shows the pending acceptance count kept in MyHelper.acceptJobCount.
        txtJobAcceptanceCount.setText(MyHelper.acceptJobCount + "");
        try {
            if (isGroupJob) {
                // groupJobInfo must hold a JSON object here. An empty value throws and lands in
                // the catch below.
                objGroupJob = new JSONObject(prefJobs.getString("groupJobInfo", ""));
                jobHelper.objGroupJob = objGroupJob;
                if (!prefJobs.getString("jobInfo", "").matches("")) {
                    // When "jobInfo" is missing, the default is the text of the current objJob, so
                    // an object that is already loaded is reparsed rather than lost.
                    objJob = new JSONObject(prefJobs.getString("jobInfo", "" + objJob));
                    jobHelper.currentJobDetail = objJob;
                }
            } else {
                objJob = new JSONObject(prefJobs.getString("jobInfo", "" + objJob));
                jobHelper.currentJobDetail = objJob;
            }

            // Hourly hire jobs have no return, docket or weight views. The screen is resumed by
            // name, and an unknown name starts the hourly pickup screen through
            // manageHourlyHireTransaction.
            if (objJob != null && objJob.getString("jobGroup").matches("0") && MyHelper.checkStringIsNull(objJob, "jobType").matches("4")) {
                if (btnReturn != null) btnReturn.setVisibility(View.GONE);
                if (docketFloatButton != null) docketFloatButton.setVisibility(View.GONE);
                if (weightLayout != null) weightLayout.setVisibility(View.GONE);
                if (AppConstants.curFragmentName.matches("JobHourlyHireFragment")) {
                    replaceFragment(new JobHourlyHireFragment(), "JobHourlyHireFragment");
                } else if (AppConstants.curFragmentName.matches("JobHourlyTimerFragment")) {
                    JobHourlyTimerFragment fragment = new JobHourlyTimerFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("jobType", "hourlyHire");
                    instance.replaceFragment(fragment, "JobHourlyTimerFragment", bundle, false);
                } else if (AppConstants.curFragmentName.matches("JobHourlyHireEntryFragment")) {
                    JobHourlyHireEntryFragment fragment = new JobHourlyHireEntryFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("currentJobDetail", jobHelper.currentJobDetail + "");
                    instance.replaceFragment(fragment, "JobHourlyHireEntryFragment", bundle, false);
                } else if (AppConstants.curFragmentName.matches("JobProofOfDeliveryFragment")) {
                    replaceFragment(new JobProofOfDeliveryFragment(), "JobProofOfDeliveryFragment");
                } else {
                    manageHourlyHireTransaction();
                }
            } else {
                fragmentTransaction = getFragmentManager().beginTransaction();
                // An empty name means nothing was resumed yet, so the job starts at the
                // confirmation step.
                if (AppConstants.curFragmentName.matches("JobConfirmationFragment") ||
                        AppConstants.curFragmentName.matches("")) {
                    // The confirmation checklist is shown unless the "job_confirmation_checklist"
                    // setting is other than "1" (it defaults to "1") or BLE auto load is active.
                    // In those cases skipConfirmationView goes straight to pickup or delivery.
                    if (loginPreferences.getString("job_confirmation_checklist", "1").matches("1") &&
                            !jobHelper.isBLEAutoLoad) {
                        replaceFragment(new JobConfirmationFragment(), "JobConfirmationFragment");
                    } else {
                        skipConfirmationView();
                    }
                } else if (isCar || isDesk || isDocked) {
                    getChangeFragment(AppConstants.curFragmentName);
                } else {
                    getChangeFragment(AppConstants.curFragmentName);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The location service is started after the screen choice, whether or not parsing
        // succeeded.
        startLocationService();
        // This put is only staged in the shared editor and is written by the next apply or commit
        // on editorJobsData.
        editorJobsData.putBoolean("isRoadMap", false);
    }


    /**
     * Resets the background and resume flags for a new activity, so onResume does not act on a
     * "readyToReplace" left from an earlier run. It then copies login and job state into fields
     * and shows the driver's name in the title bar.
     */
    private void manageSharedPrefs() {
        editorJobsData.putString("isInBackground", "false");
        editorJobsData.putString("readyToReplace", "false");
        editorJobsData.apply();
        truckID = loginPreferences.getString("TruckId", "");
        driverSessionId = loginPreferences.getString("driver_session_id", "");
        isGroupJob = jobHelper.isGroupJob;
        // is1loop defaults to true, so a group job that never saved it does not open a screen
        // until groupJobTransactions clears the flag.
        is1loop = prefJobs.getBoolean("is1loop", true);
        // The fence flags are restored so fence entries already recorded for this job are not sent
        // again.
        isInFirstFence = prefJobs.getBoolean("isInFirstFence", false);
        isInSecondFence = prefJobs.getBoolean("isInSecondFence", false);
        truckId = loginPreferences.getString("TruckId", "");
        String name = loginPreferences.getString("FirstName", "") + " " + loginPreferences.getString("LastName", "");
        // When the stored name is empty and the request helper has a first name, that name is
        // shown and saved, together with the truck id, into logindata.
        if(name.matches("")&&!request.firstName.matches("")){
            name=request.firstName+" "+request.lastName;
            editorLogin.putString("FirstName", request.firstName).apply();
            editorLogin.putString("LastName", request.lastName).apply();
            editorLogin.putString("TruckId", request.truckID).apply();
        }
        String welcomeDriver = "WELCOME: " + name;
        driverName.setText(welcomeDriver);
        pushNotificationsPref = loginPreferences.getString("push_notifications", "0");
    }

    /**
     * Wires the header, footer and docket controls. The acceptance timer and button are set up
     * only when the "job_acceptance" setting is "driver"; otherwise that footer block is hidden.
     */
    private void onClicks() {
        fab_HeaderMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabButtonsMenu();
            }
        });
        btnJobDocs.setVisibility(View.VISIBLE);
        btnJobDocs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.jobDocumentPreview();
            }
        });

        // Saves the current screen as the back target, then builds the undelivered-item data in
        // setupReturnValues. With "no_return" the job goes on to the completion chain. Any other
        // return type opens ItemDeliverReturnFragment so the driver can handle items with negative
        // remaining quantity.
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackFromComment(AppConstants.curFragmentName);
                setupReturnValues();
                if (deliverReturnType.matches("no_return")) {
                    // When isDirectReturn is already set, the completion chain is not started from
                    // here.
                    if (!jobHelper.isDirectReturn)
                        handleTimerFragmentTransaction();
                    Toast.makeText(DoJob.this, "Job Returned Successfully", Toast.LENGTH_SHORT).show();
                } else {
                    jobHelper.isDirectReturn = true;
                    jobHelper.setDeliveryReturnTypeDetail(DoJob.this, deliverReturnType);
                    replaceFragment(new ItemDeliverReturnFragment(), "ItemDeliverReturnFragment", "fade");
                }
            }
        });
        btnUnloadJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "delivery" and unload mode "1" make setJobStatusIdle unload a single job even
                // outside Truck mode.
                setJobStatusIdle("delivery","1");
            }
        });
        btnOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowPopupClass.getInstance(DoJob.this,"").showPopUp(view);
            }
        });

        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The comment screen is committed directly rather than through replaceFragment.
                // Keyboard hiding and docs button handling are left out, and commit() throws if it
                // runs after the activity state has been saved.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.fadein, R.animator.fadeout, R.animator.fadein, R.animator.fadeout);
                fragmentTransaction.replace(R.id.fragment_container, new JobCommentFragment(), "JobCommentFragment");
                fragmentTransaction.commit();
            }
        });

        if (loginPreferences.getString("job_acceptance", "").matches("driver")) {
            jobAcceptanceTimer();
            btnJobAcceptance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The acceptance screen opens only when checkNetWork reports an available
                    // active network; otherwise a toast is shown.
                    if (checkNetWork()) {
                        Intent intent = new Intent(DoJob.this, JobAcceptanceActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                    } else {
                        Toast.makeText(DoJob.this, "Internet Connection Failed!!!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            rlJobAcceptance.setVisibility(View.GONE);
        }
        btnJobList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DoJob.this, JobListTest.class);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                intent.putExtra("isJobList", true);
                startActivity(intent);
            }
        });

        // The floating button and the footer text both lead to the same docket flow.
        docketFloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageDocketView();
            }
        });
        docketTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageDocketView();
            }
        });
    }

    /**
     * Opens the docket screen in the middle of a job. It hides both docket entry points, saves the
     * current screen as the back target and sends status "69" for the job. It opens
     * JobDocketFragment with isGoBack "1" so that screen can return to where the driver was.
     */
    private void manageDocketView() {
        docketFloatButton.setVisibility(View.GONE);
        docketFooterView.setVisibility(View.GONE);
        // On the proof-of-delivery or condition-report screens, any captured images are moved to
        // cameraImagesDataTemp. The docket screen then starts with an empty image list while the
        // earlier images are kept.
        if ((AppConstants.curFragmentName.matches("JobProofOfDeliveryFragment")
                || AppConstants.curFragmentName.matches("ItemConditionReportFragment")) && jobHelper.cameraImagesData != null && jobHelper.cameraImagesData.size() > 0) {
            jobHelper.cameraImagesDataTemp = jobHelper.cameraImagesData;
            jobHelper.cameraImagesData = new ArrayList<>();
        }
        setBackFromComment(AppConstants.curFragmentName);
        // From the load-item screen, a fresh load-item fragment is pushed on the JobHelper back
        // stack so gotoPreviousFragment can return to it.
        if (AppConstants.curFragmentName == "JobPickUpLoadItemFragment") {
            jobHelper.strBackMovementArray.add("JobPickUpLoadItemFragment");
            jobHelper.fragBackMovementArray.add(new JobPickUpLoadItemFragment());
        }
        try {
            // A job JSON without idJobCustomer throws here. The error is recorded and the docket
            // screen still opens.
            setJobStatus(objJob.getString("idJobCustomer"), "69");
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        Bundle bundle = new Bundle();
        bundle.putString("isGoBack", "1");
        replaceFragment(new JobDocketFragment(), "JobDocketFragment", bundle, false);
    }

    /**
     * Binds views and sets their first visibility. The weight view is built here, after isSmall is
     * known, because ItemWeightCalculationClass takes that flag.
     */
    private void initializeControls() {
        titleBar = findViewById(R.id.titlebar);
        docketFloatButton = findViewById(R.id.docekt_float_btn);
        docketFooterView = findViewById(R.id.docket_status_bar);
        docketTV = findViewById(R.id.add_docket_tv);
        rootLayout = findViewById(R.id.rl_root);
        // The layout marks its compact variant with the tag "small". Other tags leave isSmall
        // false.
        if (rootLayout.getTag().equals("small")) isSmall = true;
        job_footer_r = findViewById(R.id.job_footer_r);
        titleBar.setBackgroundColor(getResources().getColor(R.color.appTheme));
        footer = findViewById(R.id.job_footer);
        driverName = findViewById(R.id.driver_name);
        btnJobList = findViewById(R.id.btn_jobList);
        btnComment = findViewById(R.id.btn_comment);
        fab_HeaderMenu = findViewById(R.id.fab);
        btnJobDocs = findViewById(R.id.btn_jobDocs);
        btnReturn = findViewById(R.id.btn_return);
        btnJobAcceptance = findViewById(R.id.btn_job_acceptance);
        rlJobAcceptance = findViewById(R.id.rl_job_acceptance);
        txtJobAcceptanceCount = findViewById(R.id.txt_job_count);

        weightLayout = findViewById(R.id.weight_lay);
        // The weight and cubic summary is created inside weightLayout and filled once.
        // updateTruckWeightUI refreshes it later.
        iwcc = new ItemWeightCalculationClass(this, isSmall, "DoJob");
        iwcc.createItemView(weightLayout);
        iwcc.updateItemWeightCubic();
        weightLayout.setVisibility(View.VISIBLE);

        btnUnloadJob = findViewById(R.id.btn_unload_job);
        btnOptions = findViewById(R.id.btn_options);
        btnJoDetail = findViewById(R.id.btnJobDetail);

        // checkDocketEnabled reads AppConstants.curFragmentName and the current job at this
        // moment, so the button starts hidden on the confirmation or docket screen and for hourly
        // jobs.
        if (checkDocketEnabled()) {
            if (docketFloatButton != null) {
                docketFloatButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (docketFloatButton != null) {
                docketFloatButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates the shared helpers and preference editors and registers this activity as
     * MyHelper.doJobContext and instance. The three replaceFragment methods cast doJobContext to
     * the activity they act on, so this must run before any screen is placed.
     */
    private void initializeClases() {
        db = DB.getInstance(this);
        MyHelper.isDoJobActivity = true;
        myHelper = MyHelper.getInstance(this);
        jobHelper = JobHelper.getInstance(this);
        jobHelper.db = DB.getInstance(this);
        request = Request.getInstance(this);
        MyHelper.doJobContext = this;
        locationHelper = LocationHelper.getInstance();
        setActivityName("DoJob");
        instance = this;
        loginPreferences = getSharedPreferences("logindata", Context.MODE_PRIVATE);
        prefsProofImages = getSharedPreferences("prefProofImages", Context.MODE_PRIVATE);
        jobDetailPreference = getSharedPreferences("jobDetailData", Context.MODE_PRIVATE);
        jobDetailEditor = jobDetailPreference.edit();
        jobDetailEditor.apply();
        editorProofImages = prefsProofImages.edit();
        editorProofImages.apply();
        editorLogin = loginPreferences.edit();
        editorLogin.apply();
        prefJobs = getSharedPreferences("jobdata", Context.MODE_PRIVATE);
        editorJobsData = prefJobs.edit();
        editorJobsData.apply();
        MyHelper.isJobInProgress = true;
        speaker = new Speaker(getApplicationContext());
        // BLE auto load needs three flags set to "1": the "ble_unloader" login setting, the
        // truck's BLE unloader flag and the vehicle's auto-load flag.
        jobHelper.isBLEAutoLoad = loginPreferences.getString("ble_unloader", "0").matches("1") &&
                request.vehicleData.getTruckBleUnloader().matches("1") &&
                request.vehicleData.getBleAutoLoad().matches("1");
        // Inventory return screens are offered only when the "inventory" setting is "1".
        jobHelper.isInventoryEnable = loginPreferences.getString("inventory", "0").matches("1");

    }

    /**
     * Builds the floating action menu as a new dialog each time. The rl* fields are rebound to the
     * rows of the newest dialog. Rows are shown or hidden by the return flag, the return-to-base
     * mode and the job swap and inventory settings, and most rows dismiss the dialog after calling
     * BaseActivity.instance.
     */
    public void fabButtonsMenu() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.do_job_buttons_menu);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Places the transparent dialog at the bottom end corner of the window, next to the
        // floating button.
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.END;
        dialog.setCanceledOnTouchOutside(true);
        View cancel = dialog.findViewById(R.id.cross);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        rlReturn = dialog.findViewById(R.id.rl_return);
        if (!isReturnTrue) {
            rlReturn.setVisibility(View.GONE);
        } else {
            rlReturn.setVisibility(View.VISIBLE);
        }
        rlJobList = dialog.findViewById(R.id.rl_joblist);
        rlJobDocument = dialog.findViewById(R.id.rl_job_document);
        rlJobDetail = dialog.findViewById(R.id.rl_job_detail);
        rlBreakFuel = dialog.findViewById(R.id.rl_break_fuel);
        rlBreakDown = dialog.findViewById(R.id.rl_break_down);
        rlPrestartLog = dialog.findViewById(R.id.rl_prestart_log);
        rl_inventory = dialog.findViewById(R.id.rl_iv_return);
        rlLogout = dialog.findViewById(R.id.rl_logout);
        rlViewSettings = dialog.findViewById(R.id.rl_view_settings);
        rlDTH = dialog.findViewById(R.id.rl_dth_risk);
        rlJobSwap = dialog.findViewById(R.id.rl_job_swap);
        // In return-to-base mode the job-specific rows (list, documents, detail, prestart log,
        // swap) are hidden.
        if (MyHelper.fragmentLocation.matches("ReturnToBase")) {
            rlJobList.setVisibility(View.GONE);
            rlJobDocument.setVisibility(View.GONE);
            rlJobDetail.setVisibility(View.GONE);
            rlPrestartLog.setVisibility(View.GONE);
            rlJobSwap.setVisibility(View.GONE);
        } else {
            rlJobList.setVisibility(View.VISIBLE);
            rlJobDocument.setVisibility(View.VISIBLE);
            rlJobDetail.setVisibility(View.VISIBLE);
            rlPrestartLog.setVisibility(View.VISIBLE);
            rlJobSwap.setVisibility(View.VISIBLE);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Job swap shows only when "job_swap_enabled" is "1"; it keeps its click listener while
        // hidden.
        if (!loginPreferences.getString("job_swap_enabled", "0").matches("1")) {
            rlJobSwap.setVisibility(View.GONE);
        }
        rlJobSwap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.instance.swapJobsCall();
            }
        });
        rlJobDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.jobDocumentPreview();
                dialog.dismiss();
            }
        });

        // Inventory return starts hidden and is shown, with its listener, only when "inventory" is
        // "1".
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

        // Unlike the footer Return button, this row always takes the return path through
        // ItemDeliverReturnFragment, whatever the "delivery_return" setting.
        rlReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackFromComment(AppConstants.curFragmentName);
                setupReturnValues();
                jobHelper.isDirectReturn = true;
                jobHelper.setDeliveryReturnTypeDetail(DoJob.this, deliverReturnType);
                replaceFragment(new ItemDeliverReturnFragment(), "ItemDeliverReturnFragment", "fade");
                dialog.dismiss();
            }
        });
        rlJobList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DoJob.this, JobListTest.class);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                intent.putExtra("isJobList", true);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        rlJobDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment();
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
        // The delivery type history row opens its view without dismissing the menu.
        rlDTH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliveryTypeHistory();
            }
        });
        dialog.show();
    }

    /**
     * Marks every item not yet delivered as fully returned and sends the change per job.
     * jobHelper.arrayItemData is read as runs of items sharing a jobId. A run is flushed when the
     * job id changes and again at the last item. An empty list throws at get(0), and the error is
     * recorded in the catch below.
     */
    private void setupReturnValues() {
        try {
            jobHelper.clearItemDetailData();
            jobHelper.checkItemTracking(this);
            deliverReturnType = loginPreferences.getString("delivery_return", "no_return");
            LocationHelper locationHelper = LocationHelper.getInstance();
            // The current position is sent with every stored comment, as "latitude,longitude".
            final String location = locationHelper.getLatitude() + "," + locationHelper.getLongitude();
            // Job ids and negative items for the return screen are collected fresh on each call.
            jobHelper.arrayChangeItemJobId = new ArrayList<>();
            jobHelper.mapNegativeItemData = new HashMap<>();
            JSONArray arrayChangeItemData = new JSONArray();
            // The first item's job id opens the first run.
            String jobId = jobHelper.arrayItemData.get(0).getJobId();
            ArrayList<PickupItemDetailData> arrayNegativeChangeData = new ArrayList<>();
            int hasNegativeQuantity = 0;
            String comment = "";
            for (int i = 0; i < jobHelper.arrayItemData.size(); i++) {
                PickupItemDetailData itemData = jobHelper.arrayItemData.get(i);
                // A new job id closes the previous run. Its comment is stored and its items are
                // sent as "no_return", either because that is the setting or because none of them
                // went negative. Otherwise the job id and its negative items are queued for
                // ItemDeliverReturnFragment.
                if (!itemData.getJobId().matches(jobId)) {
                    if (arrayChangeItemData.length() > 0) {
                        request.storeComment(request.driverId, comment, jobId, location);
                        if (deliverReturnType.matches("no_return")) {
                            request.updateDeliverItemChangeDetail(jobId, deliverReturnType, "", arrayChangeItemData, "");
                        } else {
                            if (hasNegativeQuantity == 0) {
                                request.updateDeliverItemChangeDetail(jobId, "no_return", "", arrayChangeItemData, "");
                            } else {
                                jobHelper.arrayChangeItemJobId.add(jobId);
                                jobHelper.mapNegativeItemData.put(jobId, arrayNegativeChangeData);
                            }
                        }
                    }
                    // Per-run state is cleared before the first item of the new job is handled.
                    arrayNegativeChangeData = new ArrayList<>();
                    arrayChangeItemData = new JSONArray();
                    jobId = itemData.getJobId();
                    comment = "";
                    hasNegativeQuantity = 0;
                }
                // Items whose remaining quantity is "0" were fully delivered and are left out of
                // the change data.
                if (!itemData.getRemainingDeliverQuantity().matches("0")) {
                    // The loaded weight is used when recorded; otherwise the planned item weight
                    // is used.
                    String itemWeight = itemData.getItemWeightLoaded().equals("") ?
                            itemData.getItemWeight() : itemData.getItemWeightLoaded();
                    // Adds one line per item to the job comment. Example: name "Sand", weight
                    // "2.5", unit "t" gives "Sand - 2.5 t (pick) 0 t (Deliver)".
                    comment = comment + itemData.getItemName() + " - " + itemWeight + " " + itemData.getItemUnit() + " (pick) 0 " + itemData.getItemUnit() + " (Deliver)\n";
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("itemId", itemData.getItemID());
                    jsonObject.put("idJobItem", itemData.getIdJobItem());
                    jsonObject.put("tolerance", itemData.getItemWeightLoaded().matches("") ? itemData.getItemWeight() : itemData.getItemWeightLoaded());
                    // Deliver quantity is cleared before it is read for itemWeightDelivered, so
                    // the request carries "" there. Remaining becomes the negative weight, e.g.
                    // "-2.5".
                    itemData.setItemDeliverQuantity("");
                    itemData.setRemainingDeliverQuantity("-" + (itemData.getItemWeightLoaded().matches("") ? itemData.getItemWeight() : itemData.getItemWeightLoaded()));
                    jsonObject.put("itemWeightDelivered", itemData.getItemDeliverQuantity());
                    jsonObject.put("isTotalUnit", itemData.isTotalUnit());
                    // Because the deliver quantity was just cleared, qty is the loaded or planned
                    // weight. Example: kgPerUnitSingleCTonne "5" and qty "2.5" give 5 / 2.5 × 1000
                    // = 2000, stored as "2000.000".
                    String qty = itemData.getItemDeliverQuantity().matches("") ? itemData.getItemWeightLoaded().matches("") ? itemData.getItemWeight() : itemData.getItemWeightLoaded() : itemData.getItemDeliverQuantity();
                    double kgPerUnit = (Double.parseDouble(itemData.getKgPerUnitSingleCTonne()) / Double.parseDouble(qty)) * 1000;
                    // Locale.US keeps a dot as the decimal separator whatever the device locale.
                    itemData.setKgPerUnitRequestParam(String.format(Locale.US, "%.3f", kgPerUnit));
                    jsonObject.put("kgPerUnit", itemData.getKgPerUnitRequestParam().matches("") ?
                            itemData.getKgPerUnitSingleCTonne() : itemData.getKgPerUnitRequestParam());
                    jsonObject.put("cubicMeter", jobHelper.getItemCubicValue(itemData));
                    arrayChangeItemData.put(jsonObject);
                    // Any item added here has remaining "-weight", so its run is marked negative.
                    // The exception is a weight of 0: "-0" parses to -0.0, which is not less than
                    // 0.
                    double remiQty = Double.parseDouble(itemData.getRemainingDeliverQuantity());
                    if (remiQty < 0) {
                        hasNegativeQuantity = 1;
                        arrayNegativeChangeData.add(itemData);
                    }
                }
                // The last item flushes its own run, including a run that started at this same
                // item, using that item's job id.
                if (i == jobHelper.arrayItemData.size() - 1) {
                    if (arrayChangeItemData.length() > 0) {
                        request.storeComment(request.driverId, comment, jobId, location);
                        if (deliverReturnType.matches("no_return")) {
                            request.updateDeliverItemChangeDetail(itemData.getJobId(), deliverReturnType, "", arrayChangeItemData, "");
                        } else {
                            if (hasNegativeQuantity != 0) {
                                jobHelper.arrayChangeItemJobId.add(itemData.getJobId());
                                jobHelper.mapNegativeItemData.put(itemData.getJobId(), arrayNegativeChangeData);
                            } else {
                                request.updateDeliverItemChangeDetail(itemData.getJobId(), "no_return", "", arrayChangeItemData, "");
                            }
                        }
                    }
                    arrayNegativeChangeData = new ArrayList<>();
                    arrayChangeItemData = new JSONArray();
                    jobId = itemData.getJobId();
                    hasNegativeQuantity = 0;
                    comment = "";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Used when the confirmation checklist is skipped. A group job clears is1loop so
     * groupJobTransactions can open the first pending stop. A single job goes to delivery when
     * status_pickup is "1" and to the pickup address otherwise. Both paths clear the footer.
     */
    private void skipConfirmationView() {
        try {
            if (isGroupJob) {
                btnJobDocs.setVisibility(View.VISIBLE);
                set1loop(false);
                groupJobTransactions();
                footer.removeAllViews();
            } else {
                String pickUpStatus = objJob.getString("status_pickup");
                instance.btnUnloadJob.setVisibility(View.GONE);
                if (pickUpStatus.matches("1")) {
                    iwcc.updateItemWeightCubic();
                    AppConstants.curFragmentName = "JobDeliverAddressFragment";
                    // Delivery is opened through pickUpToDeliveryViewManager, which can put the
                    // load restraint checklist in front of it.
                    pickUpToDeliveryViewManager(new JobDeliverAddressFragment(), "JobDeliverAddressFragment");
                } else {
                    AppConstants.curFragmentName = "JobPickUpAddressFragment";
                    replaceFragment(new JobPickUpAddressFragment(), "JobPickUpAddressFragment", "fade");
                }
                footer.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Only wires the footer job detail button; the detail screen is opened later through
     * changeFragment.
     */
    private void jobDetail() {
        btnJoDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFragment();
            }
        });
    }

    /**
     * Sets footer and menu buttons for the current screen. The weight bar is always shown, the
     * menu bar is hidden on small layouts and Return is always hidden. The unload button is hidden
     * everywhere except on confirmation or before any screen name is set.
     */
    public void setButtonVisibility(boolean show) {
        try {
            RelativeLayout rlMenuBar = findViewById(R.id.rl_MenuBar);
            LinearLayout weight_lay = findViewById(R.id.weight_lay);
            weight_lay.setVisibility(View.VISIBLE);
            rlMenuBar.setVisibility(isSmall ? View.GONE : View.VISIBLE);
            if (show) {
                btnOptions.setVisibility(View.VISIBLE);
                btnJobDocs.setVisibility(View.VISIBLE);
                btnJoDetail.setVisibility(View.VISIBLE);
                btnJobList.setVisibility(View.VISIBLE);
                // The acceptance block returns only when the "job_acceptance" setting is "driver".
                rlJobAcceptance.setVisibility(loginPreferences.getString("job_acceptance", "").matches("driver") ? View.VISIBLE : View.GONE);
            } else {
                btnOptions.setVisibility(View.GONE);
                btnJobDocs.setVisibility(View.GONE);
                btnJoDetail.setVisibility(View.GONE);
                btnJobList.setVisibility(View.GONE);
                rlJobAcceptance.setVisibility(View.GONE);
            }
            btnReturn.setVisibility(View.GONE);

            if(!AppConstants.curFragmentName.matches("JobConfirmationFragment") && !AppConstants.curFragmentName.matches("")){
                btnUnloadJob.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shows or hides the menu bar and the weight bar together with one visibility value.
     */
    public void setButtonCmmVisibility(int visibility) {
        try {
            RelativeLayout rlMenuBar = findViewById(R.id.rl_MenuBar);
            rlMenuBar.setVisibility(visibility);
            LinearLayout weight_lay = findViewById(R.id.weight_lay);
            weight_lay.setVisibility(visibility);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Opens the job detail screen and saves the screen to come back to. From the hourly timer, the
     * timer's start, end and return times, return charge and comments are copied into
     * jobHelper.hourlyJobBundle first, so they can be restored after the detail screen.
     */
    public void changeFragment() {
        if (AppConstants.curFragmentName.matches("JobHourlyTimerFragment")) {
            if (JobHourlyTimerFragment.instance != null) {
                Bundle bundle = new Bundle();
                JobHourlyTimerFragment timerFragment = JobHourlyTimerFragment.getInstance();
                bundle.putString("jobStartTime", timerFragment.etStartTimeC.getText().toString());
                bundle.putString("jobEndTime", timerFragment.etEndTimeC.getText().toString());
                bundle.putString("jobReturnTime", timerFragment.etReturnTimeC.getText().toString());
                bundle.putString("jobReturnCharge", timerFragment.bsReturnCharge.getText().toString());
                bundle.putString("jobHourlyDescription", timerFragment.etCommentsC.getText().toString());
                jobHelper.hourlyJobBundle = bundle;
            }
            onJobDetail("JobHourlyTimerFragment");
        } else {
            onJobDetail(AppConstants.curFragmentName);
        }
        footer.removeAllViews();
    }

    /**
     * Rebuilds a workflow screen from its tag with a new fragment instance. An empty tag falls
     * back to the target saved by setBackFromComment, and an unrecognised tag starts at
     * JobConfirmationFragment. Hourly variants receive a "jobType" of "hourlyHire" when the job's
     * jobType is "4".
     */
    public void getChangeFragment(String curFragment) {
        try {
            String frag = curFragment;
            if (curFragment.matches("")) frag = getBackFromComment();
            if (frag.matches("JobPickUpAddressFragment")) {
                replaceFragment(new JobPickUpAddressFragment(), "JobPickUpAddressFragment");
            } else if (frag.matches("JobConfirmationFragment")) {
                replaceFragment(new JobConfirmationFragment(), "JobConfirmationFragment");
            } else if (frag.matches("JobPickUpStartFragment")) {
                JobPickUpStartFragment fragment = new JobPickUpStartFragment();
                if (objJob != null && objJob.getString("jobType").matches("4")) {
                    if (btnReturn != null) btnReturn.setVisibility(View.GONE);
                    if (docketFloatButton != null) docketFloatButton.setVisibility(View.GONE);
                    Bundle bundle = new Bundle();
                    bundle.putString("jobType", "hourlyHire");
                    replaceFragment(fragment, "JobPickUpStartFragment", bundle, false);
                } else {
                    replaceFragment(fragment, "JobPickUpStartFragment");
                }
            } else if (frag.matches("JobPickUpLoadItemFragment")) {
                replaceFragment(new JobPickUpLoadItemFragment(), "JobPickUpLoadItemFragment");
            } else if (frag.matches("JobDeliverAddressFragment")) {
                replaceFragment(new JobDeliverAddressFragment(), "JobDeliverAddressFragment");
            } else if (frag.matches("JobDeliverStartFragment")) {
                replaceFragment(new JobDeliverStartFragment(), "JobDeliverStartFragment");
            } else if (frag.matches("JobDeliverItemFragment")) {
                replaceFragment(new JobDeliverItemFragment(), "JobDeliverItemFragment");
            } else if (frag.matches("JobConcessionalMassManagementFragment")) {
                // This tag is mapped to the JobConcessionalMassManagement class.
                replaceFragment(new JobConcessionalMassManagement(), "JobConcessionalMassManagementFragment");
            } else if (frag.matches("JobCommentFragment")) {
                replaceFragment(new JobCommentFragment(), "JobCommentFragment");
            } else if (frag.matches("JobHoldFragment")) {
                replaceFragment(new JobHoldFragment(), "JobHoldFragment");
            } else if (frag.matches("JobThankyouFragment")) {
                replaceFragment(new JobThankyouFragment(), "JobThankyouFragment");
            } else if (frag.matches("ROAD_MAP_FRAGMENT")) {
                replaceFragment(new JobRoadMapFragment(), "ROAD_MAP_FRAGMENT");
            } else if (frag.matches("JobDetailFragment")) {
                replaceFragment(new JobDetailFragment(), "JobDetailFragment");
            } else if (frag.matches("JobDocketFragment")) {
                replaceFragment(new JobDocketFragment(), "JobDocketFragment");
            } else if (frag.matches("JobProofOfDeliveryFragment")) {
                replaceFragment(new JobProofOfDeliveryFragment(), "JobProofOfDeliveryFragment");
            } else if (frag.matches("ItemConditionReportFragment")) {
                replaceFragment(new ItemConditionReportFragment(), "ItemConditionReportFragment");
            } else if (frag.matches("ItemSerialCheckFragment")) {
                replaceFragment(new ItemSerialCheckFragment(), "ItemSerialCheckFragment");
            } else if (frag.matches("ItemApprovalFragment")) {
                replaceFragment(new ItemApprovalFragment(), "ItemApprovalFragment");
            } else if (frag.matches("DeliveryTypeFragment")) {
                replaceFragment(new DeliveryTypeFragment(), "DeliveryTypeFragment");
            } else if (frag.matches("JobConsecutivePickupFragment")) {
                // The consecutive pickup screen is not reopened while
                // jobHelper.fragmentCosecutiveState is true.
                if (!jobHelper.fragmentCosecutiveState)
                    replaceFragment(new JobConsecutivePickupFragment(), "JobConsecutivePickupFragment");
            } else if (frag.matches("ItemDeliverReturnFragment")) {
                replaceFragment(new ItemDeliverReturnFragment(), "ItemDeliverReturnFragment");
            } else if (frag.matches("LoadRestraintCheckListFragment")) {
                replaceFragment(new LoadRestraintCheckListFragment(), "LoadRestraintCheckListFragment");
            } else if (frag.matches("JobHourlyTimerFragment")) {
                JobHourlyTimerFragment fragment = new JobHourlyTimerFragment();
                if (objJob != null && objJob.getString("jobType").matches("4")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("jobType", "hourlyHire");
                    replaceFragment(fragment, "JobHourlyTimerFragment", bundle, false);
                } else {
                    replaceFragment(fragment, "JobHourlyTimerFragment");
                }
            } else if (frag.matches("JobHourlyHireFragment")) {
                JobHourlyHireFragment fragment = new JobHourlyHireFragment();
                if (objJob != null && objJob.getString("jobType").matches("4")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("jobType", "hourlyHire");
                    replaceFragment(fragment, "JobHourlyHireFragment", bundle, false);
                } else {
                    replaceFragment(fragment, "JobHourlyHireFragment");
                }
            } else if (frag.matches("ReturnToBaseFragment")) {
                replaceFragment(new ReturnToBaseFragment(), "ReturnToBaseFragment");
            } else if (frag.matches("ReturnToBaseAddressFragment")) {
                replaceFragment(new ReturnToBaseAddressFragment(), "ReturnToBaseAddressFragment");
            } else if (frag.matches("JobDeliverBarelUnloadFragment")) {
                replaceFragment(new JobDeliverBarelUnloadFragment(), "JobDeliverBarelUnloadFragment");
            } else if (frag.matches("JobInventoryReturnFragment")) {
                replaceFragment(new JobInventoryReturnFragment(), "JobInventoryReturnFragment");
            } else {
                replaceFragment(new JobConfirmationFragment(), "JobConfirmationFragment");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Records the screen to return to before showing the job detail screen with a fade.
     */
    private void onJobDetail(String fragmentTAG) {
        setBackFromComment(fragmentTAG);
        replaceFragment(new JobDetailFragment(), "JobDetailFragment", "fade");
    }

    /**
     * Runs on each return to the foreground. When isInGeoFence marked "readyToReplace" while the
     * app was in the background, the saved start screen is shown here, provided
     * replaceRiskAssessmentFrag allows it for that stage.
     */
    @Override
    protected void onResume() {
        try {
            odometerReading = loginPreferences.getString("OdometerReading", "");
            request = Request.getInstance(this);
            setActivityName("DoJob");
            if (prefJobs != null && prefJobs.getString("readyToReplace", "false").matches("true")) {
                // This reset is staged and written by the apply after the branch, together with
                // the background flag.
                editorJobsData.putString("readyToReplace", "false");
                if (prefJobs.getString("resumeFragment", "").matches("JobDeliverStartFragment")) {
                    // Delivery uses the "deliveryRiskAssessment" key with codes "66" and "67";
                    // pickup below uses "pickupRiskAssessment" with "64" and "65".
                    if (jobHelper.replaceRiskAssessmentFrag(this, "deliveryRiskAssessment", "66", "67")) {
                        replaceFragment(new JobDeliverStartFragment(), "JobDeliverStartFragment");
                        footer.removeAllViews();
                    }
                } else if (prefJobs.getString("resumeFragment", "").matches("JobPickUpStartFragment")) {
                    if (jobHelper.replaceRiskAssessmentFrag(this, "pickupRiskAssessment", "64", "65")) {
                        replaceFragment(new JobPickUpStartFragment(), "JobPickUpStartFragment");
                        footer.removeAllViews();
                    }
                }
            }
            editorJobsData.putString("isInBackground", "false");
            editorJobsData.apply();
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * isInGeoFence reads "isInBackground" to decide whether to change the screen at once or defer
     * it to onResume. locationVoice is reset so the arrival message can play again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        locationVoice = true;
        editorJobsData.putString("isInBackground", "true");
        editorJobsData.apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyHelper.unReadMsg = 0;
        // The location service is stopped only when "continuous_tracking" contains "0"; otherwise
        // it keeps running after the activity is gone.
        if (loginPreferences != null && loginPreferences.getString("continuous_tracking", "").contains("0")) {
            stopLocationService();
        }
        // Stops the BLE scan and drops the helper so the next job starts a new one.
        if (jobHelper.bluetoothHelper != null) {
            jobHelper.bluetoothHelper.stopScanning();
            jobHelper.bluetoothHelper = null;
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after the platform has saved state, so the fragment manager can take later
        // transactions as if the state had not been saved.
        invokeFragmentManagerNoteStateNotSaved();
    }

    /**
     * Walks up the superclasses to android.app.Activity, reads its private "mFragments" field and
     * calls noteStateNotSaved on that object through reflection. Any failure, such as a missing
     * field or method, is only recorded in Crashlytics.
     */
    private void invokeFragmentManagerNoteStateNotSaved() {
        try {
            Class activityClass = getClass();
            do {
                activityClass = activityClass.getSuperclass();
            } while (!"Activity".equals(activityClass.getSimpleName()));
            Field fragmentsField = activityClass.getDeclaredField("mFragments");
            fragmentsField.setAccessible(true);
            Object objMFragments = fragmentsField.get(this);
            Class kFragmentManagerImpl = objMFragments.getClass();
            Method noteStateNotSaved = kFragmentManagerImpl.getDeclaredMethod("noteStateNotSaved");
            noteStateNotSaved.invoke(objMFragments);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Places a fragment in the container after hiding the keyboard. It does nothing once the
     * activity in MyHelper.doJobContext is finishing. commitAllowingStateLoss lets the commit run
     * even after the state was saved, at the risk of that change not surviving a restore.
     */
    public void replaceFragment(Fragment fragment, String fragmentTag) {
        Log.v("fragmentTag", "" + fragmentTag);
        Activity activity = (Activity) MyHelper.doJobContext;
        if (!activity.isFinishing()) {
            fragmentTransaction = activity.getFragmentManager().beginTransaction();
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager inp = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inp.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // The road map flow slides screens vertically; every other flow fades.
            if (isRoadMapCheck)
                fragmentTransaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down, R.animator.slide_up, R.animator.slide_down);
            else
                fragmentTransaction.setCustomAnimations(R.animator.fadein, R.animator.fadeout, R.animator.fadein, R.animator.fadeout);
            fragmentTransaction.remove(new JobConfirmationFragment());
            fragmentTransaction.replace(R.id.fragment_container, fragment, fragmentTag);
            fragmentTransaction.commitAllowingStateLoss();
            // The docs button is shown for every screen except confirmation.
            if (!fragmentTag.matches("JobConfirmationFragment")) {
                btnJobDocs.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Like the two-argument form, but it attaches the bundle as arguments. With isBaseAddress
     * true, only the two return-to-base tags are placed, and each also removes the other base
     * fragment; any other tag is then not placed. The docs button is shown for every tag.
     */
    public void replaceFragment(Fragment fragment, String fragmentTag, Bundle bundle, boolean isBaseAddress) {
        Log.v("fragmentTag", "" + fragmentTag);
        Activity activity = (Activity) MyHelper.doJobContext;
        if (!activity.isFinishing()) {
            fragmentTransaction = activity.getFragmentManager().beginTransaction();
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager inp = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inp.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            if (isRoadMapCheck)
                fragmentTransaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down, R.animator.slide_up, R.animator.slide_down);
            else
                fragmentTransaction.setCustomAnimations(R.animator.fadein, R.animator.fadeout, R.animator.fadein, R.animator.fadeout);
            fragmentTransaction.remove(new JobConfirmationFragment());
            fragment.setArguments(bundle);
            if (!isBaseAddress) {
                fragmentTransaction.replace(R.id.fragment_container, fragment, fragmentTag);
            } else {
                if (fragmentTag.matches("ReturnToBaseFragment")) {
                    fragmentTransaction.replace(R.id.fragment_container, fragment, fragmentTag).remove(new ReturnToBaseAddressFragment());
                } else if (fragmentTag.matches("ReturnToBaseAddressFragment")) {
                    fragmentTransaction.replace(R.id.fragment_container, fragment, fragmentTag).remove(new ReturnToBaseFragment());
                }
            }
            fragmentTransaction.commitAllowingStateLoss();
            btnJobDocs.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the animation by name. "slide" slides vertically, "slideout" uses only enter and
     * exit animations, "" uses none and any other value fades.
     */
    public void replaceFragment(Fragment fragment, String fragmentTag, String animation) {
        Log.v("fragmentTag", "" + fragmentTag);
        Activity activity = (Activity) MyHelper.doJobContext;
        if (!activity.isFinishing()) {
            fragmentTransaction = activity.getFragmentManager().beginTransaction();
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager inp = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inp.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            if (animation.matches("slide"))
                fragmentTransaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down, R.animator.slide_up, R.animator.slide_down);
            else if (animation.matches("slideout"))
                fragmentTransaction.setCustomAnimations(R.animator.slideout_right, R.animator.slidein_left);
            else if (!animation.matches(""))
                fragmentTransaction.setCustomAnimations(R.animator.fadein, R.animator.fadeout, R.animator.fadein, R.animator.fadeout);
            // Opening the load-item screen starts it with an empty item list.
            if (fragmentTag.matches("JobPickUpLoadItemFragment"))
                jobHelper.arrayItemData = new ArrayList<>();
            fragmentTransaction.remove(new JobConfirmationFragment());
            fragmentTransaction.replace(R.id.fragment_container, fragment, fragmentTag);
            fragmentTransaction.commitAllowingStateLoss();
            if (!fragmentTag.matches("JobConfirmationFragment")) {
                btnJobDocs.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Appends to consecutiveDeliveryList each job with a pending customer row at the given address
     * whose supplier row is done. Example: rows J1 customer@A "0", J1 supplier "1", J2 customer@A
     * "0", J2 supplier "0"; searching A adds J1 only.
     */
    private void searchConsecutiveAddresses(String id) throws JSONException {
        for (int i = 0; i < objGroupJobsAddress.length(); i++) {
            if (objGroupJobsAddress.getJSONObject(i).getString("address_id").equals(id)
                    && objGroupJobsAddress.getJSONObject(i).getString("address_type").equals("customer") &&
                    objGroupJobsAddress.getJSONObject(i).getString("address_status").equals("0")) {
                for (int j = 0; j < objGroupJobsAddress.length(); j++) {
                    if (objGroupJobsAddress.getJSONObject(j).getString("idJobCustomer").equals(objGroupJobsAddress.getJSONObject(i).getString("idJobCustomer"))
                            && objGroupJobsAddress.getJSONObject(j).getString("address_type").equals("supplier") &&
                            objGroupJobsAddress.getJSONObject(j).getString("address_status").equals("1")) {
                        consecutiveDeliveryList.put(objGroupJobsAddress.getJSONObject(i).getString("idJobCustomer"));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Fills jobHelper.arrayConsecutivePickup with the jobs to pick up at one supplier address. In
     * "PickupDelivery" truck mode the group is rebuilt from job details. Otherwise, for group
     * jobs, the scan starts at the saved "selected_index_group" and collects pending supplier rows
     * at this address, stopping at the first customer row for another address.
     */
    public void searchConsecutivePickupAddress(String id) {
        try {
            int curIndex = 0;
            curIndex = prefJobs.getInt("selected_index_group", 0);
            jobHelper.arrayConsecutivePickup = new JSONArray();
            if (loginPreferences.getString("truckMode", "").matches("PickupDelivery")) {
                objGroupJobsAddress = new JSONArray();
                objGroupJobsAddress = getConsecutiveCourierPickUpsAddress(id);
                jobHelper.objGroupJobsAddress = new JSONArray();
                jobHelper.objGroupJobsAddress = objGroupJobsAddress;
                // Finding any pickup rows turns the current job into a group job.
                if (objGroupJobsAddress.length() > 0) jobHelper.isGroupJob = true;
            } else if (jobHelper.isGroupJob) {
                // The address list is reloaded from "jobdata" when this activity has not loaded it
                // yet.
                if (objGroupJobsAddress == null)
                    objGroupJobsAddress = new JSONArray(prefJobs.getString("objGroupJobsAddress", ""));
                for (int i = curIndex; i < objGroupJobsAddress.length(); i++) {
                    JSONObject object = objGroupJobsAddress.getJSONObject(i);
                    if (object.getString("address_id").matches(id)) {
                        if (object.getString("address_type").matches("supplier") &&
                                object.getString("address_status").matches("0")) {
                            jobHelper.arrayConsecutivePickup.put(object.get("idJobCustomer"));
                        }
                    } else {
                        // Supplier rows at other addresses are passed over; a customer row at
                        // another address ends the scan. Example from index 0: J1 supplier@X "0",
                        // J2 supplier@X "0", J3 customer@Y gives [J1, J2].
                        if (object.getString("address_type").matches("customer")) break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds group address rows for courier pickups at one location from the "jsonJobDetails"
     * list. A job qualifies when it is not a courier shadow and has a stored detail row whose
     * statuses replace its own. Its supplier location, or for a child job its depot address, must
     * equal the id, and both delivery and pickup must still be "0". The rows and the matching jobs
     * are saved as objGroupJobsAddress and groupJobInfo.
     */
    private JSONArray getConsecutiveCourierPickUpsAddress(String id) {
        JSONArray arrayAddress = new JSONArray();
        JSONObject jsonObjectAll = new JSONObject();
        jobHelper.arrayConsecutivePickup = new JSONArray();
        String jobDetailString = jobDetailPreference.getString("jsonJobDetails", "");
        try {
            JSONObject parent = new JSONObject(prefJobs.getString("jobInfo", ""));
            // Every generated row carries the current job's id as its jobGroup.
            String parentId = parent.getString("idJobCustomer");
            JSONArray jobs = new JSONArray(jobDetailString);
            if (jobs.length() > 0) {
                for (int i = 0; i < jobs.length(); i++) {
                    JSONObject object = jobs.getJSONObject(i);
                    if (MyHelper.checkStringIsNull(object, "courierShadow", "0").matches("0")) {
                        Cursor cursor = jobHelper.db.getJobDetail(jobs.getJSONObject(i).getString("Job_CustomerId"));
                        if (cursor != null) {
                            object.put("status_pickup", cursor.getString(cursor.getColumnIndexOrThrow("SupplierStatus")));
                            object.put("status_delivery", cursor.getString(cursor.getColumnIndexOrThrow("CustomerStatus")));
                            object.put("status_held", cursor.getString(cursor.getColumnIndexOrThrow("HeldStatus")));
                            cursor.close();
                            JSONObject jsonObject = new JSONObject();
                            boolean addAddress = false;
                            if (object.getString("Supplier_LocationId").matches(id)) {
                                addAddress = true;
                            } else {
                                // A job that does not match on supplier location needs a depot
                                // address and a parent other than "0" to be matched on its depot
                                // address.
                                if (object.getString("idDeptoAddress").matches(""))
                                    continue;
                                if (object.getString("job_parent").matches("0"))
                                    continue;
                                if (object.getString("idDeptoAddress").matches(id)) {
                                    addAddress = true;
                                } else addAddress = false;
                            }

                            if (addAddress && object.getString("status_delivery").matches("0")) {
                                if (object.getString("status_pickup").matches("0")) {
                                    jsonObject.put("supplierCompany", object.getString("supplierCompany"));
                                    jsonObject.put("address", object.getString("Supplier_Address"));
                                    jsonObject.put("job_items", object.getString("job_items"));
                                    jsonObject.put("idJobCustomer", object.getString("idJobCustomer"));
                                    jsonObject.put("address_type", "supplier");
                                    jsonObject.put("address_status", "0");
                                    jsonObject.put("address_comment", "");
                                    jsonObject.put("order", "0");
                                    jsonObject.put("address_id", object.getString("Supplier_LocationId"));
                                    jsonObject.put("jobGroup", parentId);
                                    jobHelper.arrayConsecutivePickup.put(object.getString("idJobCustomer"));
                                    // The job is keyed by the row count before the row is added,
                                    // so groupJobInfo key "0" pairs with address row 0, "1" with
                                    // row 1, and so on.
                                    jsonObjectAll.put(arrayAddress.length() + "", object);
                                    arrayAddress.put(jsonObject);
                                }
                            }
                        }
                    }
                }
                editorJobsData.putString("groupJobInfo", "" + jsonObjectAll).apply();
                editorJobsData.putString("objGroupJobsAddress", "" + arrayAddress).apply();
                // isGroupJob is only staged here and is written by the next apply or commit on the
                // shared editor.
                editorJobsData.putBoolean("isGroupJob", true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayAddress;
    }

    /**
     * Tests the current position against a fence. Three numbers are read as a circle (latitude,
     * longitude, radius compared with Location.distanceTo in metres). Any other non-empty array is
     * read as polygon vertices. Example: centre with radius 200 and the driver 150 m away gives
     * true. Empty input, a polygon string containing "[]" and any exception all give false.
     */
    public boolean isInOuterFence(JSONArray fence) {
        boolean isInOuter = false;
        try {
            if (fence.length() == 0) {
                return false;
            }
            if (fence.length() == 3) {
                Location locationA = new Location("point A");
                locationA.setLatitude(fence.getDouble(0));
                locationA.setLongitude(fence.getDouble(1));

                float distance = locationA.distanceTo(locationHelper.getLocation());
                isInOuter = Double.compare(distance, fence.getDouble(2)) < 0;
            } else {
                GeoFence.Builder builder = new GeoFence.Builder();
                if (fence.toString().contains("[]")) {
                    return false;
                } else {
                    // coordinates are stored as consecutive latitude/longitude pairs
                    for (int i = 0; i < fence.length(); i++) {
                        double latitude = 0, longitude = 0;
                        // An empty latitude string leaves the vertex at 0,0.
                        if (!fence.getString(i + i).matches("")) {
                            latitude = Double.parseDouble(fence.getString(i + i));
                            longitude = Double.parseDouble(fence.getString(i + i + 1));
                        }
                        builder.addVertex(new GeoFence.Point(latitude, longitude));
                        // i + i + 1 is the longitude index of the current pair, so the loop stops
                        // after the pair ending at the last element. Example: six numbers read
                        // pairs (0,1), (2,3), (4,5) and stop at i = 2.
                        if ((i + i + 1) != fence.length() - 1) continue;
                        else break;
                    }
                    isInOuter = builder.build().contains(new GeoFence.Point(Double.parseDouble(locationHelper.getLatitude())
                            , Double.parseDouble(locationHelper.getLongitude())));
                    return isInOuter;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return isInOuter;
    }

    /**
     * Handles the outer fence. On the return-to-base address screen the base outer entry is
     * recorded once, guarded by "isInBaseOuterFence". Otherwise the job's outer entry is recorded
     * while isInSecondFence is false, and the flag is then set in the field and in preferences.
     */
    public void isInSecondGeoFence(JSONArray outer, Location location) {
        try {
            if (isInOuterFence(outer)) {
                if (!prefJobs.getBoolean("isInBaseOuterFence", false)
                        && jobHelper.fragmentLocation.matches("ReturnToBaseAddressFragment")) {
                    String addressName = getFullAddress(addressLocationId);
                    request.saveBaseFenceCoordinates("", "Outer", addressLocationId, MyHelper.encodedString(MyHelper.getDateTime()),
                            "base", addressName);
                    editorJobsData.putBoolean("isInBaseOuterFence", true).apply();
                } else {
                    if (!isInSecondFence) {
                        request.saveFenceCoordinates(objJob.getString("Job_CustomerId"), "Outer", addressLocationId,
                                MyHelper.encodedString(MyHelper.getDateTime()), "normal");
                    }
                    editorJobsData.putBoolean("isInSecondFence", true).apply();
                    isInSecondFence = true;
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Reads the first row from db.getDepotAddress and returns the "fullAddress" in its "data"
     * JSON. It returns "" when there are no rows or the data is empty. The cursor is closed in
     * finally on every path.
     */
    private String getFullAddress(String locationId) {
        String fullAddress = "";
        Cursor addressCursor = null;
        try {
            addressCursor = db.getDepotAddress(locationId);
            if (addressCursor.getCount() > 0) {
                String mAddressDetail = addressCursor.getString(addressCursor.getColumnIndexOrThrow("data"));
                if (mAddressDetail != null && !mAddressDetail.matches("")) {
                    JSONObject addressDetail = new JSONObject(mAddressDetail);
                    fullAddress = addressDetail.getString("fullAddress");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (addressCursor != null) addressCursor.close();
        }
        return fullAddress;
    }

    /**
     * Handles the inner fence. On entry the arrival is recorded once, the flag is saved, and the
     * screen in the container decides the action: arrival handling on the address screens or a UI
     * refresh on the start and item screens. When outside and BLE auto load is off, those screens
     * are set back to the not-arrived state. With BLE auto load on, the item screens are advanced
     * automatically once the first fence has been entered.
     */
    public void isInGeoFence(JSONArray innerFence, Location location) throws JSONException {
        if (isInOuterFence(innerFence)) {
            // On the return-to-base address screen the base inner entry is recorded once, guarded
            // by "isInBaseInnerFence". Otherwise the job's inner entry is recorded until
            // isInFirstFence is set.
            if (!prefJobs.getBoolean("isInBaseInnerFence", false)
                    && jobHelper.fragmentLocation.matches("ReturnToBaseAddressFragment")) {
                String addressName = getFullAddress(addressLocationId);
                request.saveBaseFenceCoordinates("", "Inner", addressLocationId, MyHelper.encodedString(MyHelper.getDateTime()),
                        "base", addressName);
                editorJobsData.putBoolean("isInBaseInnerFence", true).apply();
            } else if (!isInFirstFence) {
                request.saveFenceCoordinates(objJob.getString("Job_CustomerId"), "Inner", addressLocationId,
                        MyHelper.encodedString(MyHelper.getDateTime()), "normal");
            }
            isInFirstFence = true;
            editorJobsData.putBoolean("isInFirstFence", true).apply();
            Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                curFragmentName = fragment.getTag();
                // At the pickup address the arrival message is spoken once and navigation is
                // stopped, with the app brought forward. In the background, status "6" is recorded
                // with the arrival time.
                if (curFragmentName.matches("JobPickUpAddressFragment")) {
                    String isInBG = prefJobs.getString("isInBackground", "false");
                    if (locationVoice) {
                        speaker.allow(true);
                        speaker.speak("You have reached the location.");
                        locationVoice = false;
                        LocationService.instance.stopNavigation(this);
                        LocationService.instance.bringAppToForeground();
                        if (isInBG.equals("true")) {
                            geoAddressLocation = "PickUp";
                            editorJobsData.putString("onCurLocation", "onPickUp").apply();
                            jobHelper.atPickupLocationTime = MyHelper.getDateTime();
                            setJobStatus(objJob.getString("Job_CustomerId"), "6", jobHelper.atPickupLocationTime);
                        }
                    }
                    // In the foreground the pickup screen updates its status right away. In the
                    // background, several consecutive pickups at this supplier open the
                    // consecutive pickup screen. Otherwise readyToReplace and resumeFragment are
                    // staged, and onResume shows the pickup start screen later.
                    if (!isInBG.equals(null) && isInBG.equals("false")) {
                        geoAddressLocation = "PickUp";
                        editorJobsData.putString("onCurLocation", "onPickUp").apply();
                        jobHelper.atPickupLocationTime = MyHelper.getDateTime();
                        driverToOthersStatus();
                        JobPickUpAddressFragment.instance.JobStatusUpdate();
                        footer.removeAllViews();
                    } else {
                        instance.searchConsecutivePickupAddress(objJob.getString("Supplier_LocationId"));
                        if (jobHelper.arrayConsecutivePickup != null &&
                                jobHelper.arrayConsecutivePickup.length() > 1 && jobHelper.isGroupJob) {
                            instance.replaceFragment(new JobConsecutivePickupFragment(), "JobConsecutivePickupFragment", "fade");
                        } else {
                            editorJobsData.putString("readyToReplace", "true");
                            editorJobsData.putString("resumeFragment", "JobPickUpStartFragment");
                        }
                    }

                } else if (curFragmentName.matches("JobDeliverAddressFragment")) {
                    // Delivery follows the same pattern with status "10". In the foreground the
                    // address screen moves on; in the background readyToReplace is staged so
                    // onResume opens the delivery start screen.
                    String isInBG = prefJobs.getString("isInBackground", "false");
                    if (locationVoice) {
                        speaker.allow(true);
                        speaker.speak("You have reached the location.");
                        locationVoice = false;
                        if (isInBG.equals("true")) {
                            geoAddressLocation = "Delivery";
                            editorJobsData.putString("onCurLocation", "onDelivery");
                            jobHelper.atDeliveryLocationTime = MyHelper.getDateTime();
                            setJobStatus(objJob.getString("Job_CustomerId"), "10", jobHelper.atDeliveryLocationTime);
                        }
                    }
                    if (isInBG != null && isInBG.equals("false")) {
                        geoAddressLocation = "Delivery";
                        editorJobsData.putString("onCurLocation", "onDelivery");
                        jobHelper.atDeliveryLocationTime = MyHelper.getDateTime();
                        JobDeliverAddressFragment.instance.replaceFragment();
                        footer.removeAllViews();
                    } else {
                        editorJobsData.putString("readyToReplace", "true");
                        editorJobsData.putString("resumeFragment", "JobDeliverStartFragment");
                    }

                } else if (curFragmentName.matches("JobPickUpStartFragment")) {
                    // The start and item screens only refresh their at-location state, plus the
                    // one-time spoken message.
                    editorJobsData.putString("onCurLocation", "onPickUp");
                    JobPickUpStartFragment.instance.updateUI("onPickUp");
                    if (locationVoice) {
                        speaker.allow(true);
                        speaker.speak("You have reached the location.");
                        locationVoice = false;
                    }
                } else if (curFragmentName.matches("JobDeliverStartFragment")) {
                    editorJobsData.putString("onCurLocation", "onDelivery");
                    JobDeliverStartFragment.instance.updateUI("onDelivery");
                    if (locationVoice) {
                        speaker.allow(true);
                        speaker.speak("You have reached the location.");
                        locationVoice = false;
                    }
                } else if (curFragmentName.matches("JobPickUpLoadItemFragment")) {
                    JobPickUpLoadItemFragment.instance.updateUI("onPickUp");
                    if (locationVoice) {
                        speaker.allow(true);
                        speaker.speak("You have reached the location.");
                        locationVoice = false;
                    }
                } else if (curFragmentName.matches("JobDeliverItemFragment")) {
                    JobDeliverItemFragment.instance.updateUI("onDelivery");
                    if (locationVoice) {
                        speaker.allow(true);
                        speaker.speak("You have reached the location.");
                        locationVoice = false;
                    }
                } else if (curFragmentName.matches("ReturnToBaseAddressFragment")) {
                    ReturnToBaseAddressFragment.instance.updateUI("inOuterGeoFence");
                    if (locationVoice) {
                        speaker.allow(true);
                        speaker.speak("You have reached the location.");
                        locationVoice = false;
                    }

                }
            }
            // Writes the puts staged in the branches above, such as "onCurLocation",
            // "readyToReplace" and "resumeFragment".
            editorJobsData.apply();
        } else if (!jobHelper.isBLEAutoLoad) {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null)
                curFragmentName = fragment.getTag();
            if (curFragmentName.matches("JobPickUpStartFragment")) {
                editorJobsData.putString("onCurLocation", "");
                JobPickUpStartFragment.instance.updateUI("");
            } else if (curFragmentName.matches("JobPickUpLoadItemFragment")) {
                JobPickUpLoadItemFragment.instance.updateUI("");
            } else if (curFragmentName.matches("JobDeliverStartFragment")) {
                JobDeliverStartFragment.instance.updateUI("");
            } else if (curFragmentName.matches("JobDeliverItemFragment")) {
                JobDeliverItemFragment.instance.updateUI("");
            }
            editorJobsData.apply();
        } else if (isInFirstFence && curFragmentName.matches("JobPickUpLoadItemFragment")) {
            JobPickUpLoadItemFragment.instance.nextButtonPressed();
        } else if (isInFirstFence && curFragmentName.matches("JobDeliverItemFragment")) {
            JobDeliverItemFragment.instance.finishJobButtonPressed();
        }
    }

    /**
     * True only when request.cmm equals "1" and the current job has a "project_id". A missing key
     * or a null job throws, and the catch returns false.
     */
    public boolean checkCmmEnabled() {
        try {
            String cmm = request.cmm;
            objJob.getString("project_id");
            if (cmm.equals("1")) {
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only at the pickup stage. A pre-loaded job, or any job in "PickupDelivery" truck mode, is
     * closed at pickup: end time and location flags are saved and the pickup is completed with
     * "PRELOAD_CHECK". A pre-loaded job also gets its per-job "sessionStatus" flag. True means the
     * screen has already been changed.
     */
    public boolean checkPreloadedEnabled() {
        try {
            if (jobHelper.fragmentLocation.matches("pickup")) {
                if (objJob.getString("pre_loaded").matches("1")) {
                    editorJobsData.putString("endDateTime", MyHelper.getDateTime());
                    editorJobsData.putString("onCurLocation", "false");
                    editorJobsData.apply();
                    editorLogin.putBoolean("sessionStatus" + objJob.getString("Job_CustomerId"), true).apply();
                    updateSingleJobPickupStatus("PRELOAD_CHECK");
                    return true;
                } else if (jobHelper.truckMode.matches("PickupDelivery")) {
                    editorJobsData.putString("endDateTime", MyHelper.getDateTime());
                    editorJobsData.putString("onCurLocation", "false");
                    editorJobsData.apply();
                    updateSingleJobPickupStatus("PRELOAD_CHECK");
                    return true;
                }

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Completes pickup for every job in arrayConsecutivePickup. For each job it refreshes item
     * details, calls db.updateJobDetails with "supplier" and "1", updates the address status and
     * sorts statuses. jobItemDescription is read at the same index, and a failure there skips only
     * that job's detail update. An empty list returns without changing the screen.
     */
    public void updateSingleJobPickupStatus(String type) {
        try {
            for (int i = 0; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                try {
                    updateItemDetailPickup(jobHelper.arrayConsecutivePickup.getString(i), jobHelper.jobItemDescription[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                db.updateJobDetails(jobHelper.arrayConsecutivePickup.getString(i), "supplier", "1");
                request.updateAddressStatus(jobHelper.arrayConsecutivePickup.getString(i));
                request.sortDanStatuses("supplier", jobHelper.arrayConsecutivePickup.getString(i));
            }
            if (jobHelper.arrayConsecutivePickup.length() == 0) return;
            // The inventory return screen comes first when inventory is enabled, pickup inventory
            // items exist and the network is up. A call made from that same screen skips it so the
            // flow moves on. Otherwise "PRELOAD_CHECK" shows the thank-you screen, and any other
            // type continues to delivery.
            if (!type.matches("JobInventoryReturnFragment") && jobHelper.isInventoryEnable
                    && jobHelper.arrInventoryPickupItem.size() > 0 && MyHelper.isNetworkAvailable(this))
                replaceFragment(new JobInventoryReturnFragment(), "JobInventoryReturnFragment", "slide");
            else if (type.matches("PRELOAD_CHECK")) {
                JobThankyouFragment fragment = new JobThankyouFragment();
                instance.replaceFragment(fragment, "JobThankyouFragment", "fade");
            } else {
                JobDeliverAddressFragment fragment = new JobDeliverAddressFragment();
                instance.pickUpToDeliveryViewManager(fragment, "JobDeliverAddressFragment");
                instance.editorJobsData.putString("onCurLocation", "false");
                instance.editorJobsData.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Replaces a job's entry in the "jsonJobDetails" list with JobHelper's detail for it. It adds
     * the stored item JSON and the item description when either is non-empty, then saves the list.
     * Only the first entry with a matching Job_CustomerId is replaced, and an unknown id leaves
     * the list as it was.
     */
    public void updateItemDetailPickup(String idJobCustomer, String itemDescription) {
        try {
            JobHelper jobHelper = JobHelper.getInstance();
            SharedPreferences detailPreference = getSharedPreferences("jobDetailData", Context.MODE_PRIVATE);
            SharedPreferences.Editor jobDetailEditor = detailPreference.edit();
            JSONArray arrayJsonDetail = new JSONArray(detailPreference.getString("jsonJobDetails", "[]"));
            for (int j = 0; j < arrayJsonDetail.length(); j++) {
                JSONObject object = arrayJsonDetail.getJSONObject(j);
                if (object.getString("Job_CustomerId").matches(idJobCustomer)) {
                    JSONObject jobDetail = jobHelper.searchJobDetail(idJobCustomer);
                    DB db = DB.getInstance(this);
                    String itemsJson = db.getJobItem(idJobCustomer, "data");
                    if (!itemsJson.matches("")) jobDetail.put("items_json", itemsJson);
                    if (!itemDescription.matches("")) jobDetail.put("Item_Description", itemDescription);
                    object = jobDetail;
                    arrayJsonDetail.put(j, object);
                    jobDetailEditor.putString("jsonJobDetails", "" + arrayJsonDetail).apply();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * When pop_enabled is "1", it sends status "14" for each consecutive pickup and deletes the
     * job's old pickup signature and proof images 0 to 4 under Pictures. It clears the saved proof
     * image list and marks the proof screen as "pickup". The return value says whether proof of
     * pickup applies.
     */
    public boolean checkPopEnabled() {
        try {
            String pop = objJob.getString("pop_enabled");
            if (pop.equals("1")) {
                for (int i = 0; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                    setJobStatus(jobHelper.arrayConsecutivePickup.getString(i), "14");
                }
                File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TrackN/POP");
                String path = mediaStorageDir.getPath() + File.separator + "Signature_" + objJob.getString("Job_CustomerId") + ".jpg";
                File file = new File(path);
                file.delete();
                editorProofImages.putString("proofImages", "").apply();
                for (int i = 0; i < 5; i++) {
                    path = mediaStorageDir.getPath() + File.separator + "IMG_Proof_" + objJob.getString("Job_CustomerId") + "_" + i + ".jpg";
                    file = new File(path);
                    file.delete();
                }
                MyHelper.setFragmentLocation("pickup");
                editorJobsData.putString("proofFragment", "pickup").apply();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Proof of delivery applies when pod_enabled is "1" or custSignOffDriver is "1"; the default
     * "1" means a job without custSignOffDriver also qualifies. In that case status "13" is sent
     * (for the single job, or each consecutive delivery of a group) unless this is a direct
     * return, and the job's old signature and proof images 0 to 4 are deleted.
     */
    public boolean checkPodEnabled() {
        try {
            objJob = new JSONObject(prefJobs.getString("jobInfo", "" + objJob));
            if (objJob.getString("pod_enabled").equals("1") || MyHelper.checkStringIsNull(objJob, "custSignOffDriver", "1").matches("1")) {
                MyHelper.setFragmentLocation("delivery");
                jobHelper.consigneeSelection = "consignee";
                editorJobsData.putString("proofFragment", "delivery").apply();

                if (!jobHelper.isGroupJob && !jobHelper.isDirectReturn) {
                    setJobStatus(objJob.getString("Job_CustomerId"), "13");
                } else {
                    if (!jobHelper.isDirectReturn) {
                        for (int i = 0; i < jobHelper.arrayConsecutiveDelivery.length(); i++) {
                            setJobStatus(jobHelper.arrayConsecutiveDelivery.get(i).toString(), "13");
                        }
                    }
                }

                File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TrackN/POD");
                String path = mediaStorageDir.getPath() + File.separator + "Signature_" + objJob.getString("Job_CustomerId") + ".jpg";
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                editorProofImages.putString("proofImages", "").apply();

                for (int i = 0; i < 5; i++) {
                    path = mediaStorageDir.getPath() + File.separator + "IMG_Proof_" + objJob.getString("Job_CustomerId") + "_" + i + ".jpg";
                    file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Marks the customer rows of the jobs in "consecutiveDeliveryList" as delivered. For each job
     * it calls db.updateJobDetails with "customer" and "1" and appends the job, with rebuilt item
     * weights, to completedJobDataArray. It also updates the address status and saves the rows,
     * the completed list and the end time. completedJobDataArray must already be loaded, as
     * setupJobTransaction does.
     */
    private void setLocalDeliveryJobStatus() {
        try {
            JSONArray consecutiveJArray = new JSONArray(prefJobs.getString("consecutiveDeliveryList", "[]"));
            JSONArray objGroupJobsAddress = new JSONArray(prefJobs.getString("objGroupJobsAddress", ""));
            JSONObject completedJobDetail;

            for (int i = 0; i < objGroupJobsAddress.length(); i++) {
                for (int j = 0; j < consecutiveJArray.length(); j++) {
                    JSONObject object = objGroupJobsAddress.getJSONObject(i);
                    if (object.getString("idJobCustomer").equals(consecutiveJArray.getString(j)) &&
                            object.getString("address_type").equals("customer")) {
                        object.put("address_status", "1");
                        db.updateJobDetails(consecutiveJArray.getString(j), "customer", "1");
                        completedJobDetail = jobHelper.searchJobDetail(consecutiveJArray.getString(j));
                        completedJobDetail.put("isJobCompleted", true);
                        completedJobDetail = updateItemWeight(completedJobDetail);
                        completedJobDataArray.put(completedJobDetail);
                        request.updateAddressStatus(consecutiveJArray.getString(j), "1", "delivery", false);
                        break;
                    }
                }
            }
            jobDetailEditor.putString("completedJobDataArray", "" + completedJobDataArray).apply();
            editorJobsData.putString("objGroupJobsAddress", "" + objGroupJobsAddress).apply();
            editorJobsData.putBoolean("isGroupJobinProcess", true);
            editorJobsData.putString("endDateTime", MyHelper.getDateTime());
            editorJobsData.putString("onCurLocation", "false");
            editorJobsData.remove("prevConsecutiveJArray");
            editorJobsData.apply();
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Completes pickup for a group. Each job in arrayConsecutivePickup has its supplier row set to
     * "1", its item details refreshed, status "0" sent with the current time, and its db detail,
     * address status and sort updated. The rows are saved, then the inventory return screen or the
     * next group stop follows. jobItemDescription is indexed in step with arrayConsecutivePickup.
     */
    public void setLocalSupplierJobStatus() {
        try {
            DB db = DB.getInstance(this);
            JobHelper jobHelper = JobHelper.getInstance();
            JSONArray objGroupJobsAddress = new JSONArray(prefJobs.getString("objGroupJobsAddress", ""));

            for (int i = 0; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                for (int j = 0; j < objGroupJobsAddress.length(); j++) {
                    JSONObject object = objGroupJobsAddress.getJSONObject(j);
                    if (object.getString("idJobCustomer").equals(jobHelper.arrayConsecutivePickup.getString(i)) &&
                            object.getString("address_type").equals("supplier")) {
                        updateItemDetailPickup(jobHelper.arrayConsecutivePickup.getString(i), jobHelper.jobItemDescription[i]);
                        object.put("address_status", "1");
                        setJobStatus(object.getString("idJobCustomer"), "0", MyHelper.getDateTime());
                        break;
                    }
                }
                db.updateJobDetails(jobHelper.arrayConsecutivePickup.getString(i), "supplier");
                request.updateAddressStatus(jobHelper.arrayConsecutivePickup.getString(i));
                request.sortDanStatuses("supplier", jobHelper.arrayConsecutivePickup.getString(i));
            }
            editorJobsData.putString("objGroupJobsAddress", "" + objGroupJobsAddress).apply();
            if (jobHelper.isInventoryEnable && jobHelper.arrInventoryPickupItem.size() > 0 && MyHelper.isNetworkAvailable(this))
                replaceFragment(new JobInventoryReturnFragment(), "JobInventoryReturnFragment", "slide");
            else
                groupJobTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes the delivered jobs. jobHelper.currentStatus and currentJobId are cleared first so
     * the duplicate check in setJobStatus does not block the completion status "1". Group jobs
     * complete every job in "consecutiveDeliveryList" and move to inventory or the next stop. A
     * single job is added to the completed lists and ends on inventory or the thank-you screen.
     */
    public void setupJobTransaction() {
        try {
            JSONArray array = new JSONArray(jobDetailPreference.getString("completeJobArray", "[]"));
            completedJobDataArray = new JSONArray(jobDetailPreference.getString("completedJobDataArray", "[]"));
            jobHelper.isReturnButtonVisible = true;
            jobHelper.currentStatus = "";
            jobHelper.currentJobId = "";
            if (isGroupJob) {
                setLocalDeliveryJobStatus();
                // Item weight calls queued during delivery are handed to db.saveAPICall before the
                // queue is replaced.
                if (jobHelper.arrApiCallUpdateItemWeight != null) {
                    for (String apiData : jobHelper.arrApiCallUpdateItemWeight) {
                        db.saveAPICall(apiData);
                    }
                }
                jobHelper.arrApiCallUpdateItemWeight = new ArrayList<>();
                JSONArray consecutiveJArray = new JSONArray(prefJobs.getString("consecutiveDeliveryList", "[]"));
                for (int i = 0; i < consecutiveJArray.length(); i++) {
                    manageCompleteJobStatus(consecutiveJArray.getString(i));
                    array.put(consecutiveJArray.getString(i));
                    db.updateJobDetailTime(consecutiveJArray.getString(i), "JobCompleteTime", MyHelper.getDateTime());
                    db.updateJobDetailTime(consecutiveJArray.getString(i), "JobCompleteStatus", "1");
                    request.updateAddressStatus(consecutiveJArray.getString(i), "1", "delivery", false);
                    request.sortDanStatuses("delivery", consecutiveJArray.getString(i));
                    // The base fragment's refresh runs once per delivered job.
                    BaseFragment.baseInstance.updateRequestAndReplaceFragment(false, true);
                }
                jobDetailEditor.putString("completeJobArray", "" + array).apply();
                if (jobHelper.isInventoryEnable && jobHelper.arrInventoryDeliveryItem.size() > 0 && MyHelper.isNetworkAvailable(this))
                    replaceFragment(new JobInventoryReturnFragment(), "JobInventoryReturnFragment", "slide");
                else
                    groupJobTransactions();
                footer.removeAllViews();
            } else {
                if (!jobHelper.apiCallUpdateItemWeight.matches("")) {
                    db.saveAPICall(jobHelper.apiCallUpdateItemWeight);
                    jobHelper.apiCallUpdateItemWeight = "";
                }
                jobHelper.arrApiCallUpdateItemWeight = new ArrayList<>();
                objJob.put("isJobCompleted", true);
                array.put(objJob.getString("Job_CustomerId"));
                objJob = updateItemWeight(objJob);
                completedJobDataArray.put(objJob);
                jobDetailEditor.putString("completeJobArray", "" + array).apply();
                jobDetailEditor.putString("completedJobDataArray", "" + completedJobDataArray).apply();
                db.updateJobDetailTime(objJob.getString("idJobCustomer"), "JobCompleteTime", MyHelper.getDateTime());
                db.updateJobDetailTime(objJob.getString("idJobCustomer"), "JobCompleteStatus", "1");
                editorJobsData.putString("endDateTime", MyHelper.getDateTime());
                editorJobsData.putString("onCurLocation", "false");
                // commit writes the end time synchronously before the status calls that follow.
                editorJobsData.commit();
                manageCompleteJobStatus(objJob.getString("Job_CustomerId"));
                request.updateAddressStatus(objJob.getString("Job_CustomerId"), "1", "delivery", false);
                request.sortDanStatuses("delivery", objJob.getString("idJobCustomer"));
                BaseFragment.baseInstance.updateRequestAndReplaceFragment(false, true);
                footer.removeAllViews();
                if (jobHelper.isInventoryEnable && jobHelper.arrInventoryDeliveryItem.size() > 0 && MyHelper.isNetworkAvailable(this))
                    replaceFragment(new JobInventoryReturnFragment(), "JobInventoryReturnFragment", "fade");
                else
                    replaceFragment(new JobThankyouFragment(), "JobThankyouFragment", "fade");
                // Consecutive sets are cleared so the next job starts without stale ids.
                jobHelper.arrayConsecutivePickup = new JSONArray();
                jobHelper.arrayConsecutiveDelivery = new JSONArray();
            }

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends the completion status for one job. Group jobs look up their own detail; single jobs
     * use objJob. A job with a supervisor id and custSignOffSupervisor "1" is sent with the
     * supervisor through storeJobStatusWithSupervisorId, and the duplicate-check fields are set by
     * hand. Otherwise a false result from setJobStatus, which also covers a repeated status, shows
     * a retry toast.
     */
    private void manageCompleteJobStatus(String jobId) {
        try {
            JSONObject job = objJob;
            if (isGroupJob)
                job = jobHelper.searchJobDetail(jobId);
            String supervisorId = MyHelper.checkStringIsNull(job, "supervisorId", "");
            if (!supervisorId.matches("") && MyHelper.checkStringIsNull(job, "custSignOffSupervisor", "0").matches("1")) {
                jobHelper.currentStatus = "1";
                jobHelper.currentJobId = jobId;
                request.storeJobStatusWithSupervisorId(jobId, "1", supervisorId);
            } else {
                if (!setJobStatus(jobId, "1")) {
                    Toast.makeText(this, "Something went wrong. Please Try Again", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Adds the stored items to the job as "items_json" and rebuilds "Item_Description" from them.
     * Example: items Sand 2 t serial S1 and Gravel 3 t serial S2 give "Sand 2 t S1, Gravel 3 t S2,
     * ". With no items the description is "". The object passed in is changed and returned.
     */
    private JSONObject updateItemWeight(JSONObject tempJson) {
        StringBuilder con = new StringBuilder();
        try {
            String items = db.getJobItem(tempJson.getString("idJobCustomer"), "data");
            JSONArray resultSet = new JSONArray(items);
            String jobItem = "";
            JSONObject jsonObject;
            for (int i = 0; i < resultSet.length(); i++) {
                jsonObject = resultSet.getJSONObject(i);
                con.append(jsonObject.getString("itemName") + " " + jsonObject.getString("itemWeight_loaded") + " " + jsonObject.getString("itemUnit") + " " + jsonObject.getString("serialNumber") + ", ");
                jobItem = con.toString();
            }
            tempJson.put("items_json", resultSet);
            tempJson.put("Item_Description", jobItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tempJson;
    }

    /**
     * Stores an updated job. If it is the current job it replaces currentJobDetail, objJob and the
     * saved "jobInfo". For group jobs it also replaces the entry in objGroupJob with the same
     * Job_CustomerId and saves "groupJobInfo".
     */
    public void updateGroupJobItemDescriptionInfo(JSONObject object) {
        try {
            if (object.getString("idJobCustomer").matches(jobHelper.currentJobDetail.getString("idJobCustomer"))) {
                jobHelper.currentJobDetail = new JSONObject();
                jobHelper.currentJobDetail = object;
                objJob = jobHelper.currentJobDetail;
                editorJobsData.putString("jobInfo", "" + jobHelper.currentJobDetail).apply();
            }
            if (jobHelper.isGroupJob) {
                for (int i = 0; i < objGroupJob.length(); i++) {
                    if (objGroupJob.getJSONObject("" + i).getString("Job_CustomerId").matches(object.getString("Job_CustomerId"))) {
                        objGroupJob.put("" + i, object);
                        break;
                    }
                }
                editorJobsData.putString("groupJobInfo", "" + objGroupJob).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes back one workflow step using two lists in JobHelper kept in step: screen tags and saved
     * fragments. A tag can carry "___index" and, for condition reports, "___PRE" or "___POST". The
     * undo for that step runs, the saved fragment is shown and both lists drop their last entry.
     * An empty history goes to the pickup address screen with BLE auto load and to the pickup
     * start screen otherwise.
     */
    public void gotoPreviousFragment(String callerFragment) {
        try {
            if (jobHelper.strBackMovementArray.size() > 0) {
                String[] backString = jobHelper.strBackMovementArray.get(jobHelper.strBackMovementArray.size() - 1).split("___");
                if (backString.length > 1) {
                    // Example: "ItemSerialCheckFragment___2" sets consecutivePickupIndex to 2,
                    // resets item tracking for that pickup and sends status "35".
                    // "DeliveryTypeFragment___1" steps the checklist index back and clears proof
                    // images.
                    jobHelper.consecutivePickupIndex = Integer.parseInt(backString[1]);
                    if (backString[0].matches("ItemSerialCheckFragment")) {
                        jobHelper.clearItemDetailData();
                        jobHelper.checkItemTracking(this);
                        jobHelper.itemTrackingEnabled = 0;
                        jobHelper.checkMultipleJobPickupItemTracking(jobHelper.arrayConsecutivePickup.getString(jobHelper.consecutivePickupIndex));
                        setJobStatus(jobHelper.arrayConsecutivePickup.getString(jobHelper.consecutivePickupIndex), "35");
                    } else if (backString[0].matches("DeliveryTypeFragment")) {
                        jobHelper.checkListAndTCDataIndex--;
                        editorProofImages.putString("proofImages", "").apply();
                    } else if (backString.length == 3 && backString[0].matches("ItemConditionReportFragment")) {
                        if (backString[2].matches("PRE")) {
                            editorProofImages.putString("proofImages", "").apply();
                            jobHelper.getPrePickupDetail(jobHelper.arrayConsecutivePickup.getString(jobHelper.consecutivePickupIndex));
                        } else if (backString[2].matches("POST")) {
                            editorProofImages.putString("proofImages", "").apply();
                            jobHelper.getPostPickupDetail(jobHelper.arrayConsecutivePickup.getString(jobHelper.consecutivePickupIndex));
                        }
                    }
                }
                // Going back to the load screen undoes the pickup for every consecutive job. It
                // calls db.updateJobDetails with "supplier" and "0", reverses the unload status
                // and sets group supplier rows back to "0". The loaded weight is then taken off
                // the truck.
                if (backString[0].matches("JobPickUpLoadItemFragment")) {
                    for (int i = 0; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                        db.updateJobDetails(jobHelper.arrayConsecutivePickup.getString(i), "supplier", "0");
                        updateUnloadJobStatus(jobHelper.arrayConsecutivePickup.getString(i), false);
                        if (isGroupJob) {
                            objGroupJobsAddress = new JSONArray(prefJobs.getString("objGroupJobsAddress", "[]"));
                            for (int j = 0; j < objGroupJobsAddress.length(); j++) {
                                if (objGroupJobsAddress.getJSONObject(j).getString("idJobCustomer").equals(jobHelper.arrayConsecutivePickup.getString(i)) &&
                                        objGroupJobsAddress.getJSONObject(j).getString("address_type").equals("supplier")) {
                                    objGroupJobsAddress.getJSONObject(j).put("address_status", "0");
                                    editorJobsData.putString("objGroupJobsAddress", "" + objGroupJobsAddress).commit();
                                    break;
                                }
                            }
                        }
                    }
                    updateTruckWeightUI("pickup");
                }
                replaceFragment(jobHelper.fragBackMovementArray.get(jobHelper.fragBackMovementArray.size() - 1), backString[0], "fade");
                jobHelper.fragBackMovementArray.remove(jobHelper.fragBackMovementArray.size() - 1);
                jobHelper.strBackMovementArray.remove(jobHelper.strBackMovementArray.size() - 1);
            } else {
                jobHelper.arrayTrackingItem = new ArrayList<>();
                if (jobHelper.isBLEAutoLoad) {
                    replaceFragment(new JobPickUpAddressFragment(), "JobPickUpAddressFragment", "fade");
                } else {
                    replaceFragment(new JobPickUpStartFragment(), "JobPickUpStartFragment", "fade");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * "pickup" takes the last loaded item weight and cubic off the truck totals, which is how a
     * pickup is undone; any other type adds them. Example: truck 10.0 and item 2.5 give 7.5 for
     * "pickup" and 12.5 otherwise.
     */
    public void updateTruckWeightUI(String type) {
        if (type.matches("pickup")) {
            MyHelper.truckLoadedWeight -= jobHelper.itemLoadedWeight;
            MyHelper.truckWeightCubic -= jobHelper.itemLoadedCubic;
        } else {
            MyHelper.truckLoadedWeight += jobHelper.itemLoadedWeight;
            MyHelper.truckWeightCubic += jobHelper.itemLoadedCubic;
        }
        iwcc.updateItemWeightCubic();
    }

    /**
     * Called for each location update. It saves the position text, loads the inner and outer
     * fences of the address named by curAddressLocation and checks the outer fence before the
     * inner one. Pickup uses the supplier fields, delivery the customer fields, and return to base
     * the address fragment's coordinates. Fields missing from the job throw, and the error is
     * recorded.
     */
    public void fenceLocation() {
        latitude = "" + locationHelper.getLatitude();
        longitude = "" + locationHelper.getLongitude();
        speed = "" + locationHelper.getSpeed();
        bearing = "" + locationHelper.getBearing();
        try {
            geoFenceCoordinates = new JSONArray();
            secondGeofenceCoordinate = new JSONArray();
            switch (curAddressLocation) {
                case "PickUp":
                    if (objJob != null) {
                        String innerFence = objJob.getString("supplierLicationAddressGeofenceCoordinates");
                        addressLocationId = objJob.getString("Supplier_LocationId");
                        if (innerFence != null && !innerFence.matches(""))
                            geoFenceCoordinates = new JSONArray(innerFence);
                        // The outer fence is read only when the key exists, is not null and is not
                        // "[]"; otherwise it stays empty and isInOuterFence returns false.
                        if (objJob.has("sfenceCoord2") && !objJob.isNull("sfenceCoord2")) {
                            String fence = objJob.getString("sfenceCoord2");
                            if (!fence.equals("[]"))
                                secondGeofenceCoordinate = new JSONArray(fence);
                        }
                    }
                    break;
                case "Delivery":
                    if (objJob != null) {
                        String innerFence = objJob.getString("customerLicationAddressGeofenceCoordinates");
                        addressLocationId = objJob.getString("Customer_LocationId");
                        if (innerFence != null && !innerFence.equals(""))
                            geoFenceCoordinates = new JSONArray(innerFence);
                        if (objJob.has("cfenceCoord2") && !objJob.isNull("cfenceCoord2")) {
                            String fence = objJob.getString("cfenceCoord2");
                            if (!fence.equals("[]"))
                                secondGeofenceCoordinate = new JSONArray(fence);
                        }
                    }
                    break;
                case "ReturnToBase":
                    // Base fences are read only in return-to-base mode once the address fragment
                    // has its outer coordinates.
                    if (MyHelper.fragmentLocation.matches("ReturnToBase")
                            && ReturnToBaseAddressFragment.instance.outerFenceCoordinates != null) {
                        String geofenceOut = ReturnToBaseAddressFragment.instance.outerFenceCoordinates;
                        String inFence = ReturnToBaseAddressFragment.instance.innerFenceCoordinates;
                        addressLocationId = ReturnToBaseAddressFragment.instance.locationId;
                        if (inFence != null && !inFence.equals(""))
                            geoFenceCoordinates = new JSONArray(inFence);
                        if (!geofenceOut.matches("") && !geofenceOut.equals("[]"))
                            secondGeofenceCoordinate = new JSONArray(geofenceOut);
                    }
                    break;
                default:
                    geoFenceCoordinates = new JSONArray();
                    secondGeofenceCoordinate = new JSONArray();
                    break;
            }
            // An empty array makes the fence test false, so with no fences the inner check takes
            // its outside branch.
            isInSecondGeoFence(secondGeofenceCoordinate, locationHelper.getLocation());
            isInGeoFence(geoFenceCoordinates, locationHelper.getLocation());
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void set1loop(boolean set) {
        is1loop = set;
        editorJobsData.putBoolean("is1loop", is1loop).commit();
    }

    @Override
    public void setCurAddressLocation(String location) {
        curAddressLocation = location;
    }

    @Override
    public boolean setJobStatus(String id, String jobStatus) {
        if (jobHelper.currentStatus.matches(jobStatus) && jobHelper.currentJobId.matches(id)) {
            return false;
        } else {
            jobHelper.currentStatus = jobStatus;
            jobHelper.currentJobId = id;
        }
        if (request != null) {
            return request.storeJobStatus(id, jobStatus);
        } else {
            request = Request.getInstance(MyHelper.baseContext);
            return request.storeJobStatus(id, jobStatus);
        }
    }

    @Override
    public boolean setJobStatus(String id, String jobStatus, String dateTime) {
        if (dateTime.matches("")) dateTime = MyHelper.getDateTime();

        if (jobHelper.currentStatus.matches(jobStatus) && jobHelper.currentJobId.matches(id)) {
            return false;
        } else {
            jobHelper.currentStatus = jobStatus;
            jobHelper.currentJobId = id;
        }
        if (request != null) {
            return request.storeJobStatus(id, jobStatus, dateTime);
        } else {
            request = Request.getInstance(MyHelper.baseContext);
            return request.storeJobStatus(id, jobStatus, dateTime);
        }
    }

    @Override
    public void setJobStatusIdle(String location,String unloadMode) {
        try {
            if(!jobHelper.truckMode.matches("PickupDelivery")) {
                if (isGroupJob) {
                    objGroupJobsAddress = new JSONArray(prefJobs.getString("objGroupJobsAddress", "[]"));
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    View dialogView = getLayoutInflater().inflate(R.layout.dialog_unload_group_job, null);
                    builder.setView(dialogView);
                    builder.setCancelable(false);
                    builder.setTitle("Unload Job");
                    // The dialog lists jobs whose pickup is done and whose delivery is still
                    // pending. One flag per job starts false and is passed to the adapter with the
                    // list.
                    JSONArray supplierArray = getPickupDoneGroupJob();
                    if (supplierArray.length() > 0) {
                        ListView listView = dialogView.findViewById(R.id.lv_unload_job);
                        boolean []arrayCheckedJob= new boolean[supplierArray.length()];
                        for (int i = 0; i < supplierArray.length(); i++) {
                            arrayCheckedJob[i] = false;
                        }
                        listView.setAdapter(new DepotJobAdapter(this, supplierArray, "DoJob",arrayCheckedJob));
                        builder.setPositiveButton("UNLOAD", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Each job ticked in the dialog is unloaded; afterwards every
                                    // pending customer row gets status "0" and its index is added
                                    // to idleArray.
                                    for (int i = 0; i < supplierArray.length(); i++) {
                                        if (arrayCheckedJob[i]) {
                                            String idJobCustomer = supplierArray.getJSONObject(i).getString("idJobCustomer");
                                            updateUnloadJobStatus(idJobCustomer, false);
                                            db.deleteDTRiskDataByJobId(idJobCustomer);
                                        }
                                    }
                                    for (int j = 0; j < objGroupJobsAddress.length(); j++) {
                                        JSONObject object = objGroupJobsAddress.getJSONObject(j);
                                        if (object.getString("address_type").equals("customer") &&
                                                object.getString("address_status").equals("0")) {
                                            idleArray.add("" + j);
                                            setJobStatus(object.getString("idJobCustomer"), "0");
                                            db.deleteDTRiskDataByJobId(object.getString("idJobCustomer"));
                                        }
                                    }
                                    MyHelper.isJobInProgress = false;
                                    finish();
                                    Intent intent = new Intent(DoJob.this, JobListTest.class);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    e.printStackTrace();
                                }
                            }
                        });
                        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        doKeepDialog(dialog);
                    } else {
                        // With no picked-up jobs there is nothing to choose, so pending deliveries
                        // are set to "0" without a dialog.
                        for (int j = 0; j < objGroupJobsAddress.length(); j++) {
                            JSONObject object = objGroupJobsAddress.getJSONObject(j);
                            if (object.getString("address_type").equals("customer") &&
                                    object.getString("address_status").equals("0")) {
                                idleArray.add("" + j);
                                setJobStatus(object.getString("idJobCustomer"), "0");
                            }
                        }
                        MyHelper.isJobInProgress = false;
                        finish();
                        Intent intent = new Intent(this, JobListTest.class);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        startActivity(intent);
                    }
                } else {
                    JSONObject finalObj = new JSONObject(prefJobs.getString("jobInfo", ""));
                    // A pre-loaded single job returns to the list without a confirmation dialog.
                    if (finalObj.has("pre_loaded") && finalObj.getString("pre_loaded").matches("1")) {
                        setJobStatus(finalObj.getString("idJobCustomer"), "0");
                        MyHelper.isJobInProgress = false;
                        finish();
                        Intent intent = new Intent(this, JobListTest.class);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        startActivity(intent);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Go Back!");
                        builder.setMessage("Are you unloading and starting a new job?");
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Confirming removes the job's load from the truck weight and
                                    // resets the screen name so the next job starts at
                                    // confirmation. The unload status is reversed only when called
                                    // for a delivery and the truck mode is "Truck" or the unload
                                    // mode is "1".
                                    jobHelper.deliverTruckLoadedWeight();
                                    AppConstants.curFragmentName = "JobConfirmationFragment";
                                    String idCustomer = finalObj.getString("idJobCustomer");
                                    if (location.matches("delivery") &&
                                            (jobHelper.truckMode.matches("Truck") || unloadMode.matches("1")))
                                        updateUnloadJobStatus(idCustomer, false);
                                    setJobStatus(idCustomer, "0");
                                    db.deleteDTRiskDataByJobId(idCustomer);
                                    MyHelper.isJobInProgress = false;
                                    finish();
                                    Intent intent = new Intent(DoJob.this, JobListTest.class);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    e.printStackTrace();
                                }
                            }
                        });
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                        doKeepDialog(dialog);
                    }
                }
            }else {
                if (jobHelper.isGroupJob) {
                    for (int j = 0; j < jobHelper.objGroupJob.length(); j++) {
                        String idJobCustomer = jobHelper.objGroupJob.getJSONObject("" + j).getString("idJobCustomer");
                        setJobStatus(idJobCustomer, "0");
                        db.deleteDTRiskDataByJobId(idJobCustomer);
                    }
                } else {
                    setJobStatus(jobHelper.currentJobDetail.getString("idJobCustomer"), "0");
                    db.deleteDTRiskDataByJobId(jobHelper.currentJobDetail.getString("idJobCustomer"));
                }
                MyHelper.isJobInProgress = false;
                finish();
                Intent intent = new Intent(this, JobListTest.class);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                startActivity(intent);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Lists supplier rows already picked up whose customer row is still "0", each marked with
     * "idleJob" false for the unload dialog.
     */
    private JSONArray getPickupDoneGroupJob() {
        JSONArray supplierArray = new JSONArray();
        try {
            objGroupJobsAddress = new JSONArray(prefJobs.getString("objGroupJobsAddress", "[]"));
            for (int i = 0; i < objGroupJobsAddress.length(); i++) {
                JSONObject addObj = objGroupJobsAddress.getJSONObject(i);
                if (addObj.getString("address_type").equals("supplier") &&
                        addObj.getString("address_status").equals("1") &&
                        isGroupJobDeliveryDone(addObj.getString("idJobCustomer"))) {
                    addObj.put("idleJob", false);
                    supplierArray.put(addObj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return supplierArray;
    }

    /**
     * Returns true when the first customer row of the job has status "0", and false when it is "1"
     * or the job has no customer row.
     */
    private boolean isGroupJobDeliveryDone(String idJobCustomer) {
        try {
            for (int i = 0; i < objGroupJobsAddress.length(); i++) {
                JSONObject addObj = objGroupJobsAddress.getJSONObject(i);
                if (addObj.getString("idJobCustomer").matches(idJobCustomer)
                        && addObj.getString("address_type").equals("customer")) {
                    return addObj.getString("address_status").equals("0");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    @Override
    public void getGroupJobAddresses() {
        curFragmentName = getFragmentManager().findFragmentById(R.id.fragment_container).getTag();
    }

    @Override
    public void groupJobTransactions() {
        // The scan starts at "selected_index", while the chosen position is saved as
        // "selected_index_group".
        int first = prefJobs.getInt("selected_index", 0), second = 0;
        boolean firstHalf = true;
        try {
            jobHelper.arrInventoryPickupItem = new ArrayList<>();
            jobHelper.arrInventoryDeliveryItem = new ArrayList<>();
            set1loop(false);
            objGroupJobsAddress = new JSONArray(prefJobs.getString("objGroupJobsAddress", "[]"));
            // scan from the saved index to the end, then wrap around once from the start
            for (int i = 0; i < objGroupJobsAddress.length() + 1; i++) {
                // Example with five rows and a start of 3: rows 3 and 4 are visited, then first
                // becomes 0 and rows 0 to 4 are visited, stopping after row 4. With a start of 0
                // only rows 0 to 4 are visited.
                if (firstHalf)
                    i = first;
                if (objGroupJobsAddress.length() > 0 && i <= objGroupJobsAddress.length()) {
                    if (objGroupJobsAddress.getJSONObject(i).getString("address_type").equals("supplier")) {
                        if (objGroupJobsAddress.getJSONObject(i).getString("address_status").equals("0")) {

                            for (int j = 0; j < objGroupJob.length(); j++) {
                                if (objGroupJob.getJSONObject(j + "").getString("Job_CustomerId").
                                        equals(objGroupJobsAddress.getJSONObject(i).getString("idJobCustomer"))) {
                                    objJob = objGroupJob.getJSONObject(j + "");
                                    jobHelper.selectedGroupJobIndex = j;
                                    jobHelper.currentJobDetail = objJob;
                                    editorJobsData.putString("jobInfo", "" + objJob).apply();
                                    break;
                                }
                            }

                            // Only one screen change is made per call: the index is saved, pickup
                            // starts with this job alone in the consecutive set and is1loop is
                            // set.
                            if (!is1loop) {
                                editorJobsData.putInt("selected_index_group", i);
                                db.updateJobDetailTime(objJob.getString("idJobCustomer"), "JobStartTime", MyHelper.getAusDateTime());
                                jobHelper.arrayConsecutivePickup = new JSONArray();
                                jobHelper.arrayConsecutivePickup.put(objJob.getString("idJobCustomer"));
                                AppConstants.curFragmentName = "JobPickUpAddressFragment";
                                replaceFragment(new JobPickUpAddressFragment(), "JobPickUpAddressFragment");
                                set1loop(true);
                                jobHelper.isFirstTime = false;
                                jobHelper.isGroupInvoiceJob = false;
                            }
                            break;
                        }
                    } else {
                        if (objGroupJobsAddress.getJSONObject(i).getString("address_status").equals("0")) {
                            for (int j = 0; j < objGroupJobsAddress.length(); j++) {
                                if (objGroupJobsAddress.getJSONObject(j).getString("idJobCustomer").equals(objGroupJobsAddress.getJSONObject(i).getString("idJobCustomer"))
                                        && objGroupJobsAddress.getJSONObject(j).getString("address_type").equals("supplier")
                                        && objGroupJobsAddress.getJSONObject(j).getString("address_status").equals("1")) {
                                    // The group details are reloaded from "groupJobInfo" when this
                                    // activity has not loaded them yet.
                                    if (objGroupJob == null) {
                                        objGroupJob = new JSONObject(prefJobs.getString("groupJobInfo", ""));
                                    }
                                    for (int k = 0; k < objGroupJob.length(); k++) {
                                        if (objGroupJob.getJSONObject(k + "").getString("Job_CustomerId").
                                                equals(objGroupJobsAddress.getJSONObject(i).getString("idJobCustomer"))) {
                                            objJob = objGroupJob.getJSONObject(k + "");
                                            jobHelper.selectedGroupJobIndex = k;
                                            jobHelper.currentJobDetail = objJob;
                                            editorJobsData.putString("jobInfo", "" + objJob).apply();

                                            break;
                                        }
                                    }
                                    // All jobs delivered to the same customer address are gathered
                                    // and saved as "consecutiveDeliveryList" before delivery
                                    // opens.
                                    consecutiveDeliveryList = new JSONArray();
                                    if (objJob != null) {
                                        searchConsecutiveAddresses(objGroupJobsAddress.getJSONObject(i).getString("address_id"));
                                        jobHelper.arrayConsecutiveDelivery = consecutiveDeliveryList;
                                    }
                                    editorJobsData.putString("consecutiveDeliveryList", consecutiveDeliveryList + "").commit();
                                    if (!is1loop) {
                                        editorJobsData.putInt("selected_index_group", i);
                                        set1loop(true);
                                        jobHelper.isFirstTime = false;
                                        jobHelper.isGroupInvoiceJob = false;
                                        pickUpToDeliveryViewManager(new JobDeliverAddressFragment(), "JobDeliverAddressFragment");
                                    }
                                    second = 1;
                                    break;
                                }

                            }
                            if (second != 0) {
                                break;
                            }
                        }
                    }
                }

                if (i == objGroupJobsAddress.length() - 1) {
                    if (first != 0) {
                        first = 0;
                        firstHalf = true;
                    } else {
                        break;
                    }
                } else {
                    firstHalf = false;
                }
            }
            // Still false means no stop was opened. checker is true only when there are rows and
            // every row is "1".
            if (!is1loop) {
                boolean checker = objGroupJobsAddress.length() > 0;
                for (int i = 0; i < objGroupJobsAddress.length(); i++) {
                    if (objGroupJobsAddress.getJSONObject(i).getString("address_status").equals("0")) {
                        checker = false;
                        break;
                    }
                }
                JSONObject finalJobObj = objGroupJob.getJSONObject("" + (objGroupJob.length() - 1));
                if (MyHelper.checkStringIsNull(finalJobObj, "invoice_group_job", "0").matches("1") || checker) {
                    if (jobHelper.isFirstTime) {
                        int nextInvoice = objGroupJob.length();
                        for (int i = 0; i < objGroupJob.length(); i++) {
                            // The condition reads the last group job each time, so every job gets
                            // status "1" when that job's invoice_group_job is "0", and none does
                            // otherwise.
                            if (MyHelper.checkStringIsNull(objGroupJob.getJSONObject("" + (nextInvoice - 1)), "invoice_group_job", "0").matches("0")) {
                                setJobStatus(objGroupJob.getJSONObject("" + i).getString("Job_CustomerId"), "1", MyHelper.getDateTime());
                            }
                        }
                    }
                    JSONArray completeJobArray = new JSONArray(jobDetailPreference.getString("completeJobArray", "[]"));
                    JSONObject lastGroupJob = objGroupJob.getJSONObject("" + (objGroupJob.length() - 1));
                    String deliveryPriceMode = MyHelper.checkStringIsNull(lastGroupJob, "deliveryPriceMode", "0");
                    checker = containsJobId(completeJobArray, lastGroupJob.getString("Job_CustomerId"));

                    // An invoice group job not yet in "completeJobArray" is handled last. With
                    // deliveryPriceMode "1" it becomes the only consecutive delivery and opens the
                    // hourly timer. Otherwise it gets status "1" and the thank-you screen follows.
                    if (MyHelper.checkStringIsNull(lastGroupJob, "invoice_group_job", "0").matches("1") && !checker) {
                        if (deliveryPriceMode.matches("1")) {
                            jobHelper.currentJobDetail = objGroupJob.getJSONObject("" + (objGroupJob.length() - 1));
                            jobHelper.arrayConsecutiveDelivery = new JSONArray();
                            jobHelper.arrayConsecutiveDelivery.put(jobHelper.currentJobDetail.getString("idJobCustomer"));
                            editorJobsData.putString("jobInfo", "" + objGroupJob.getJSONObject("" + (objGroupJob.length() - 1))).apply();
                            editorJobsData.putString("consecutiveDeliveryList", "" + jobHelper.arrayConsecutiveDelivery).apply();
                            jobHelper.isGroupInvoiceJob = true;
                            replaceFragment(new JobHourlyTimerFragment(), "JobHourlyTimerFragment", "fade");
                        } else {
                            setJobStatus(objGroupJob.getJSONObject("" + (objGroupJob.length() - 1)).getString("idJobCustomer"), "1");
                            replaceFragment(new JobThankyouFragment(), "JobThankyouFragment");
                        }

                    } else {
                        replaceFragment(new JobThankyouFragment(), "JobThankyouFragment");
                    }
                }
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onEmptyTruck() {
        boolean isDeliveryFound = false;
        try {
            objGroupJobsAddress = new JSONArray(prefJobs.getString("objGroupJobsAddress", "[]"));
            for (int i = 0; i < objGroupJobsAddress.length(); i++) {
                if (objGroupJobsAddress.getJSONObject(i).getString("address_type").equals("customer") &&
                        objGroupJobsAddress.getJSONObject(i).getString("address_status").equals("0")) {
                    for (int j = 0; j < objGroupJobsAddress.length(); j++) {
                        if (objGroupJobsAddress.getJSONObject(j).getString("idJobCustomer").equals(objGroupJobsAddress.getJSONObject(i).getString("idJobCustomer"))
                                && objGroupJobsAddress.getJSONObject(j).getString("address_type").equals("supplier")
                                && objGroupJobsAddress.getJSONObject(j).getString("address_status").equals("1")) {
                            isDeliveryFound = true;
                            consecutiveDeliveryList = new JSONArray();
                            searchConsecutiveAddresses(objGroupJobsAddress.getJSONObject(i).getString("address_id"));
                            jobHelper.arrayConsecutiveDelivery = consecutiveDeliveryList;
                            for (int k = 0; k < objGroupJob.length(); k++) {
                                if (objGroupJob.getJSONObject(k + "").getString("Job_CustomerId").
                                        equals(objGroupJobsAddress.getJSONObject(i).getString("idJobCustomer"))) {
                                    objJob = objGroupJob.getJSONObject(k + "");
                                    jobHelper.selectedGroupJobIndex = k;
                                    jobHelper.currentJobDetail = objGroupJob.getJSONObject(k + "");
                                    objJob = objGroupJob.getJSONObject(k + "");
                                    jobHelper.selectedGroupJobIndex = k;
                                    jobHelper.currentJobDetail = objJob;
                                    editorJobsData.putString("jobInfo", "" + objGroupJob.getJSONObject(k + "")).apply();
                                    break;
                                }
                            }
                            editorJobsData.putString("consecutiveDeliveryList", consecutiveDeliveryList + "").commit();

                            replaceFragment(new JobDeliverAddressFragment(), "JobDeliverAddressFragment");
                            break;
                        }
                    }
                    if (isDeliveryFound) break;
                }
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        if (!isDeliveryFound) {
            editorJobsData.putBoolean("isEmptyTruckFlag", false).commit();
            groupJobTransactions();
        }
    }

    @Override
    public void onRoadMap() {
        isRoadMapCheck = true;
        groupJobTransactions();
    }

    @Override
    public void handleKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inp = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inp.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * When the field loses focus its background is set back to the top-edge style.
     */
    public void defaultEditeText(final EditText et) {
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    et.setBackground(getResources().getDrawable(R.drawable.edittext_top_bg));
                }
            }
        });
    }

    @Override
    public void addFooterWithAnimation(View view) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "alpha", 1f);
        animation.setDuration(1500);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                footer.removeAllViews();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animation.start();
    }

    @Override
    public void removeFooterWithAnimation(View view) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "alpha", 0f);
        animation.setDuration(1000);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                footer.removeAllViews();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animation.start();
    }

    @Override
    public boolean checkNetWork() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null)
            return connectivityManager.getActiveNetworkInfo().isAvailable();
        else
            return false;
    }


    /**
     * Count and flag for the group unload responses handled in JobStatusUpdate.
     */
    int responseCount = 0;
    boolean responseCheck = false;

    @Override
    public void JobStatusUpdate(JSONObject result) {
        boolean isGroupJob = prefJobs.getBoolean("isGroupJob", false);
        responseCount++;
        try {
            if (isGroupJob) {
                if (responseCount == idleArray.size()) {
                    responseCount = 0;
                    responseCheck = false;
                    if (result.getString("Result").equals("Internet_Access_Failed")) {
                        Toast.makeText(this, "Internet Connection Failed!", Toast.LENGTH_SHORT).show();
                    } else if (result.getString("Result").equals("Success")) {
                        if (!responseCheck) {
                            MyHelper.isJobInProgress = false;
                            finish();
                            Intent intent = new Intent(this, JobListTest.class);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            startActivity(intent);
                        } else {
                            Toast.makeText(this, "Something went Wrong in Server!!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "Something went Wrong in Server!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (result.getString("Result").equals("Internet_Access_Failed")) {
                        responseCheck = true;
                    } else {
                        responseCheck = true;
                    }
                }
            } else {
                if (result.getString("Result").equals("Internet_Access_Failed")) {
                    Toast.makeText(this, "Internet Connection Failed!", Toast.LENGTH_SHORT).show();
                } else if (result.getString("Result").equals("Success")) {
                    MyHelper.isJobInProgress = false;
                    finish();
                    Intent intent = new Intent(this, JobListTest.class);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Something went Wrong in Server!", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Saves, with a synchronous commit, the screen to return to after comment, detail, docket or
     * return screens. getChangeFragment uses it when no current name is set.
     */
    public void setBackFromComment(String frag) {
        editorJobsData.putString("commentToFragment", frag).commit();
    }

    public void clearBackFromComment() {
        editorJobsData.putString("commentToFragment", "").commit();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_dojob_container;
    }

    public String getBackFromComment() {
        return prefJobs.getString("commentToFragment", "");
    }

    /**
     * Called after a push notification changes group order. On the road map screen it lets the map
     * refresh itself. For group jobs flagged by isPushNotificationCheck it resets the current
     * consecutive pickups or deliveries to status "0". It then clears the footer and walks the
     * group again.
     */
    public void updateGroupSorting() {
        try {
            if (curFragmentName.equals("ROAD_MAP_FRAGMENT")) {
                editorJobsData.putBoolean("isRoadMap", true);
                JobRoadMapFragment.roadMapInstance.onPushNotificationRoadMap(this);
            }
            if (isPushNotificationCheck && jobHelper.isGroupJob) {
                JSONArray arraySet;
                if (jobHelper.fragmentLocation.matches("pickup"))
                    arraySet = jobHelper.arrayConsecutivePickup;
                else
                    arraySet = jobHelper.arrayConsecutiveDelivery;
                for (int i = 0; i < arraySet.length(); i++) {
                    setJobStatus(arraySet.getString(i), "0");
                }
            }
            footer = findViewById(R.id.job_footer);
            footer.removeAllViews();
            groupJobTransactions();
            isPushNotificationCheck = false;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Exact string comparison over every entry; an empty array gives false.
     */
    private boolean containsJobId(JSONArray ids, String id) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getString(i).equals(id)) return true;
        }
        return false;
    }

    /**
     * An empty suburb keeps the whole address instead of cutting it at position 0.
     */
    private String addressBeforeSuburb(String address, String suburb) {
        int index = suburb.isEmpty() ? -1 : address.indexOf(suburb);
        return index >= 0 ? address.substring(0, index) : address;
    }

    /**
     * Opens the document preview for the jobs at hand, passing their ids, project ids and
     * shortened supplier addresses as "job_ids", and "supplierLocation,customerLocation" as
     * "location_id". Group jobs list the consecutive deliveries when the stage is "delivery" and
     * the consecutive pickups otherwise; other cases list only the current job.
     */
    public void jobDocumentPreview() {
        try {
            // The PIN flag is cleared before opening the preview.
            MyHelper.pinSubmitted = false;
            Intent intent = new Intent(this, PreviewDocumentActivity.class);
            intent.putExtra("locationTag", "DoJob");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            JSONArray array = new JSONArray();
            consecutiveDeliveryList = new JSONArray(prefJobs.getString("consecutiveDeliveryList", "[]"));
            if (MyHelper.getFragmentLocation() != null) {
                if (isGroupJob) {
                    JSONArray jsonArrayId = new JSONArray();
                    if (MyHelper.getFragmentLocation().matches("delivery"))
                        jsonArrayId = consecutiveDeliveryList;
                    else
                        jsonArrayId = jobHelper.arrayConsecutivePickup;
                    for (int i = 0; i < jsonArrayId.length(); i++) {
                        for (int j = 0; j < objGroupJob.length(); j++) {
                            if (jsonArrayId.getString(i).matches(objGroupJob.getJSONObject(j + "").getString("Job_CustomerId"))) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("idJobCustomer", "" + objGroupJob.getJSONObject(j + "").getString("Job_CustomerId"));
                                jsonObject.put("project_id", "" + objGroupJob.getJSONObject(j + "").getString("project_id"));
                                // Keeps the address text before the suburb. Example: "5 Long Rd
                                // Eastwood 4000" cut at "Eastwood" gives "5 Long Rd ". A suburb
                                // that does not occur keeps the whole address.
                                String supplierAddress = addressBeforeSuburb(objGroupJob.getJSONObject("" + j).getString("Supplier_Address"),
                                        objGroupJob.getJSONObject("" + j).getString("Supplier_Suburb"));
                                jsonObject.put("Supplier_Address", "" + supplierAddress);
                                array.put(jsonObject);
                                break;
                            }
                        }
                    }
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("idJobCustomer", objJob.getString("Job_CustomerId"));
                    jsonObject.put("project_id", "" + objJob.getString("project_id"));
                    String supplierAddress = addressBeforeSuburb(objJob.getString("Supplier_Address"),
                            objJob.getString("Supplier_Suburb"));
                    jsonObject.put("Supplier_Address", "" + supplierAddress);
                    array.put(jsonObject);
                }
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("idJobCustomer", objJob.getString("Job_CustomerId"));
                jsonObject.put("project_id", "" + objJob.getString("project_id"));
                String supplierAddress = addressBeforeSuburb(objJob.getString("Supplier_Address"),
                        objJob.getString("Supplier_Suburb"));
                jsonObject.put("Supplier_Address", "" + supplierAddress);
                array.put(jsonObject);
            }
            intent.putExtra("job_ids", "" + array);
            String location = objJob.getString("Supplier_LocationId") + "," + objJob.getString("Customer_LocationId");
            intent.putExtra("location_id", location);
            startActivity(intent);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (AppConstants.curFragmentName.matches("JobDeliverStartFragment")
                || AppConstants.curFragmentName.matches("JobPickUpStartFragment")) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (v instanceof AutoCompleteTextView) {
                    Rect outRect = new Rect();
                    v.getGlobalVisibleRect(outRect);
                    if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        ((AutoCompleteTextView) v).dismissDropDown();
                        v.getOnFocusChangeListener().onFocusChange(v, false);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } else {
                        ((AutoCompleteTextView) v).showDropDown();
                    }
                }
            }
        } else {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (AppConstants.curFragmentName.matches("JobDetailFragment")) {
                    event.setEdgeFlags(268435456);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Draws the job header and border for one row of the item list, which is grouped by job id in
     * jobHelper.arrayItemData. A row that continues the job above hides its header and picks a
     * border from its neighbours. Example: [A, A] at position 1 is last, so current, previous and
     * next are all "" and the top-open border is used. The first row of a job shows the job id,
     * reference number and the other address.
     */
    public void customFieldsAndDrawBorder(int position, TextView jobId, RelativeLayout borderLayout, View separator, LinearLayout header, TextView reference, TextView address, String fragLocation) {
        try {
            String current, previous, next;
            // Neighbour ids are read only when a next row exists; for the last row all three stay
            // "".
            if (jobHelper.arrayItemData.size() - 1 > position) {
                current = jobHelper.arrayItemData.get(position).getJobId();
                if (position == 0) previous = "";
                else previous = jobHelper.arrayItemData.get(position - 1).getJobId();
                next = jobHelper.arrayItemData.get(position + 1).getJobId();
            } else {
                current = "";
                previous = "";
                next = "";
            }
            if (position != 0 && jobHelper.arrayItemData.get(position).getJobId().matches(jobHelper.arrayItemData.get(position - 1).getJobId())) {
                header.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
                if (current.matches(next) && current.matches(previous))
                    borderLayout.setBackgroundResource(R.drawable.job_address_container_bottom_top_null);
                else if (current.matches(previous) && !current.matches(next))
                    borderLayout.setBackgroundResource(R.drawable.job_address_container_top_null);
                else if (!current.matches(previous) && !current.matches(next))
                    borderLayout.setBackgroundResource(R.drawable.job_address_container);
                if (current.matches("")) {
                    borderLayout.setBackgroundResource(R.drawable.job_address_container_top_null);
                }
                if (jobHelper.arrayItemData.get(position).getRowType().matches("CustomFields")) {
                    jobHelper.arrayItemData.get(position + 1).getRowType().matches("Items");
                }
            } else {
                header.setVisibility(View.VISIBLE);
                if(position>0)
                    separator.setVisibility(View.VISIBLE);
                jobId.setText(String.format("Job Id : %s", jobHelper.arrayItemData.get(position).getJobId()));
                // Every first row except the last in the list gets the bottom-open border, joining
                // it to the rows below.
                if (jobHelper.arrayItemData.size() - 1 != position) {
                    borderLayout.setBackgroundResource(R.drawable.job_address_container_bottom_null);
                }
                JSONObject object = jobHelper.searchJobDetail(jobHelper.arrayItemData.get(position).getJobId());
                reference.setText(String.format("Reference Number : %s", object.getString("job_Number")));
                // With BLE auto load the address line is hidden. Otherwise pickup screens show the
                // delivery address and other screens show the pickup address.
                if (jobHelper.isBLEAutoLoad) {
                    address.setVisibility(View.GONE);
                } else {
                    if (fragLocation.matches("pickup"))
                        address.setText(String.format("Deliver Address : %s", object.getString("delivery_address")));
                    else
                        address.setText(String.format("PickUp Address : %s", object.getString("pickup_address")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves from pickup to delivery. When "onRoutetoDeliveryChecklist" is "1" the checklist data
     * is prepared first. If jobHelper.isLRCheckList is set, the load restraint checklist is shown
     * instead of the given fragment and the stage becomes "delivery". Otherwise the given fragment
     * slides in.
     */
    public void pickUpToDeliveryViewManager(Fragment fragment, String fragmentTag) {
        jobHelper.arrayEmailDeliveryTypes = new ArrayList<>();
        if (loginPreferences.getString("onRoutetoDeliveryChecklist", "0").matches("1")) {
            jobHelper.setLoadRestraintCheckListData();
        }
        if (jobHelper.isLRCheckList) {
            jobHelper.fragmentLocation = "delivery";
            AppConstants.curFragmentName = "LoadRestraintCheckListFragment";
            replaceFragment(new LoadRestraintCheckListFragment(), "LoadRestraintCheckListFragment", "slideout");
        } else{
            AppConstants.curFragmentName = fragmentTag;
            replaceFragment(fragment, fragmentTag, "slideout");
        }

    }

    /**
     * Collects into arrayHourlyTimerJobs the consecutive deliveries whose deliveryPriceMode is "1"
     * and resets the timer index. It returns whether any were found. A null or empty delivery set
     * returns false and leaves both untouched.
     */
    public boolean checkTimerScreenEnabled() {
        boolean isHourly = false;
        if (jobHelper.arrayConsecutiveDelivery != null && jobHelper.arrayConsecutiveDelivery.length() > 0) {
            jobHelper.arrayHourlyTimerJobs = new ArrayList<>();
            jobHelper.jobTimerIndex = 0;
            for (int i = 0; i < jobHelper.arrayConsecutiveDelivery.length(); i++) {
                try {
                    if (MyHelper.checkStringIsNull(
                            jobHelper.searchJobDetail(jobHelper.arrayConsecutiveDelivery.getString(i)),
                            "deliveryPriceMode").matches("1")) {
                        jobHelper.arrayHourlyTimerJobs.add(jobHelper.arrayConsecutiveDelivery.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            isHourly = jobHelper.arrayHourlyTimerJobs.size() > 0;
        }
        return isHourly;
    }

    /**
     * Chooses the next step after delivery in order: hourly timer, pending dockets, proof of
     * delivery, completion. Dockets send status "69" and open the docket screen with the pending
     * ids and "isJobFinished" "1".
     */
    public void handleTimerFragmentTransaction() {
        try {
            jobHelper.jobStatus = "0";
            if (instance.checkTimerScreenEnabled())
                instance.replaceFragment(new JobHourlyTimerFragment(), "JobHourlyTimerFragment","fade");
            else if (checkDocketPending().length() > 0) {
                setJobStatus(jobHelper.currentJobDetail.getString("idJobCustomer"), "69");
                jobHelper.loadItemNav = "2";
                Bundle bundle = new Bundle();
                bundle.putString("isJobFinished", "1");
                bundle.putString("pendingJobIds", String.valueOf(pendingJobIds));
                replaceFragment(new JobDocketFragment(), "JobDocketFragment", bundle, false);
            } else if (instance.checkPodEnabled()) {
                instance.replaceFragment(new JobProofOfDeliveryFragment(), "JobProofOfDeliveryFragment","fade");
            } else {
                instance.setupJobTransaction();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Starts an hourly hire job. It saves the start time through db.updateJobDetailTime, opens the
     * pickup start screen in hourly mode and stores the start in MyHelper.jobStartTime as epoch
     * milliseconds.
     */
    public void manageHourlyHireTransaction() {
        try {
            db.updateJobDetailTime(objJob.getString("idJobCustomer"), "JobStartTime", MyHelper.getAusDateTime());
            JobPickUpStartFragment fragment = new JobPickUpStartFragment();
            Bundle bundle = new Bundle();
            bundle.putString("jobType", "hourlyHire");
            replaceFragment(fragment, "JobPickUpStartFragment", bundle, false);
            MyHelper.jobStartTime = System.currentTimeMillis();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Filled by checkDocketPending and passed as text in docket bundles. navigateToDocketWithFlag
     * sends the last computed value, so checkDocketPending should run first.
     */
    private JSONArray pendingJobIds = new JSONArray();

    /**
     * True when the "proof_of_docket" setting is "1", the screen is neither confirmation nor
     * docket and the job is not jobType "4". Any exception gives false.
     */
    public boolean checkDocketEnabled() {
        try {
            if (loginPreferences.getString("proof_of_docket", "").matches("1") &&
                    !AppConstants.curFragmentName.matches("JobConfirmationFragment")
                    && !AppConstants.curFragmentName.matches("JobDocketFragment") &&
                    !MyHelper.checkStringIsNull(jobHelper.currentJobDetail, "jobType").matches("4")) {
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when "proof_of_docket" is "1" and the saved job enables dockets at supplier or customer
     * (sDocket_Enabled or cDocket_Enabled "1").
     */
    public boolean checkDocketEnabled_General() {
        try {
            String docketEnabled = loginPreferences.getString("proof_of_docket", "");
            objJob = new JSONObject(prefJobs.getString("jobInfo", "" + objJob));
            if (docketEnabled.matches("1")) {
                if (MyHelper.checkStringIsNull(objJob, "sDocket_Enabled", "0").matches("1") ||
                        (MyHelper.checkStringIsNull(objJob, "cDocket_Enabled", "0").matches("1")))
                    return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Lists the jobs still needing a docket. For group jobs these are the jobs in the consecutive
     * delivery set whose "docketUploaded" is "0" or missing; for a single job it is the saved job
     * under the same rule. When dockets are off the list is empty.
     */
    public JSONArray checkDocketPending() {
        try {
            pendingJobIds = new JSONArray();
            if (checkDocketEnabled_General()) {
                if (jobHelper.isGroupJob) {
                    JSONObject groupJobs = new JSONObject(prefJobs.getString("groupJobInfo", "{}"));
                    for (int i = 0; i < groupJobs.length(); i++) {
                        if (containsJobId(jobHelper.arrayConsecutiveDelivery, groupJobs.getJSONObject(i + "").getString("idJobCustomer"))){
                            if(MyHelper.checkStringIsNull(groupJobs.getJSONObject(i + ""), "docketUploaded", "0").matches("0")){
                                pendingJobIds.put(groupJobs.getJSONObject(i + "").getString("idJobCustomer"));
                            }
                        }
                    }
                } else {
                    JSONObject singleJob = new JSONObject(prefJobs.getString("jobInfo", "{}"));
                    if (MyHelper.checkStringIsNull(singleJob, "docketUploaded", "0").matches("0")) {
                        pendingJobIds.put(singleJob.getString("idJobCustomer"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return pendingJobIds;
    }

    /**
     * True only when nothing follows item delivery: pod_enabled is not "1" and both delivery
     * checklist and terms ids are absent or "0". Example: pod "0", checklist "0" and terms "5"
     * give false. A parse error gives true.
     */
    public boolean checkIfDeliverItemIsLast() {
        try {
            objJob = new JSONObject(prefJobs.getString("jobInfo", "" + objJob));
            if (objJob.getString("pod_enabled").matches("1")) return false;
            else if (objJob.has("dtDeliveryChecklistId") && !objJob.getString("dtDeliveryChecklistId").matches("0"))
                return false;
            else return !objJob.has("dtDeliveryTermCondId") || objJob.getString("dtDeliveryTermCondId").matches("0");
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return true;
    }

    /**
     * True unless proof of delivery is enabled for the saved job; a parse error gives true.
     */
    public boolean checkIfDeliveryTypeIsLast() {
        try {
            objJob = new JSONObject(prefJobs.getString("jobInfo", "" + objJob));
            return !objJob.getString("pod_enabled").matches("1");
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return true;
    }

    /**
     * Opens the docket screen as the final step for the current job. It sends status "69", and the
     * bundle carries the calling screen's tag and the pending ids from the last checkDocketPending
     * call.
     */
    public void navigateToDocketWithFlag(String fragmentTag) {
        try {
            setJobStatus(jobHelper.currentJobDetail.getString("idJobCustomer"), "69");
            Bundle bundle = new Bundle();
            bundle.putString("isJobFinished", "1");
            bundle.putString("fragmentTag", fragmentTag);
            bundle.putString("pendingJobIds", String.valueOf(pendingJobIds));
            instance.replaceFragment(new JobDocketFragment(), "JobDocketFragment", bundle, false);
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Marks no job in progress, opens the job list above cleared activities and closes this
     * screen.
     */
    public void navigateToJobList() {
        MyHelper.isJobInProgress = false;
        Intent intent = new Intent(DoJob.this, JobListTest.class);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Saves docket data on a background thread. For each docket marked added, images are written
     * to files by the docket fragment and their paths are saved with "time&latitude,longitude" and
     * the docket index. A docket without images is saved through saveJobDocket. The job's docket
     * flag is updated either way. The listener runs on the UI thread after the last entry; an
     * empty list or an exception means it is never called.
     */
    public void publishDocketDataThread(final Activity activity, final DB db, final ArrayList<JobDocketData> jobDocketDataArray, final DocketSubmissionListener docketSubmissionListener) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LocationHelper locationHelper = LocationHelper.getInstance();
                        final String imageLocation = locationHelper.getLatitude() + "," + locationHelper.getLongitude();
                        for (int jobIndex = 0; jobIndex < jobDocketDataArray.size(); jobIndex++) {
                            JobDocketData docketData = jobDocketDataArray.get(jobIndex);
                            if (docketData.isDocketAdded) {
                                String docketNumber = docketData.getDocketNumber();
                                String jobId = docketData.getDocketJobId();
                                if (docketData.arrayBitmap != null && docketData.arrayBitmap.size() > 0) {
                                    ArrayList<File> arrayDocketImages = JobDocketFragment.instance.createImages(docketData, jobIndex);
                                    for (int imgSize = 0; imgSize < arrayDocketImages.size(); imgSize++) {
                                        String imagePath = arrayDocketImages.get(imgSize).getPath();
                                        String timeAndLocation = MyHelper.getDateTime() + "&" + imageLocation;
                                        db.saveTracknImagesPath(jobId, "Docket", docketNumber, imagePath, timeAndLocation, jobIndex);
                                    }
                                } else {
                                    Request request = Request.getInstance(activity);
                                    String docketIndex = "" + jobIndex;
                                    request.saveJobDocket(jobId, docketNumber, imageLocation, docketIndex, "0");
                                }
                                jobHelper.updateDocketStatusParam(jobId);
                            }
                            if (jobIndex == jobDocketDataArray.size() - 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (docketSubmissionListener != null) {
                                            docketSubmissionListener.onSubmissionEnd(true);
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
            thread.start();
        }

    /**
     * Ends the return-to-base flow. Reaching base clears the screen and location state and the
     * stored return bundles; otherwise the job is marked available again. The base keys are
     * removed from logindata. While the thank-you screen's dynamic view is active nothing else
     * happens; otherwise the driver goes to job acceptance or the job list.
     */
    public void returnToBaseTransaction(boolean isBaseReached) {
        if (isBaseReached) {
            MyHelper.isNewJobAssigned = true;
            AppConstants.curFragmentName = "";
            MyHelper.fragmentLocation = "";
            jobHelper.fragmentLocation = "";
            jobHelper.returnToBaseBundle = null;
            jobHelper.returnToBaseAddressBundle = null;
        } else {
            MyHelper.isNewJobAssigned = false;
            getSharedPreferences("jobDetailData", MODE_PRIVATE).edit().putBoolean("isJobAvailable",true).apply();
        }

        SharedPreferences.Editor editor= getSharedPreferences("logindata", MODE_PRIVATE).edit();
        editor.remove("baseFragmentLocation").apply();
        editor.remove("isQuestionAsked").apply();

        if(jobHelper!=null&&jobHelper.thankYouFragDynamicViewState)return;

        if (loginPreferences.getString("job_acceptance", "").matches("driver")) {
            Intent intent = new Intent(DoJob.this, JobAcceptanceActivity.class);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            MyHelper.isJobInProgress = false;
            Intent intent = new Intent(DoJob.this, JobListTest.class);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
    /**
     * When "return_to_base_enabled" is "1" and a "defaultLocationId" is set, it looks up that
     * base's full address and passes the base to saveSelectedBaseLocation with the flags true and
     * false. An empty address is sent when no base row is found.
     */
    public void driverToOthersStatus() {
        try {
            if (this.loginPreferences != null && loginPreferences.contains("return_to_base_enabled") && this.loginPreferences.getString("return_to_base_enabled", "0").matches("1")
                    && this.loginPreferences.contains("defaultLocationId") && !this.loginPreferences.getString("defaultLocationId", "").matches("")) {
                Request r = Request.getInstance();
                String address = "";
                Cursor cursor = db.getBaseAddress(this.loginPreferences.getString("defaultLocationId", ""));
                if (cursor.getCount() > 0) {
                    JSONObject jsonObject = new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("data")));
                    address = jsonObject.getString("fullAddress");
                }
                r.saveSelectedBaseLocation(this.loginPreferences.getString("defaultLocationId", ""), true, false, address);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
