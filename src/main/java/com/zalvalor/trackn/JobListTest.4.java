package com.zalvalor.trackn;
import android.content.SharedPreferences;
import android.database.Cursor;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.Classes.ItemWeightCalculationClass;
import com.zalvalor.Classes.JobDetailDataManager;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.RequestInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobListTest extends BaseActivity implements RequestInterface {
    String jobDate = "";
    Request request2;
    DB db;
    String truckMode = "";
    JSONArray jsonJobDetails = null;
    boolean isJobList = false;
    String dynamicContactId = "";
    JSONArray pickupJobArray, deliveryJobArray, singleJobsArray;
    JSONObject jFinalJobResult;
    SharedPreferences.Editor jobDetailEditor;
    ItemWeightCalculationClass iwcc;
    JSONArray pLAndPDJobs;
    JSONArray completeJobArray;

    /**
     * Filters the server job list and sorts the kept jobs into pickup, delivery and grouped
     * results. Removed jobs are dropped from the saved list. Truck weight totals are rebuilt only
     * when this screen is not the job list.
     */
    public void orderingResult(JSONArray response, boolean shouldDownloadFile) {

        //check jobs which needs to be removed
        try {
            jFinalJobResult = new JSONObject();
            deliveryJobArray = new JSONArray();
            pickupJobArray = new JSONArray();
            singleJobsArray = new JSONArray();
            dynamicContactId = "";
            pLAndPDJobs = new JSONArray();
            // Resets the shared totals before recounting. The local sums are written back only
            // after the loop finishes.
            MyHelper.truckLoadedWeight = 0;
            MyHelper.truckWeightCubic = 0;
            double truckLoadedWeight = 0;
            double truckLoadedCubic = 0;
            boolean isJobAvailable = false;
            JSONObject jJobGroup = new JSONObject();
            // Mirrors the response so jobs can be removed by index. Each removal rebuilds the
            // response from this list, so index i points to the same job in both.
            ArrayList<JSONObject> jArr = new ArrayList<JSONObject>();
            try {
                for (int i = 0; i < response.length(); i++) {
                    jArr.add(response.getJSONObject(i));
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }

            int jobCount = 0;
            // The bound is read again on every pass because the response shrinks as jobs are
            // removed.
            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject jDetail = response.getJSONObject(i);
                    String courierShadow = MyHelper.checkStringIsNull(jDetail, "courierShadow", "0");
                    //check if job already completed but show have not stopped loadShadow
                    String jobCompleteStatus = "0";
                    Cursor getJobDetail = db.getJobDetail(jDetail.getString("idJobCustomer"));
                    if (getJobDetail != null && getJobDetail.getCount() > 0) {
                        jobCompleteStatus = getJobDetail.getString(getJobDetail.getColumnIndexOrThrow("JobCompleteStatus"));
                        getJobDetail.close();
                    }
                    //update if locationLoader or not
                    String locationId = jDetail.getString("Supplier_LocationId");
                    // A "null" or empty location leaves isLoaderLocation unset. It is "1" only
                    // when the loader table has the location.
                    if (locationId != null && !locationId.matches("null") && !locationId.matches("")) {
                        Cursor loaderData = db.getLoaderLocationAddress(locationId);
                        String isLocationIs = "0";
                        if (loaderData != null && loaderData.getCount() > 0) {
                            isLocationIs = "1";
                            loaderData.close();
                        }
                        jDetail.put("isLoaderLocation", isLocationIs);
                    }
                    //remove job if already completed and check for completed job
                    if (completeJobArray.toString().contains(jDetail.getString("Job_CustomerId")) || jobCompleteStatus.matches("1")) {
                        // Keeps the job on the job list when it carries isJobCompleted, and always
                        // keeps shadow jobs. Only main jobs, with courierShadow "0", are removed
                        // here.
                        if (!(jDetail.has("isJobCompleted") && isJobList) && courierShadow.matches("0")) {
                            jArr.remove(i);
                            response = new JSONArray(jArr);
                            // Stepping back makes the next pass read the job that shifted into
                            // slot i.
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
                        isJobAvailable = true;
                    }
                    jobCount++;

                    JobDetailDataManager jobDetailDataManager = new JobDetailDataManager(instance);
                    String jobAssignStatus;
                    jDetail = jobDetailDataManager.singleJobDataManager(jDetail, shouldDownloadFile);
                    jobAssignStatus = jobDetailDataManager.jobAcceptanceStatus;
                    try {
                        // If the date cannot be reformatted, the job is still kept without
                        // ausTimeJobDate.
                        jDetail.put("ausTimeJobDate", parseDateToddMMyyyy(jDetail.getString("Job_Date")));
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    // if jobs accepted
                    if (jobAssignStatus.matches("1")) {
                        // Every accepted job is listed here. A status_pickup other than "0" also
                        // lists it as a delivery, and "0" lists it as a pickup.
                        singleJobsArray.put(jDetail);
                        if (!jDetail.getString("status_pickup").matches("0")) {
                            deliveryJobArray.put(jDetail);
                            if (jDetail.getString("pre_loaded").matches("1") || truckMode.matches("PickupDelivery")) {
                                pLAndPDJobs.put(jDetail);
                            }
                            //remove if pre loaded and session is true
                            if (jDetail.getString("pre_loaded").matches("1")) {
                                try {
                                    if (loginPreferences.getBoolean("sessionStatus" + jDetail.getString("Job_CustomerId"), false)) {
                                        // compare the job date with the current job date
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        Date strDate = sdf.parse(jDetail.getString("Job_Date"));
                                        Date endDate = sdf.parse(jobDate);
                                        if (strDate.compareTo(endDate) > 0) {
                                            //remove pre-loaded job if its date is after the current job date
                                            jArr.remove(i);
                                            response = new JSONArray(jArr);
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
                                Double[] itemWeightArr = updateTruckWeightUI(jDetail, truckLoadedWeight, truckLoadedCubic);
                                truckLoadedWeight = itemWeightArr[0];
                                truckLoadedCubic = itemWeightArr[1];

                                // Rounds to three decimals. Locale.US keeps '.' as the separator
                                // so parseDouble accepts it, e.g. 12.34567 becomes "12.346" and
                                // then 12.346.
                                truckLoadedWeight = Double.parseDouble(String.format(Locale.US, "%.3f", truckLoadedWeight));
                            }

                        } else {
                            //job is pickup so push jDetail in pickup jobs
                            pickupJobArray.put(jDetail);
                        }

                        //form dynamic id list for fetching address/contact number

                        if (jDetail.getString("jobType").matches("5")) {
                            if (jDetail.has("isDynamicSupplierAddress")) {
                                // Ids are stored with a trailing comma, e.g. "5,9,". Each id is
                                // checked with its comma before it is appended.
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
                            JSONObject tempJson = new JSONObject();
                            tempJson.put("0", jDetail);
                            jFinalJobResult.put(jFinalJobResult.length() + "", tempJson);
                        }
                        else {
                            //if it has jobGroup then checking if group exist yet. if exist push that job in that group
                            if (jJobGroup.length() != 0) {
                                Iterator<String> iterator = jJobGroup.keys();
                                boolean jobNotFound = false;
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    // jJobGroup maps a jFinalJobResult key to its jobGroup value.
                                    // On a match the group is copied and the job is appended at
                                    // the next index, e.g. after "0" and "1" it goes in as "2".
                                    if (jJobGroup.getString(key).equals(jDetail.get("jobGroup"))) {
                                        JSONObject object = new JSONObject();
                                        for (int k = 0; k < jFinalJobResult.getJSONObject(key).length(); k++) {
                                            object.put(k + "", jFinalJobResult.getJSONObject(key).getJSONObject(k + ""));
                                        }
                                        object.put(jFinalJobResult.getJSONObject(key).length() + "", jDetail);
                                        jFinalJobResult.put(key, object);
                                        jobNotFound = false;
                                        break;
                                    } else {
                                        // Only the result for the last key compared survives to
                                        // the check below, since a match breaks out of the loop.
                                        jobNotFound = true;
                                    }
                                }
                                if (jobNotFound) {
                                    // The key is taken before the put below, so it equals the key
                                    // that put uses for the new group.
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
                            request.storeJobStatus(jDetail.getString("Job_CustomerId"), "0");
                        }
                    } else {
                        //remove job assigned to someone else
                        jArr.remove(i);
                        response = new JSONArray(jArr);
                        i--;
                    }
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
            // Saves the response with all removals applied.
            jobDetailEditor.putString("jsonJobDetails", response + "").apply();
            pickUpJobsCounter();
            MyHelper.truckLoadedWeight = truckLoadedWeight;
            MyHelper.truckWeightCubic = truckLoadedCubic;
            iwcc.updateItemWeightCubic();
            //saving jobs
            jsonJobDetails = response;
            jobDetailEditor.putBoolean("isJobAvailable", isJobAvailable).apply();
            jobDetailEditor.putInt("jobCount", jobCount).apply();
            if (!dynamicContactId.matches("")) {
                // Drops the trailing comma, e.g. "5,9," becomes "5,9".
                dynamicContactId = dynamicContactId.substring(0, dynamicContactId.length() - 1);
                request2.getContactDetailById(dynamicContactId, "1", "1", "JobListTest", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
