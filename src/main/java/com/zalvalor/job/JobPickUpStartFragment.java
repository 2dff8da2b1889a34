/*
 * Runs the screen where a driver starts a job at its pickup point. It decides whether the driver
 * is at the pickup location, collects an optional wrong-location reason, and on start moves the
 * job into its loading stage. onActivityCreated chooses the hourly-hire path or the normal pickup
 * path; the normal path reads login and job preferences, sets the location indicator, and can lock
 * the start button behind an override while loader items are pending. startJobButtonPressed stores
 * any location comment and calls replaceFragment, which either opens a dialog to pick dynamic
 * items or calls handleJobStatusAndFragmenTransaction directly. State is shared through the
 * JobHelper singleton, the DoJob activity instance and the static instance field.
 */
package com.zalvalor.job;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.AdapterItemsTableView;
import com.zalvalor.adapters.DynamicItemAdapter;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.DynamicJobHelper;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.LocationHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.model.ItemStateAndQuantityManager;
import com.zalvalor.model.PickupItemDetailData;
import com.zalvalor.trackn.JobListTest;
import com.zalvalor.trackn.R;
import com.zalvalor.util.CustomTextWatcher;
import com.zalvalor.util.ExpandableHeightListView;
import com.zalvalor.util.ExpandableHeightRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two listener callbacks are overridden: updateJobItemsResponse continues the dynamic-item flow
 * after the server replies, and setItemSelectionData is left empty.
 */
public class JobPickUpStartFragment extends BaseFragment implements DynamicItemAdapter.EventListener {
    /**
     * Set to the live fragment in onActivityCreated and cleared in onDetach only while it still
     * points at this fragment, so an older fragment detaching late cannot wipe a newer one.
     */
    public static JobPickUpStartFragment instance;
    TextView txtTitle, pickupLocationIndicator;
    ImageView btnStartJob;
    ImageButton btnBack, btnComment;
    AutoCompleteTextView actvLocationComment;
    /**
     * "logindata" holds server, truck and driver settings; "jobdata" holds the current job
     * serialized under "jobInfo", plus location and mode flags.
     */
    SharedPreferences prefJobData, loginPreferences;
    SharedPreferences.Editor editorJobData;
    String driverID, mainURL, truckID;
    /**
     * Current job parsed from the "jobInfo" preference in normalJobTypeManager; replaceFragment,
     * the Done handler and updateJobItemsResponse all read it, so they need the normal path to
     * have run first.
     */
    JSONObject obj;
    /**
     * Parsed from job info; defaults to an empty array when the key is absent.
     */
    JSONArray geofenceCoordinates = null;
    String idJobCustomer = "", currentLocationAddressId = "", currentLocation = "";
    /**
     * Set by updateUI; when true, startJobButtonPressed skips the wrong-location reason check
     * entirely.
     */
    boolean atPickupLocation = false;
    TextView tvPickupLocationAddress;
    /**
     * jobMode comes from the "jobType" argument: an empty string selects normal pickup, any other
     * value selects hourly hire. initialJobId starts empty, and any consecutive pickup id it
     * matches is left out of the status loops.
     */
    private String jobMode = "", initialJobId = "";
    RecyclerView itemArrayRV;
    /**
     * Rebuilt each time the item dialog opens; the Done handler reads each entry's selection flag
     * from this list.
     */
    ArrayList<PickupItemDetailData> itemArray = new ArrayList<>();

    JobHelper jobHelper;
    LinearLayoutManager llm;
    LinearLayout llDescription;
    RelativeLayout rlOverride;
    /**
     * Suggestions for the location reason dropdown; the embedded newlines split each suggestion
     * over two lines in its row.
     */
    String[] reasonArray = new String[]{"I was provided with wrong address. I am at \nthe right address now.", "Address correct, but the loading dock is at a \ndifferent street address."};
    /**
     * Filled only when getPickUpFragmentState decides loader sync applies; while it is null,
     * getAnyItemLoaderPending returns false.
     */
    JSONArray totalItemsArray = null;
    DynamicJobHelper dynamicJobHelper;
    /**
     * Keyed by item id string. Filled when Done is pressed and read by updateJobItemsResponse to
     * map returned item ids back to item details. Entries from earlier dialogs are not removed.
     */
    HashMap<String, PickupItemDetailData> selectedItemArray = new HashMap<>();

    @Override
    protected String getCurrentFragmentName() {
        return "JobPickUpStartFragment";
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_job_start_loaditem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View v = inflater.inflate(getLayoutResourceId(), container, false);

        initializeViews(v);

        return v;
    }

    /**
     * The back and comment buttons are looked up in the host activity's layout, not this
     * fragment's view, so the click listeners set later replace any set by other screens in the
     * same activity.
     */
    private void initializeViews(View view) {
        btnBack = getActivity().findViewById(R.id.btn_back);

        btnComment = getActivity().findViewById(R.id.btn_comment);
        btnComment.setBackgroundResource(R.drawable.btn_comment);

        tvPickupLocationAddress = view.findViewById(R.id.tv_pickup_address);
        llDescription = view.findViewById(R.id.ll_description);
        txtTitle = view.findViewById(R.id.txt_title);
        btnStartJob = view.findViewById(R.id.btn_job_start_loaditems);

        actvLocationComment = view.findViewById(R.id.actv_location_reason);
        rlOverride = view.findViewById(R.id.btnOveride);
        itemArrayRV = view.findViewById(R.id.rv_items_table);
        // Created here but attached to the RecyclerView only when loader items are listed in
        // getPickUpFragmentState.
        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(RecyclerView.VERTICAL);

        pickupLocationIndicator = view.findViewById(R.id.pickup_location_indicator);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instance = this;
        AppConstants.curFragmentName = "JobPickUpStartFragment";

        // With no arguments, jobMode stays "" and the normal flow runs. updateUI also acts only
        // when there are no arguments.
        if (getArguments() != null) {
            jobMode = getArguments().getString("jobType");
        }
        jobHelper = JobHelper.getInstance();
        dynamicJobHelper = new DynamicJobHelper(getActivity(), jobHelper.currentJobDetail);
        actvLocationComment.dismissDropDown();
        actvLocationComment.setText(jobHelper.locationComment);
        actvLocationComment.addTextChangedListener(new CustomTextWatcher(actvLocationComment, "JobPickUpStartFragment"));

        // matches("") is true only for the empty string, so any non-empty jobType leads to the
        // hourly-hire view.
        if (jobMode.matches("")) {
            normalJobTypeManager("");
        } else {
            hourlyHireView();
        }

        // In normal mode, back returns to the pickup address screen inside DoJob. Otherwise the
        // activity finishes and the job list opens with a slide-out transition.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (jobMode.matches("")) {
                    DoJob.instance.replaceFragment(new JobPickUpAddressFragment(),
                            "JobPickUpAddressFragment", "slide");
                } else {
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(),
                            JobListTest.class);
                    getActivity().overridePendingTransition(R.anim.slide_in_left,
                            R.anim.slide_out_right);
                    startActivity(intent);
                }


            }
        });

        // The flag is true on entering this screen; handleJobStatusAndFragmenTransaction clears it
        // before moving to the load or condition screens.
        if (!jobHelper.fragmentCosecutiveState) {
            jobHelper.fragmentCosecutiveState = true;
        }

        // Runs after the mode-specific setup above, so location state, job id and preferences are
        // already loaded when the start fires. Only the normal pickup flow loads them.
        if (jobHelper.isBLEAutoLoad && jobMode.matches("")) {
            // Auto-start driven by BLE loading skips the manual button press but still goes
            // through the same location and comment checks.
            startJobButtonPressed();
        }
    }

    /**
     * Hides the description and comment button and wires start for hourly hire: the start button
     * sends status "21" with the current time for the current job, marks beginStatus in the job
     * detail, then shows the hourly hire screen.
     */
    private void hourlyHireView() {
        llDescription.setVisibility(View.GONE);
        btnComment.setVisibility(View.GONE);
        txtTitle.setTextSize(15);
        txtTitle.setText("Press Start Button To Start Job");
        btnStartJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // If idJobCustomer is missing, getString throws here, so no status is sent,
                    // the job is not flagged and the screen stays.
                    listener.setJobStatus(jobHelper.currentJobDetail.getString("idJobCustomer"), "21", MyHelper.getDateTime());
                    JobHourlyHireFragment hireFragment = new JobHourlyHireFragment();
                    jobHelper.currentJobDetail.put("beginStatus", true);
                    DoJob.instance.replaceFragment(hireFragment,
                            "JobHourlyHireFragment");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Public entry for the normal pickup flow, called with "" from onActivityCreated. A
     * loaderStatus of "8", together with truck_sync_lock "1", starts the job automatically once no
     * loader item is pending. The order matters: preferences and job info load first, then
     * updateUI, then getPickUpFragmentState fills totalItemsArray, which the pending check reads.
     */
    public void normalJobTypeManager(String loaderStatus) {

        ArrayAdapter<String> myAdapter = new ArrayAdapter<>(getActivity(), R.layout.select_dialog_item, R.id.pickUpTextView, reasonArray);
        actvLocationComment.setAdapter(myAdapter);

        actvLocationComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // The 100 ms delay lets focus settle before the dropdown opens. By the time the
                // runnable runs, the activity may be gone or finishing, so it checks again before
                // showing the dropdown.
                if (hasFocus) {//Prevent crashing app when minimize + show dropdown
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                actvLocationComment.showDropDown();
                            }
                        }
                    }, 100);
                } else {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        actvLocationComment.dismissDropDown();
                    }
                }
            }
        });

        MyHelper myHelper = MyHelper.getInstance(getActivity());
        myHelper.hideKeyBoard(actvLocationComment, AppConstants.KEYBOARD_TEXT);
        btnComment.setVisibility(View.VISIBLE);

        // During BLE auto-load the activity footer is left in place; otherwise it is emptied.
        if (!jobHelper.isBLEAutoLoad) {
            LinearLayout llFooter = getActivity().findViewById(R.id.job_footer);
            llFooter.removeAllViews();
        }

        // Mode 0 is Context.MODE_PRIVATE. Missing keys read as empty strings.
        loginPreferences = getActivity().getSharedPreferences("logindata", 0);
        mainURL = loginPreferences.getString("serverAddressText", "");
        truckID = loginPreferences.getString("TruckId", "");
        driverID = loginPreferences.getString("DriverId", "");
        DoJob.instance.setButtonVisibility(true);
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onComment("JobPickUpStartFragment");
            }
        });
        btnStartJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startJobButtonPressed();
            }
        });

        // Stays "false" if job info fails to parse. "false" does not contain "onPickUp", so
        // updateUI then shows the driver as away from the pickup.
        String locationState = "false";
        prefJobData = getActivity().getSharedPreferences("jobdata", 0);
        editorJobData = prefJobData.edit();
        // Clearing resumeFragment records that no later screen should be resumed for this job.
        editorJobData.putString("resumeFragment", "").apply();

        try {
            // An empty or malformed "jobInfo" throws here, leaving obj unset. Later reads of obj
            // then fail inside their own try blocks, so their work is skipped.
            obj = new JSONObject(prefJobData.getString("jobInfo", ""));

            idJobCustomer = MyHelper.checkStringIsNull(obj, "Job_CustomerId", "");
            currentLocationAddressId = MyHelper.checkStringIsNull(obj, "Supplier_LocationId", "");
            currentLocation = MyHelper.checkStringIsNull(obj, "pickup_address", "");
            // Only a stored value containing "onPickUp" marks the driver as at the pickup. A
            // missing value defaults to "true", which counts as away.
            locationState = prefJobData.getString("onCurLocation", "true");
            geofenceCoordinates = new JSONArray(MyHelper.checkStringIsNull(obj, "supplierLicationAddressGeofenceCoordinates", "[]"));
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        updateUI(locationState);

        tvPickupLocationAddress.setText(currentLocation);

        // Must run before the pending check below, because it is the only place that fills
        // totalItemsArray.
        getPickUpFragmentState();

        try {
            boolean isItemLoaderPending = getAnyItemLoaderPending();
            // No pending loader item: any override lock is removed and start is enabled. When
            // items are pending, the override lock set by getPickUpFragmentState stays in place.
            if (!isItemLoaderPending) {
                jobHelper.isItemLoaderStatusPending = false;
                rlOverride.setVisibility(View.GONE);
                btnStartJob.setEnabled(true);
                txtTitle.setText("Press the Start Button to pickup items");

                // Both checks use regex matches, so only the exact strings "8" and "1" pass.
                if(loaderStatus.matches("8") && loginPreferences.getString("truck_sync_lock", "").matches("1"))
                    startJobButtonPressed();
            } else {
                jobHelper.isItemLoaderStatusPending = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when some item has fromLoader "0" and itemLoaderEnabled "1". Example:
     * [{fromLoader "1", itemLoaderEnabled "1"}, {fromLoader "0", itemLoaderEnabled "1"}] returns
     * true at index 1. Android's getString turns numeric 0 into "0". A missing key or parse error
     * returns false.
     */
    private boolean getAnyItemLoaderPending() {
        try {
            if (totalItemsArray != null && totalItemsArray.length() > 0) {
                for (int i = 0; i < totalItemsArray.length(); i++) {
                    if (totalItemsArray.getJSONObject(i).getString("fromLoader").matches("0")) {
                        if (totalItemsArray.getJSONObject(i).getString("itemLoaderEnabled").matches("1")) {
                            return true;
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
        return false;
    }


    //Condition Pending check while normal load job
    private void getPickUpFragmentState() {
        try {
            boolean isAnyItemLoader = getIfAnyItemLoader();
            String enableSync = loginPreferences.getString("enableSyncTruck", "");
            String truckSyncLock = loginPreferences.getString("truck_sync_lock", "");
            String isLoaderLocation = MyHelper.checkStringIsNull(obj, "isLoaderLocation", "0");//If at loader location then only its enabled

            if (isLoaderLocation.matches("1") && enableSync.matches("1") && truckSyncLock.matches("1") && isAnyItemLoader) {//show override button

                // totalItemsArray is assigned only here, so getAnyItemLoaderPending sees items
                // only when these conditions held.
                totalItemsArray = fetchJobItemsArray();

                if (totalItemsArray != null && totalItemsArray.length() > 0) {
                    AdapterItemsTableView adapterItemsTableView = new AdapterItemsTableView(getActivity(), totalItemsArray, "0");
                    itemArrayRV.setAdapter(adapterItemsTableView);
                    itemArrayRV.setLayoutManager(llm);
                }

                // A missing EnableNormalMode reads as "0", so the start button is locked by
                // default in this mode.
                if (prefJobData.getString("EnableNormalMode", "0").matches("0")) {//Disable normal load
                    rlOverride.setVisibility(View.VISIBLE);
                    btnStartJob.setEnabled(false);
                    txtTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    txtTitle.setText("Please wait for automatic loading.\n To manually start loading, please press the Override button");

                    // The override only unlocks this view. Nothing is saved, so re-entering the
                    // screen locks it again.
                    rlOverride.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rlOverride.setVisibility(View.GONE);
                            btnStartJob.setEnabled(true);
                            txtTitle.setText("Press the Start Button to pickup items");
                        }
                    });
                } else {
                    rlOverride.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For a group job with a non-empty consecutive list, concatenates the items_json of each
     * listed job in list order. Example: jobs with 2 and 3 items give 5 entries. Otherwise it
     * copies the current job's items. A parse error stops the copy and returns the items gathered
     * so far.
     */
    private JSONArray fetchJobItemsArray() {
        JSONArray totalItems = new JSONArray();

        try {
            JSONArray items;
            if (jobHelper != null && jobHelper.isGroupJob && jobHelper.arrayConsecutivePickup != null && jobHelper.arrayConsecutivePickup.length() > 0) {
                for (int i = 0; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                    JSONObject jobDetail = jobHelper.searchJobDetail(jobHelper.arrayConsecutivePickup.getString(i));

                    items = new JSONArray(jobDetail.getString("items_json"));
                    for (int k = 0; k < items.length(); k++) {
                        totalItems.put(items.getJSONObject(k));
                    }
                }
            } else {
                items = new JSONArray(obj.getString("items_json"));
                for (int j = 0; j < items.length(); j++) {
                    totalItems.put(items.getJSONObject(j));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return totalItems;
    }

    /**
     * Uses the same job selection as fetchJobItemsArray but stops at the first item with
     * itemLoaderEnabled "1". Any parse error returns false.
     */
    private boolean getIfAnyItemLoader() {
        try {
            JSONArray items;
            if (jobHelper != null && jobHelper.isGroupJob && jobHelper.arrayConsecutivePickup != null && jobHelper.arrayConsecutivePickup.length() > 0) {
                for (int i = 0; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                    JSONObject jobDetail = jobHelper.searchJobDetail(jobHelper.arrayConsecutivePickup.getString(i));

                    items = new JSONArray(jobDetail.getString("items_json"));
                    for (int k = 0; k < items.length(); k++) {
                        if (items.getJSONObject(k).getString("itemLoaderEnabled").matches("1")) {
                            return true;
                        }
                    }
                }
            } else {
                items = new JSONArray(obj.getString("items_json"));
                for (int j = 0; j < items.length(); j++) {
                    if (items.getJSONObject(j).getString("itemLoaderEnabled").matches("1")) {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Clears the current status, job id and shared item state before leaving the screen. Then one
     * of three things happens: at the pickup it goes straight on; away from the pickup with no
     * reason while incorrect_location_comments is "1" it shows a toast and stops; otherwise it
     * stores any reason as a comment and goes on.
     */
    private void startJobButtonPressed() {
        jobHelper.currentStatus = "";
        jobHelper.currentJobId = "";
        pickupLocationIndicator.clearAnimation();
        MyHelper.isViewCreated = false;
        // Drops the shared ItemStateAndQuantityManager instance.
        ItemStateAndQuantityManager.instance = null;

        // Hourly hire mode never loads loginPreferences.
        if (loginPreferences == null) {
            loginPreferences = getActivity().getSharedPreferences("logindata", 0);
        }

        if (atPickupLocation) {
            replaceFragment();
        } else if (jobHelper.locationComment.matches("") && loginPreferences.getString("incorrect_location_comments", "").matches("1")) {
            Toast.makeText(getActivity(), "You are not at pickup location. Enter Reason First!",
                    Toast.LENGTH_LONG).show();
        } else {
            String strLocationComment = "";
            if (!jobHelper.locationComment.matches("")) {
                // Example: the reason "Gate closed" becomes "At wrong pickup location - Gate
                // closed". With no reason, locationComment becomes "" and no comment is sent.
                strLocationComment = "At wrong pickup location - "
                        + jobHelper.locationComment;
            }
            jobHelper.locationComment = strLocationComment;

            if (!strLocationComment.matches("")) {
                Request request = Request.getInstance(getActivity());
                LocationHelper locationHelper = LocationHelper.getInstance();
                // The comment is tagged with the driver's current position in "lat,lng" form.
                String position = locationHelper.getLatitude() + ","
                        + locationHelper.getLongitude();
                request.storeComment(request.driverId, strLocationComment,
                        idJobCustomer, position);
            }
            replaceFragment();
        }

    }

    /**
     * Public, so location updates can refresh the indicator. It acts only when the fragment has no
     * arguments. Any state string containing "onPickUp" shows the green at-location text and hides
     * the reason box. Other strings show the reason box and a blinking red warning, but only if
     * the blink animation loads.
     */
    public void updateUI(String locationState) {
        try {
            if (getArguments() == null) {
                if (locationState.contains("onPickUp")) {
                    atPickupLocation = true;
                    actvLocationComment.setVisibility(View.GONE);
                    pickupLocationIndicator.setText("You are at pickup location");
                    pickupLocationIndicator.setTextColor(Color.GREEN);
                    pickupLocationIndicator.clearAnimation();
                } else {
                    atPickupLocation = false;
                    actvLocationComment.setVisibility(View.VISIBLE);
                    Animation blinkAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
                    if (blinkAnimation != null) {
                        pickupLocationIndicator.startAnimation(blinkAnimation);
                        pickupLocationIndicator.setTextColor(Color.RED);
                        pickupLocationIndicator.setText("You are not at pickup location");

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Tells DoJob which fragment to return to after the comment, then fades to the comment screen.
     */
    private void onComment(String name) {
        DoJob.instance.setBackFromComment(name);
        DoJob.instance.replaceFragment(new JobCommentFragment(), "JobCommentFragment", "fade");
    }

    public void replaceFragment() {

        try {
            // A single (non-group) job adds its own id to the consecutive pickup list unless the
            // list already holds that exact id. The status code below walks this list.
            if (!(jobHelper.isGroupJob)) {
                boolean alreadyListed = false;
                for (int i = 0; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                    if (idJobCustomer.equals(jobHelper.arrayConsecutivePickup.optString(i))) {
                        alreadyListed = true;
                        break;
                    }
                }
                if (!alreadyListed) {
                    jobHelper.arrayConsecutivePickup.put(idJobCustomer);
                }
            }

            // Only jobType "5" with isDynamicItems "1" asks the driver to choose items first. Its
            // status step runs later from updateJobItemsResponse. Every other job goes straight to
            // the status step as a group flow ("1").
            if (obj.getString("jobType").matches("5") && obj.has("isDynamicItems") && obj.getString("isDynamicItems").matches("1")) {
                showItemDetail();
            } else {
                handleJobStatusAndFragmenTransaction("1");
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless fragmentLocation is "pickup". groupJob "0" handles only the first listed
     * job; every call in this class passes "1". It resets the location comment, pickup index,
     * back-navigation lists and item detail data, then sends loading status "7" and picks the next
     * screen, based on item_tracking and pre-pickup condition items.
     */
    private void handleJobStatusAndFragmenTransaction(String groupJob) {
        try {
            if (jobHelper.fragmentLocation.matches("pickup")) {
                jobHelper.locationComment = "";
                jobHelper.consecutivePickupIndex = 0;

                if ((jobHelper.arrayConsecutivePickup == null)
                        || jobHelper.arrayConsecutivePickup.length() == 0) {
                    jobHelper.arrayConsecutivePickup.put(jobHelper.currentJobDetail.getString("idJobCustomer"));
                }

                jobHelper.strBackMovementArray = new ArrayList<>();
                jobHelper.fragBackMovementArray = new ArrayList<>();

                jobHelper.clearItemDetailData();
                jobHelper.checkItemTracking(getActivity());

                // The loading time is set once and reused, so repeated calls send the same
                // timestamp.
                jobHelper.onLoadingTime = jobHelper.onLoadingTime.matches("") ? MyHelper.getDateTime() : jobHelper.onLoadingTime;

                final String jobStatusID = "7";
                // Without item tracking, every listed job except initialJobId gets status "7",
                // then the load-item screen opens.
                if (loginPreferences.getString("item_tracking", "0").matches("0")) {
                    if (!groupJob.matches("0")) {
                        for (int i = 0; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                            if (!(initialJobId.matches(jobHelper.arrayConsecutivePickup.getString(i)))) {
                                jobHelper.arrayItemData = new ArrayList<>();
                                jobHelper.fragmentCosecutiveState = false;
                                listener.setJobStatus(jobHelper.arrayConsecutivePickup.getString(i), jobStatusID, jobHelper.onLoadingTime);
                            }
                        }
                        DoJob.instance.replaceFragment(
                                new JobPickUpLoadItemFragment(), "JobPickUpLoadItemFragment", "fade");
                    } else {
                        String firstJob;
                        if (jobHelper.arrayConsecutivePickup.length() > 0) {
                            firstJob = jobHelper.arrayConsecutivePickup.getString(0);
                        } else {
                            firstJob = jobHelper.currentJobDetail.getString("idJobCustomer");
                        }
                        listener.setJobStatus(firstJob, jobStatusID, jobHelper.onLoadingTime);
                    }
                } else {//Item tracking enabled

                    // With item tracking, jobs are scanned in list order. The first job with
                    // pre-pickup condition entries opens the condition report, and
                    // consecutivePickupIndex is left at its position. Example: for [A, B, C],
                    // where only B has entries, the index ends at 1. No status is sent on this
                    // path.
                    boolean jobCheckStatus = false;
                    if (!groupJob.matches("0")) {//multiple group job
                        jobHelper.consecutivePickupIndex = 0;
                        for (int i = 0; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                            if (jobHelper.getPrePickupDetail(jobHelper.arrayConsecutivePickup.getString(i)).size() > 0) {
                                jobCheckStatus = true;
                                jobHelper.fragmentCosecutiveState = false;
                                DoJob.instance.replaceFragment(new ItemConditionReportFragment(), "ItemConditionReportFragment");
                                break;
                            } else {
                                jobHelper.consecutivePickupIndex++;
                            }
                        }
                    } else {//Single job
                        if (jobHelper.getPrePickupDetail(jobHelper.arrayConsecutivePickup.getString(0)).size() > 0) {
                            jobCheckStatus = true;
                        }
                    }

                    // No listed job has pre-pickup items: the load-item screen opens first, then
                    // status "7" is sent for every job except initialJobId.
                    if (!jobCheckStatus) {//For jobs having no pre-pickup condition items

                        if (!groupJob.matches("0")) {//multiple group job
                            jobHelper.arrayItemData = new ArrayList<>();
                            jobHelper.fragmentCosecutiveState = false;
                            DoJob.instance.replaceFragment(
                                    new JobPickUpLoadItemFragment(), "JobPickUpLoadItemFragment");
                            for (int i = 0; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                                if (!(initialJobId.matches(jobHelper.arrayConsecutivePickup.getString(i)))) {
                                    listener.setJobStatus(jobHelper.arrayConsecutivePickup.getString(i), jobStatusID, jobHelper.onLoadingTime);
                                }
                            }
                        } else {//single job
                            listener.setJobStatus(jobHelper.arrayConsecutivePickup.getString(0), jobStatusID, jobHelper.onLoadingTime);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Builds a non-cancelable dialog listing the items allocated to the job's client, supplier
     * contact and customer contact. The three lookups share one map, so the results merge and
     * duplicate keys collapse. With no items, a toast asks the driver to contact the allocator
     * instead.
     */
    private void showItemDetail() {
        try {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

            View convertView = getActivity().getLayoutInflater().inflate(R.layout.dialog_contact_address_selection, null);
            alertDialogBuilder.setView(convertView);

            alertDialogBuilder.setCancelable(false);

            TextView txt_unload_const = convertView.findViewById(R.id.txt_unload_const);
            txt_unload_const.setText("Which items do you want to load?");

            itemArray = new ArrayList<>();
            HashMap<String, PickupItemDetailData> allocatedItems = new HashMap<>();

            allocatedItems = dynamicJobHelper.getContactItemDetail(jobHelper.currentJobDetail.getString("clientID"), allocatedItems);
            allocatedItems = dynamicJobHelper.getContactItemDetail(jobHelper.currentJobDetail.getString("supplierContactId"), allocatedItems);
            allocatedItems = dynamicJobHelper.getContactItemDetail(jobHelper.currentJobDetail.getString("customerContactId"), allocatedItems);


            if (allocatedItems.size() > 0) {
                itemArray.addAll(allocatedItems.values());

                ExpandableHeightListView lv_unload_job = convertView.findViewById(R.id.lv_unload_job);
                ExpandableHeightRecyclerView lv_item_list = convertView.findViewById(R.id.lv_item_list);

                lv_unload_job.setVisibility(View.GONE);
                lv_item_list.setVisibility(View.VISIBLE);
                lv_item_list.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.border_complete));
                DynamicItemAdapter dynamicItemAdapter = new DynamicItemAdapter(getActivity(), itemArray, this);
                // A new manager is needed because one LayoutManager cannot serve two RecyclerViews
                // at once. This also replaces the llm field.
                llm = new LinearLayoutManager(getActivity());
                llm.setOrientation(RecyclerView.VERTICAL);
                lv_item_list.setAdapter(dynamicItemAdapter);
                lv_item_list.setExpanded(true);
                lv_item_list.setLayoutManager(llm);

                alertDialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            JSONArray itemsArray = new JSONArray();

                            for (PickupItemDetailData item : itemArray) {
                                if (item.isPickupRowSelected()) {
                                    JSONObject itemObj = new JSONObject();
                                    // Each selected item is sent once, with quantity 1. A
                                    // non-numeric item id makes parseInt throw, and the whole
                                    // request is skipped.
                                    itemObj.put("ItemId", Integer.parseInt(item.getItemID()));
                                    itemObj.put("Quantity", 1);
                                    itemsArray.put(itemObj);

                                    selectedItemArray.put(item.getItemID(), item);
                                }
                            }

                            // Sends the chosen items with job type "5". The reply reaches
                            // updateJobItemsResponse, which continues the start flow.
                            request.updateJobInfo(obj.getString("idJobCustomer"), obj.getString("clientID"), obj.getString("supplierContactId"), obj.getString("Supplier_LocationId"), obj.getString("customerContactId"), obj.getString("Customer_LocationId"), itemsArray, "5", "JobPickUpStartFragment", MyHelper.getDate());

                        } catch (Exception ex) {
                            FirebaseCrashlytics.getInstance().recordException(ex);
                            ex.printStackTrace();
                        }
                    }
                });

                alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                AlertDialog itemSelectionDialog = alertDialogBuilder.create();
                itemSelectionDialog.show();
                DoJob.instance.doKeepDialog(itemSelectionDialog);
            } else {
                Toast.makeText(getActivity(), "No item associated with clients. Please contact allocator", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Reads Detail[0].Items, a JSON array held as text, and builds one items_json entry per
     * returned item, taking names and measures from selectedItemArray by ItemId. Fixed defaults
     * (weight 1, fromLoader 0, itemLoaderEnabled 0) keep these items out of the loader checks. The
     * result is saved to JobHelper, the local database and the "jobInfo" preference before the
     * status step runs. The parameter obj shadows the job field, hence this.obj.
     */
    @Override
    public void updateJobItemsResponse(JSONObject obj) {
        try {
            JSONObject detail = obj.getJSONArray("Detail").getJSONObject(0);
            JSONArray items = new JSONArray(detail.getString("Items"));

            JSONArray itemArray = new JSONArray();

            for (int i = 0; i < items.length(); i++) {
                JSONObject itemObj = items.getJSONObject(i);

                // A returned ItemId that was never selected gives null here. The next dereference
                // throws, the exception is caught, and nothing is saved.
                PickupItemDetailData selectedItem = selectedItemArray.get(itemObj.getString("ItemId"));

                JSONObject itemsObject = new JSONObject();
                itemsObject.put("jobId", this.obj.getString("idJobCustomer"));
                itemsObject.put("itemID", itemObj.getString("ItemId"));
                itemsObject.put("itemName", selectedItem.getItemName());
                itemsObject.put("itemWeight", 1);
                itemsObject.put("itemWeight_loaded", "");
                // The server's JobItemId becomes idJobItem, linking the local item to its job-item
                // record.
                itemsObject.put("idJobItem", itemObj.getString("JobItemId"));
                itemsObject.put("kgperunit", selectedItem.getKgPerUnitWebConstant());
                itemsObject.put("kgperunitUpdated", selectedItem.getKgPerUnitWebConstant());
                itemsObject.put("prePickup", selectedItem.getPrePickup());
                itemsObject.put("postPickup", selectedItem.getPostPickup());
                itemsObject.put("preDelivery", selectedItem.getPreDelivery());
                itemsObject.put("postDelivery", selectedItem.getPostDelivery());
                itemsObject.put("itemTracking", selectedItem.getItemTracking());
                itemsObject.put("serialNumber", "");
                itemsObject.put("newSerialNumber", "");
                itemsObject.put("itemCode", selectedItem.getProductCode());
                itemsObject.put("itemType", "mandatory");
                itemsObject.put("itemUnit", selectedItem.getItemUnit());
                itemsObject.put("cubicMeter", selectedItem.getCubicUnitType());
                itemsObject.put("cubicMeterUpdated", selectedItem.getCubicUnitType());
                itemsObject.put("cubicType", selectedItem.getCubicMeasurementType());
                itemsObject.put("kgPerUnitType", selectedItem.getKgPerUnitType());
                itemsObject.put("itemComment", selectedItem.getProductComments());
                itemsObject.put("accurateWeight", 0);
                itemsObject.put("fromLoader", 0);
                itemsObject.put("stagingAreaName", "");
                itemsObject.put("itemLoaderEnabled", 0);
                itemsObject.put("itemMakeEnabled", 0);

                itemArray.put(itemsObject);
            }

            // Replaces the job's whole item list with the server's selection.
            this.obj.put("items_json", itemArray);

            jobHelper.currentJobDetail = this.obj;

            DB db = DB.getInstance(getActivity());
            db.updateJobItems(this.obj.getString("idJobCustomer"), this.obj.getString("items_json"), "data");
            // Saved so that rereading "jobInfo" on the next screen returns the new items.
            editorJobData.putString("jobInfo", this.obj.toString()).apply();

            handleJobStatusAndFragmenTransaction("1");
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void setItemSelectionData(PickupItemDetailData item) {

    }
}
