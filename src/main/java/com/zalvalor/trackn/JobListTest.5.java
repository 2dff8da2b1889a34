package com.zalvalor.trackn;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.JobListPickupDeliveryAdapter;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.RequestInterface;
import com.zalvalor.model.RowJobListExpandedData;
import com.zalvalor.util.ExpandableHeightExpandableListView;
import com.zalvalor.util.ExpandableHeightListView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobListTest extends BaseActivity implements RequestInterface {
    Button btnDeliveryTo;
    Button btnPickupFrom;
    ExpandableListAdapter joblistadapter;
    ExpandableHeightExpandableListView joblist;
    DB db;
    SharedPreferences.Editor jobDetailEditor;
    SharedPreferences jobDetailPreference;
    JSONArray completeJobArray, pLAndPDJobs, jsonJobDetails = null;
    JSONObject groupJobTimeDetailObject = new JSONObject();
    boolean isJobList = false;
    boolean isRunning = false;
    boolean isSmall = false;
    boolean isTodayJob = true;
    boolean isOldJobs = false;
    boolean isAblyEnabled = false;
    boolean isUnloaded = false;
    boolean heldJobFlag = false;
    boolean isPickUpAndDelivered = false;
    String jobDate = "";
    String todayAsString2 = "";
    String oldJobsValue = "0";
    String truckMode = "";
    String depotEnabled = "";
    long touchScreenTimeInMillis = 0L;
    int count = 0;
    /**
     * Refresh timer starts after 1 s and ticks every 10 s.
     */
    int delay = 1000;
    int period = 10000;
    JSONObject jFinalJobResult, actualJFinalJobResult, groupJobDetailObject;
    JobListPickupDeliveryAdapter jobListPickupAdapter;
    JobListPickupDeliveryAdapter jobListDeliveryAdapter;
    ExpandableHeightListView lvPickupJob, lvDeliveryJob;
    JSONArray pickupJobArray, deliveryJobArray;
    public LinearLayout emptyView;
    public RadioButton r_today;
    Request request2;
    RelativeLayout rlCounterJobs;
    TextView tvCounterUnload;


    public JSONArray sortByOrder(JSONArray newArray) {
        try {
            JSONArray sortedJsonArray = new JSONArray();
            List<JSONObject> jsonValues = new ArrayList<>();
            for (int i = 0; i < newArray.length(); i++) {
                jsonValues.add(newArray.getJSONObject(i));
            }
            // "ordering" is compared as text, so "10" sorts before "9". A missing key leaves the
            // empty string, which sorts first. A non-string value throws ClassCastException, which
            // the outer catch handles by returning the input unsorted.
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

            // Same length as the input, written back in sorted order.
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


    private void pickUpJobsCounter() {
        // The badge shows the number of pLAndPDJobs and is hidden at zero.
        if (pLAndPDJobs.length() > 0) {
            rlCounterJobs.setVisibility(View.VISIBLE);
            tvCounterUnload.setText(pLAndPDJobs.length() + "");
        } else {
            rlCounterJobs.setVisibility(View.GONE);

        }
        // Rebuilds the pickup and delivery lists once after an unload, then clears the flag.
        if (isUnloaded && truckMode.matches("PickupDelivery")) {
            setUpPickAndDeliveryJobs();
            isUnloaded = false;
        }
    }

    public void checkGroupJobDetail() {
        try {
            for (int i = 0; i < jFinalJobResult.length(); i++) {
                String jobGroup = jFinalJobResult.getJSONObject(i + "").getJSONObject("0").getString("jobGroup");
                // jobGroup "0" marks an ungrouped job. Only grouped jobs get supplier and customer
                // detail entries.
                if (!jobGroup.matches("0")) {
                    int totalJosLength = jFinalJobResult.getJSONObject(i + "").length();
                    boolean childJobCompleted = true;
                    //Active Child job checker
                    for (int y = 0; y < totalJosLength; y++) {
                        try {
                            JSONObject job = jFinalJobResult.getJSONObject(y + "");
                            // childJobCompleted stays true only if every checked entry has
                            // isJobCompleted and none has invoice_group_job "0".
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
                    // Each job in a group adds two entries (supplier and customer), so length / 2
                    // is the number of jobs already recorded. For example, 4 entries against 3
                    // jobs means one job is missing, so the group is filled in again. A group with
                    // no key in groupJobDetailObject throws here, and the outer catch then stops
                    // every group after it.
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


    private JSONArray getGroupJobDetailJObject(JSONObject job, JSONArray groupJobDetailArr) {
        try {
            boolean isDataExist = false;
            for (int r = 0; r < groupJobDetailArr.length(); r++) {
                // Entries are keyed by idJobCustomer, so a job already present is not added twice.
                if (groupJobDetailArr.getJSONObject(r).getString("idJobCustomer").matches(job.getString("idJobCustomer"))) {
                    isDataExist = true;
                    break;
                }
            }
            String depot_address = job.getString("depot_address");
            if (!isDataExist) {
                JSONObject jSuppDetailJobObject = new JSONObject();
                JSONObject jCustDetailJobObject = new JSONObject();
                // The depot replaces the supplier side only for a job with a parent (job_parent
                // not "0"). The customer block below uses the depot only when job_parent is "0",
                // so a non-empty depot address lands on exactly one side.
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
                    jCustDetailJobObject.put("customerCompany", job.getString("supplierCompany"));
                    jCustDetailJobObject.put("address_id", job.getString("Supplier_LocationId"));
                    jCustDetailJobObject.put("address", job.getString("depot_address"));
                }
                jCustDetailJobObject.put("address_comment", "");
                jCustDetailJobObject.put("jobGroup", job.getString("jobGroup"));
                jCustDetailJobObject.put("order", "4");
                jCustDetailJobObject.put("job_items", job.getString("Item_Description"));
                jCustDetailJobObject.put("idJobCustomer", job.getString("Job_CustomerId"));
                jCustDetailJobObject.put("address_type", "customer");
                jCustDetailJobObject.put("address_status", "1");
                jCustDetailJobObject.put("status_held", "0");

                // Both entries are appended only after all fields were read, so a missing key
                // throws before the array changes. The caller's array is changed in place and also
                // returned.
                groupJobDetailArr.put(jSuppDetailJobObject);
                groupJobDetailArr.put(jCustDetailJobObject);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return groupJobDetailArr;
    }

    public void refreshJobListAdapter() {
        // Only the first call sets an adapter. Later calls refresh it in place.
        if (joblistadapter == null) {
            // first call
            joblistadapter = new ExpandableListAdapter();
            joblist.setAdapter(joblistadapter);

        } else {
            joblistadapter.notifyDataSetChanged();
        }
    }

    public void reCreateSelf() {
        Intent intent = getIntent();
        // Set before startActivity so the restart shows no transition animation.
        overridePendingTransition(0, 0);
        startActivity(intent);
        // Cleared before finish so the recreated screen does not restart itself again.
        MyHelper.isJobListDateChanged = false;
        finish();
    }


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
            // Optional rows are left out when empty, so row positions vary between jobs.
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

            // A missing custom_fields_detail throws and ends the method, returning only the rows
            // added so far.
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


    public void renderedGroupJobsData() {

        try {
            Iterator<String> iteratorKey = groupJobDetailObject.keys();

            while (iteratorKey.hasNext()) {
                String jobGroup = iteratorKey.next();
                try {
                    JSONArray array = new JSONArray(groupJobDetailObject.getString(jobGroup));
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
                        // An entry is dropped when its idJobCustomer occurs in the completed-jobs
                        // text and it is not a courier shadow, or whenever invoice_group_job is
                        // "1".
                        if ((completeJobArray.toString().contains(job.getString("idJobCustomer")) && !MyHelper.checkStringIsNull(job, "courierShadow", "0").matches("1")) || MyHelper.checkStringIsNull(job, "invoice_group_job", "0").matches("1")) {
                            // Removing shifts later entries down by one, so the array is rebuilt
                            // from jsonValues and i is stepped back to re-check the entry now at
                            // this index.
                            jsonValues.remove(i);
                            array = new JSONArray(jsonValues);
                            i--;
                        } else {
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
                            }
                        }
                    }
                    groupJobDetailObject.put(jobGroup, array);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
            // Both group objects are saved after all groups are processed. A failing group is
            // skipped by the inner catch and the rest are still saved.
            jobDetailEditor.putString("groupJobDetails", groupJobDetailObject + "").apply();

            jobDetailEditor.putString("groupJobTimerDetail", groupJobTimeDetailObject + "").apply();
            // Re-checking group details happens only in job-list mode.
            if (isJobList) {
                checkGroupJobDetail();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    public void jobListRequest() {
        try {

            // A new day clears isApiFirstCall, so the first request of the day always goes to the
            // API.
            if (!jobDetailPreference.getString("todayDate", MyHelper.getDate()).matches(MyHelper.getDate())) {
                jobDetailPreference.edit().putBoolean("isApiFirstCall", false).apply();
            }

            // After today's first API call, with Ably enabled, the list is answered from
            // generateResponseResult with no network call.
            if (jobDetailPreference.getBoolean("isApiFirstCall", false) && isTodayJob && isAblyEnabled) {
                jobListResponse(generateResponseResult().toString(), false, true);
            } else {
                // For today the cached list is drawn first, then refreshed from the API.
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
        // Nothing is requested while offline or while heldJobFlag is set.
        if (checkNetWork() && !heldJobFlag) {
            // request2 is replaced only when Request.context1 is not this activity. Otherwise the
            // earlier request2 is used again.
            if (!(Request.context1 instanceof JobListTest))
                request2 = Request.getInstance(this);
            request2.getJobListData(request.truckID, "joblist", jobDetailPreference.getBoolean("isDialogShow", true), jobDate, oldJobsValue, "0");
        }
    }


    public void setJobListNotifier() {

        try {


            // Cached data is loaded with empty defaults, so a first run renders an empty list
            // instead of failing.
            jsonJobDetails = new JSONArray(jobDetailPreference.getString("jsonJobDetails", "[]"));
            groupJobDetailObject = new JSONObject(jobDetailPreference.getString("groupJobDetails", "{}"));
            if (isJobList) {
                jsonJobDetails = getSortedJobsDetail(jsonJobDetails);
            }

            orderingResult(jsonJobDetails, true);


            // set group jobs Data
            renderedGroupJobsData();

            // Runs after renderedGroupJobsData, so checkGroupJobDetail there still sees every
            // group before the visibility setting trims jFinalJobResult.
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


    private void setUpPickAndDeliveryJobs() {
        // emptyView is only hidden here, never shown, when either list has jobs.
        if (pickupJobArray.length() > 0 || deliveryJobArray.length() > 0) {
            emptyView.setVisibility(View.GONE);
        }
        // Old jobs count as active just like today's.
        boolean isActiveDate = isTodayJob || isOldJobs;
        jobListPickupAdapter = new JobListPickupDeliveryAdapter(this, pickupJobArray, "pickup", isActiveDate, isJobList, isSmall);
        lvPickupJob.setAdapter(jobListPickupAdapter);
        // The list view keeps the adapter, and the field is cleared so each call builds a fresh
        // one.
        jobListPickupAdapter = null;

        jobListDeliveryAdapter = new JobListPickupDeliveryAdapter(this, deliveryJobArray, "delivery", isActiveDate, isJobList, isSmall);
        lvDeliveryJob.setAdapter(jobListDeliveryAdapter);
        jobListDeliveryAdapter = null;
    }


    //In Progress
    private JSONArray checkInProgressJob(JSONArray jArr) {
        JobHelper jobhelper = JobHelper.getInstance();
        ArrayList<JSONObject> tempArr = new ArrayList<>();
        for (int i = 0; i < jArr.length(); i++) {
            try {
                // Read for every element. If the current job has no Job_Id, every element throws
                // before being added and the result is empty.
                String jobId = jobhelper.currentJobDetail.getString("Job_Id");
                JSONObject job = jArr.getJSONObject(i);
                // Drops the job currently in progress, matched by Job_Id.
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


    void checkJobVisiblityStatus() {
        try {
            JSONObject jobResult = new JSONObject();
            // The untrimmed result stays reachable here. Trimming builds a new object, so the
            // object held by actualJFinalJobResult keeps all groups.
            actualJFinalJobResult = jFinalJobResult;
            // With job_visibility "1" only the first group (key "0") stays visible.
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

        // Handler() binds to the calling thread's Looper, so onRefresh must be called on the UI
        // thread. The view changes below run there rather than on the Timer thread.
        final Handler handler = new Handler();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (checkNetWork() && !Request.isDialogVisible) {
                    // The first tick that gets past the network and dialog check only sets count
                    // to 1, so the earliest check runs one period later, 11 s after start with
                    // delay 1000 and period 10000.
                    if (count > 0) {
                        handler.post(new Runnable() {
                            public void run() {
                                try {
                                    long end = System.currentTimeMillis();
                                    long difference = end - touchScreenTimeInMillis;
                                    Log.v("Difference", String.valueOf(difference));
                                    // touchScreenTimeInMillis starts at 0, so with no touch
                                    // recorded the first check always passes. After a touch, the
                                    // list reloads only once more than 10 000 ms have passed.
                                    if (difference > 10000) {
                                        if (!isTodayJob) {
                                            jobDate = todayAsString2;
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
                                        // The timer is cancelled after one reload, so each idle
                                        // refresh needs another onRefresh call.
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


}
