package com.zalvalor.trackn;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.Classes.JobDetailDataManager;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.Receiver.BroadcastNotificationHandler;
import com.zalvalor.adapters.JobListPickupDeliveryAdapter;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.RequestInterface;
import com.zalvalor.job.DoJob;
import com.zalvalor.services.LocationService;
import com.zalvalor.util.ExpandableHeightExpandableListView;
import com.zalvalor.util.ExpandableHeightListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobListTest extends BaseActivity implements RequestInterface {

    public LinearLayout emptyView;
    ExpandableHeightExpandableListView joblist;
    ExpandableListAdapter joblistadapter;
    JobListPickupDeliveryAdapter jobListPickupAdapter;
    JobListPickupDeliveryAdapter jobListDeliveryAdapter;
    LinearLayout llEndShift;
    RelativeLayout rlReturnToBase;
    JSONObject groupJobDetailObject;
    SharedPreferences.Editor jobDetailEditor;
    SharedPreferences jobDetailPreference;
    SharedPreferences.Editor jobEditor;
    SharedPreferences jobPreferences;
    AlertDialog jobDetailAlertDialog;
    SharedPreferences.Editor editorLogin;
    BroadcastNotificationHandler dateChangeReceiver;

    Request request2;
    boolean isTodayJob = true;
    boolean isOldJobs = false;
    boolean isAblyEnabled = false;
    String truckMode = "";
    long touchScreenTimeInMillis = 0;

    JSONObject jFinalJobResult;
    JSONArray pickupJobArray;
    JSONArray deliveryJobArray;
    ExpandableHeightListView lvPickupJob;
    ExpandableHeightListView lvDeliveryJob;

    JSONArray jsonJobDetails = null;
    JSONObject groupJobTimeDetailObject = new JSONObject();

    public boolean isJobListActive = false;
    boolean isJobList = false;
    boolean isRunning = false;
    boolean isSmall = false;
    int count = 0;
    int joblistApiCallCount = 0;

    /**
     * Handles a job-list response from the server or the cached copy replayed by onResume. On
     * "Success" it renders and caches the jobs; otherwise it clears the cached job data. Any
     * exception is sent to Crashlytics and swallowed, which can leave the screen half updated.
     */
    public void jobListResponse(String result, boolean isShowProgress, boolean isFirstCallTodayJob) {
        try {
            JSONObject response = new JSONObject(result);

            // A null timer means no periodic refresh is pending. The count is reset and a refresh
            // is scheduled only when Ably is off, since with Ably the list is refreshed through
            // callOnRefresh.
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
            isRunning = false;

            if (isTodayJob && isAblyEnabled) {
                jobDetailEditor.putBoolean("isApiFirstCall", true).apply();
                jobDetailEditor.putString("todayDate",MyHelper.getDate()).apply();
            }

            // For a non-today list shown with progress, nothing is rendered. The dialog has still
            // been closed and isRunning reset above, so a stuck dialog or a blocked request cannot
            // result.
            if (!isTodayJob && isShowProgress)
                return;

            // matches() takes a regex and must match the whole string, so only the exact text
            // "Success" passes.
            if (response.getString("Result").matches("Success")) {
                LocationService.isAlertDone = false;
                renderingJobs(response);
                // The cache is written only for the main list, not when isJobList is set. onResume
                // reads these same keys through generateResponseResult, so the key names must stay
                // in step with it.
                if (!isJobList) {
                    jobDetailEditor.putString("groupJobDetails", "" + groupJobDetailObject).apply();
                    jobDetailEditor.putString("groupJobTimerDetail", "" + groupJobTimeDetailObject).apply();
                    jobDetailEditor.putString("jsonJobDetails", "" + jsonJobDetails).apply();
                    jobDetailEditor.putBoolean("isDialogShow", false).apply();
                }

                // Runs after renderingJobs, which fills jsonJobDetails.
                orderingResult(jsonJobDetails, isFirstCallTodayJob);
                SharedPreferences serverPurposeHistoryPreferences = getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE);

                if (truckMode.matches("PickupDelivery")) {
                    boolean isToday = (isTodayJob || isOldJobs);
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
                    renderedGroupJobsData();
                    checkJobVisiblityStatus();

                    if (joblistadapter == null) {
                        joblistadapter = new ExpandableListAdapter();
                        joblist.setAdapter(joblistadapter);
                    } else {
                        joblistadapter.notifyDataSetChanged();
                    }
                }

                // The end-shift state comes from the "endShift" preference and applies only to the
                // main list.
                if (!isJobList && serverPurposeHistoryPreferences.getString("endShift", "0").matches("1")) {
                    MyHelper.isShiftEnded = true;
                    updateEndShiftView("1");
                } else
                    updateEndShiftView("0");
            } else {
                if (isTodayJob) {
                    // joblistApiCallCount gates startLocationService below. At 0 the service
                    // starts and the count becomes 1, so later failures on today's list don't
                    // start it again. Value 2 is set for non-today lists so the service is not
                    // started there. A later today failure turns 2 back into 0 and starts it once
                    // more.
                    if (joblistApiCallCount == 2) {
                        joblistApiCallCount = 0;
                    }
                    jobDetailEditor.putBoolean("isJobAvailable", false).apply();
                } else {
                    joblistApiCallCount = 2;
                    jobDetailEditor.putBoolean("isJobAvailable", true).apply();
                }

                jFinalJobResult = new JSONObject();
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

            if (!isJobList && loginPreferences.getString("return_to_base_enabled", "0").matches("1")) {
                showReturnToBaseView();
            }

            if (response.has("swapJobRequests") && loginPreferences.getString("job_swap_enabled", "0").matches("1")) {
                manageSwapJobRequest(response, false);
            }

            if (!isJobList && isTodayJob) {
                if (loginPreferences.getString("ble_unloader", "0").matches("1") &&
                        request.vehicleData.getTruckBleUnloader().matches("1") &&
                        request.vehicleData.getBleAutoLoad().matches("1")) {

                    // The auto transaction runs only when jFinalJobResult holds exactly one entry,
                    // and only when the BLE unloader and auto-load flags are all "1".
                    if (jFinalJobResult.length() == 1) {
                        MyHelper.isNewJobAssigned = false;
                        fetchAndMangeJobAutoTransaction();
                    }
                }
            }
            // The empty view is shown only when there are no job details, including when
            // jsonJobDetails is null.
            emptyView.setVisibility(jsonJobDetails != null && jsonJobDetails.length() > 0 ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.v("Difference", "in View touch");
        // The last touch time is kept in touchScreenTimeInMillis. onClickView and callOnRefresh
        // update it too.
        touchScreenTimeInMillis = System.currentTimeMillis();
        return super.onTouchEvent(event);
    }

    /**
     * Only with Ably. The timer is cancelled and set to null so no scheduled refresh overlaps this
     * one. The touch time is also reset.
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

    public void onClickView(View view) {
        touchScreenTimeInMillis = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isJobListActive = true;
        // A date change while away rebuilds the activity so the "today" list is reloaded.
        if (MyHelper.isJobListDateChanged)
            reCreateSelf();

        // Registered in onResume and unregistered in onPause, so date changes are received only
        // while the screen is in front.
        ContextCompat.registerReceiver(JobListTest.this, dateChangeReceiver, new IntentFilter(Intent.ACTION_DATE_CHANGED), ContextCompat.RECEIVER_NOT_EXPORTED);

        request2 = Request.getInstance(JobListTest.this);
        odometerReading = request.odometerReading;
        request2 = Request.getInstance(this);
        jobDetailPreference = getSharedPreferences("jobDetailData", 0);
        if (!isJobList) {
            setActivityName("JobListTest");
            startBackGroundTaskService();
            if (loginPreferences != null &&
                    loginPreferences.getString("continuous_tracking", "").contains("1")) {
                startLocationService();
            }
        }

        populateSwapJobList();
        jobEditor = jobPreferences.edit();
        jobEditor.putString("isInBackground", "false");
        jobEditor.apply();

        if (!isAblyEnabled) {
            onRefresh();
        }

        // This local jsonJobDetails hides the field of the same name. A non-empty cache is
        // replayed without a network call. With an empty cache a request is made only when none is
        // already running (isRunning).
        try {
            JSONArray jsonJobDetails = new JSONArray(jobDetailPreference.getString("jsonJobDetails", "[]"));
            if (jsonJobDetails.length() > 0) {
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

        SharedPreferences serverPurposeHistoryPreferences = getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE);
        if (MyHelper.isNewJobAssigned) {
            MyHelper.isNewJobAssigned = false;
            fetchAndMangeJobAutoTransaction();
        } else {
            if (!isJobList) {
                if (serverPurposeHistoryPreferences.getString("endShift", "0").matches("1")) {
                    MyHelper.isShiftEnded = true;
                    updateEndShiftView("1");
                } else
                    updateEndShiftView("0");
            }
        }

        updateNotifyCounter();
    }

    /**
     * Rebuilds a response shaped like the server's from the cached preferences, so jobListResponse
     * can treat both alike. With no cached jobs it yields "Failed" with a "msg", which takes the
     * no-job branch there. If parsing fails, the partly filled object is returned.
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

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_joblisttest;
    }

    /**
     * Left empty so the back button does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Request.dialog = null;
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        jobEditor = jobPreferences.edit();
        jobEditor.putString("isInBackground", "true");
        jobEditor.apply();
        isJobListActive = false;
        if (timer != null)
            timer.cancel();
        count = 0;
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered. It is caught here so onPause still completes.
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

    public void startReturnToBaseTransaction(JSONObject toBaseJob) {
        try {
            // JobHelper.instance is cleared before the job is saved and DoJob opens. The job is
            // saved as grouped when more than one entry is loaded.
            JobHelper.instance = null;
            JobDetailDataManager jobDetailDataManager = new JobDetailDataManager(instance);
            jobDetailDataManager.saveJobToSharedPrefs(toBaseJob, true, jFinalJobResult.length() > 1, false);
            Intent intent = new Intent(JobListTest.this, DoJob.class);
            // CLEAR_TOP plus finish() leaves DoJob as the screen to return to instead of this
            // list.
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

    @Override
    public void RequestFailed() {
    }


    /**
     * Whenever jobs are loaded, the end-shift, empty and return-to-base views are hidden whatever
     * "enable" is. The flag matters only for an empty list.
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
     * value returns true as soon as a job's idJobCustomer is not found in bookingIDs. This is a
     * substring test, so id "12" counts as found in "112,5".
     */
    public boolean checkAvailableJobs(String bookingIDs) {
        try {
            if (bookingIDs.matches("")) {
                return (jFinalJobResult != null) && (jFinalJobResult.length() > 1);
            } else if (bookingIDs.matches("0")) {
                return (jFinalJobResult != null) && (jFinalJobResult.length() > 0);
            } else {
                for (int i = 0; i < jsonJobDetails.length(); i++) {
                    if (!bookingIDs.contains(jsonJobDetails.getJSONObject(i).getString("idJobCustomer"))) {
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

    public boolean isReturnToBaseEnabled() {
        SharedPreferences loginPreference = getSharedPreferences("logindata", Context.MODE_PRIVATE);
        SharedPreferences serverPurposeHistoryPreferences = getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE);
        // Return to base is offered only when enabled at login, no jobs are loaded, the current
        // fragment is not already ReturnToBase, and the shift has not ended.
        return loginPreference.getString("return_to_base_enabled", "0").matches("1") &&
                !checkAvailableJobs("0") &&
                !MyHelper.fragmentLocation.matches("ReturnToBase") &&
                serverPurposeHistoryPreferences.getString("endShift", "0").matches("0");
    }

    public void showReturnToBaseView() {
        SharedPreferences serverPurposeHistoryPreferences = getSharedPreferences("serveraddreshistory", Context.MODE_PRIVATE);

        if (isReturnToBaseEnabled()) {
            if (isTodayJob) {
                // The auto replacement runs only when the toBaseModule key exists and is false. A
                // missing key skips it.
                if (loginPreferences.contains("toBaseModule") && !loginPreferences.getBoolean("toBaseModule", false)) {
                    toDoJobAutoReplacement("2");
                }
                rlReturnToBase.setVisibility(isJobList ? View.GONE : View.VISIBLE);
            } else {
                rlReturnToBase.setVisibility(View.GONE);
            }
        } else {
            if (MyHelper.checkShadowJobAssigned(jsonJobDetails) && !serverPurposeHistoryPreferences.getString("endShift", "0").matches("1")) {
                if (loginPreferences.contains("toBaseModule") && !loginPreferences.getBoolean("toBaseModule", false)) {
                    toDoJobAutoReplacement("2");
                }
                rlReturnToBase.setVisibility(isJobList ? View.GONE : View.VISIBLE);
            } else {
                // When neither return to base nor a shadow job applies, toBaseModule is cleared so
                // the next eligible pass can run the replacement again.
                editorLogin.putBoolean("toBaseModule", false).apply();
                rlReturnToBase.setVisibility(View.GONE);
            }
        }
    }

}
