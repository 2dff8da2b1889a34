package com.zalvalor.Classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.helper.HourlyTimerHelper;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Prepares jobs of the job list and hands the chosen single job to DoJob through the "jobdata"
 * preferences and JobHelper, as the group start in JobListTest does for a group.
 */
public class JobDetailDataManager {

    private final Context context;
    /**
     * Set by singleJobDataManager: "1" when the job may be worked, i.e. accepted by the driver or
     * not awaiting the driver's acceptance.
     */
    public String jobAcceptanceStatus = "1";

    public JobDetailDataManager(Context context) {
        this.context = context;
    }

    /**
     * Applies the job's depot leg, sets jobAcceptanceStatus, and keeps the job in the local
     * database: a first seen job gets its row, and its items and custom fields are stored when
     * shouldDownloadFile is set (a fresh list from the server) or none are stored yet.
     */
    public JSONObject singleJobDataManager(JSONObject jDetail, boolean shouldDownloadFile) {
        try {
            if (context instanceof BaseActivity) {
                jDetail = ((BaseActivity) context).setDepotValueForJob(jDetail);
            }
            boolean isDriverAcceptance = context.getSharedPreferences("logindata", Context.MODE_PRIVATE)
                    .getString("job_acceptance", "").matches("driver");
            jobAcceptanceStatus = isDriverAcceptance ? MyHelper.checkStringIsNull(jDetail, "job_Acceptance", "1") : "1";

            DB db = DB.getInstance(context);
            String jobId = jDetail.getString("Job_CustomerId");
            Cursor cursor = db.getJobDetail(jobId);
            try {
                if (cursor != null && cursor.getCount() == 0) {
                    // Job status "5" (held) is stored as held.
                    db.saveJobDetails(jobId, jDetail.getString("job_Status").matches("5") ? "1" : "0", jDetail.getString("status_pickup"),
                            jDetail.getString("status_delivery"), jobAcceptanceStatus, "0", jDetail.getString("Job_Date"),
                            MyHelper.checkStringIsNull(jDetail, "dtLRCheckListCompletedBy", "0"), MyHelper.checkStringIsNull(jDetail, "courierShadow", "0"));
                }
            } finally {
                if (cursor != null) cursor.close();
            }
            String items = db.getJobItem(jobId, "data");
            if (items == null || items.matches("")) {
                db.saveJobItems(jobId, jDetail.getString("items_json"), "data");
                shouldDownloadFile = true;
            }
            if (shouldDownloadFile) {
                db.updateJobItems(jobId, jDetail.getString("items_json"), "data");
                db.updateJobItems(jobId, MyHelper.checkStringIsNull(jDetail, "custom_fields_detail", "[]"), "CustomItemsData");
                db.updateJobItems(jobId, MyHelper.checkStringIsNull(jDetail, "more_custom_fields_detail", "[]"), "MoreCustomFieldData");
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return jDetail;
    }

    /**
     * The road-map stops of a group (Group_Details entries): each stop gets its job's
     * courierShadow, and the depot takes the place of the pickup of a child job or of the
     * delivery of any other job with a depot leg, as the job list builds them.
     */
    public JSONArray groupJoDetailData(JSONArray objGroupJobsAddress) {
        JSONArray roadAddress = new JSONArray();
        try {
            JSONArray jobs = new JSONArray(context.getSharedPreferences("jobDetailData", Context.MODE_PRIVATE).getString("jsonJobDetails", "[]"));
            for (int i = 0; i < objGroupJobsAddress.length(); i++) {
                JSONObject stop = new JSONObject(objGroupJobsAddress.getJSONObject(i).toString());
                for (int j = 0; j < jobs.length(); j++) {
                    JSONObject job = jobs.getJSONObject(j);
                    if (!job.getString("idJobCustomer").equals(stop.getString("idJobCustomer"))) continue;
                    stop.put("courierShadow", MyHelper.checkStringIsNull(job, "courierShadow", "0"));
                    String depotAddress = MyHelper.checkStringIsNull(job, "depot_address", "");
                    boolean isChildJob = !MyHelper.checkStringIsNull(job, "job_parent", "0").matches("0");
                    boolean isSupplier = stop.getString("address_type").matches("supplier");
                    if (!depotAddress.matches("") && isChildJob == isSupplier) {
                        stop.put(isSupplier ? "supplierCompany" : "customerCompany", MyHelper.checkStringIsNull(job, "depot_name", "Depot"));
                        stop.put("address_id", job.getString("idDeptoAddress"));
                        stop.put("address", depotAddress);
                    }
                    break;
                }
                roadAddress.put(stop);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return roadAddress;
    }

    /**
     * Stores the job DoJob is to start as a single job. isJobAvailable tells whether another job
     * remains after it; a return-to-base job keeps the start and on-route times recorded for the
     * return; isPreloadStatus is kept as given.
     */
    public void saveJobToSharedPrefs(JSONObject job, boolean isReturnToBase, boolean isJobAvailable, boolean isPreloadStatus) {
        try {
            JobHelper jobHelper = JobHelper.getInstance();
            String startDateTime = MyHelper.getAusDateTime();
            if (isReturnToBase) {
                HourlyTimerHelper timerHelper = new HourlyTimerHelper(context);
                long returnStart = MyHelper.getReturnToBaseTimes(context, "returnToBaseStartTime");
                // 0 means no return start was recorded.
                if (returnStart != 0) startDateTime = timerHelper.parseDateTimeToDDMMYY(returnStart);
                long onRouteTime = MyHelper.getReturnToBaseTimes(context, "onRouteToBaseTime");
                if (onRouteTime != 0) job.put("onRouteToBaseTime", timerHelper.parseDateTimeToDDMMYY(onRouteTime));
                job.put("startDateTime", startDateTime);
                job.put("copyBaseJobTime", true);
            }
            SharedPreferences.Editor jobEditor = context.getSharedPreferences("jobdata", Context.MODE_PRIVATE).edit();
            jobEditor.putString("jobInfo", "" + job);
            jobEditor.putBoolean("isGroupJob", false);
            jobEditor.putString("startDateTime", startDateTime);
            jobEditor.putBoolean("isPreloadStatus", isPreloadStatus);
            jobEditor.putBoolean("isGroupJobinProcess", false);
            jobEditor.putString("roadMapFlag", "0");
            jobEditor.putString("onCurLocation", "false");
            jobEditor.putInt("selected_index", 0);
            jobEditor.putBoolean("isInSecondFence", false);
            jobEditor.putBoolean("isInFirstFence", false);
            jobEditor.putBoolean("is1loop", true);
            jobEditor.putString("groupId", MyHelper.checkStringIsNull(job, "jobGroup", "0"));
            jobEditor.putBoolean("isJobAvailable", isJobAvailable);
            jobEditor.commit();
            context.getSharedPreferences("jobDetailData", Context.MODE_PRIVATE).edit().putBoolean("isJobAvailable", isJobAvailable).apply();

            jobHelper.currentJobDetail = job;
            jobHelper.isGroupJob = false;
            jobHelper.is1loop = true;
            jobHelper.isPreloadStatus = isPreloadStatus;
            jobHelper.startJobDateTime = startDateTime;
            jobHelper.roadMapFlag = "0";
            jobHelper.selectedIndex = 0;
            jobHelper.isInSecondFence = false;
            jobHelper.isInFirstFence = false;
            jobHelper.groupId = MyHelper.checkStringIsNull(job, "jobGroup", "0");
            jobHelper.isJobAvailable = isJobAvailable;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
