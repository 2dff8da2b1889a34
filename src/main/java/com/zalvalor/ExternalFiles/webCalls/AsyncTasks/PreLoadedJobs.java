/*
 * Before logout, tells the server which cached jobs to mark as pre-loaded, then hands off to the
 * matching screen's logout. doInBackground reads the cached job list and completed ids from the
 * jobDetailData preferences. It checks each job's SupplierStatus in the local database and sends
 * one jobUpdation request for the ids that qualify. The Result of the returned JSON chooses the
 * path in onPostExecute: the server's Success leads to the JobList or DoJob logout, and the local
 * Success2 leads to the BaseActivity logout. jobDetailPreference is assigned in doInBackground and
 * read in onPostExecute.
 */
package com.zalvalor.ExternalFiles.webCalls.AsyncTasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.webCalls.Parser;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.helper.ToastHandler;
import com.zalvalor.job.DoJob;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.JobListTest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreLoadedJobs extends AsyncTask<Object, Void, String> {
    String baseUrl = "", truckId = "", activityName = "";
    Boolean status = false;
    ToastHandler mToastHandler;
    private Context context;
    SharedPreferences loginPref, jobDetailPreference;
    ArrayList<String> arrayJobId;
    MyHelper myHelper;

    /**
     * The context is kept for use from the background thread for preferences and the database;
     * baseUrl is read once here, though the request below reads the address again.
     */
    public PreLoadedJobs(Context context, String truckId, String activityName) {
        this.context = context;
        arrayJobId = new ArrayList<>();
        mToastHandler = new ToastHandler(this.context);
        this.truckId = truckId;
        loginPref = context.getSharedPreferences("logindata", Context.MODE_PRIVATE);
        baseUrl = loginPref.getString("serverAddressText", "");
        this.activityName = activityName;
        myHelper = MyHelper.getInstance(this.context);
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(Object... params) {
        String responseObj;
        try {
            String jsonarray = "";
            jobDetailPreference = context.getSharedPreferences("jobDetailData", Context.MODE_PRIVATE);
            jsonarray = jobDetailPreference.getString("jsonJobDetails", "[]");
            // A stored "null" string or an empty array means there are no jobs, so no request is
            // made and Success2 is returned.
            if (jsonarray.matches("null") || jsonarray.equals("[]")) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Result", "Success2");
                responseObj = jsonObject.toString();
            } else {
                DB db = DB.getInstance(context);
                JSONArray completedJobs = new JSONArray(jobDetailPreference.getString("completeJobArray", "[]"));


                JSONArray jobDetails = new JSONArray(jsonarray);
                StringBuilder CID = new StringBuilder();
                for (int i = 0; i < jobDetails.length(); i++) {
                    JSONObject job = jobDetails.getJSONObject(i);

                    // Only non-shadow jobs whose id is absent from completeJobArray are
                    // considered. The check looks for the quoted id in the serialized array,
                    // whose elements are strings.
                    if (MyHelper.checkStringIsNull(job, "courierShadow", "0").matches("0")) {
                        if (!completedJobs.toString().contains("\"" + job.getString("Job_CustomerId") + "\"")) {


                            Cursor cursor = db.getJobDetail(job.getString("Job_CustomerId"));
                            if (cursor != null) {
                                // A job qualifies when its stored SupplierStatus is exactly 1 and
                                // the cached server copy still has pre_loaded 0.
                                if (cursor.getString(cursor.getColumnIndexOrThrow("SupplierStatus")).matches("1") && job.getString("pre_loaded").matches("0")) {
                                    // Grouped jobs, with a jobGroup other than 0, set status but
                                    // are not added to the request.
                                    if (!job.getString("jobGroup").matches("0")) {
                                        status = true;
                                    } else {
                                        // The index is the job's position in jobDetails, so
                                        // indices can skip numbers: if jobs 0 and 2 qualify with
                                        // ids A and C, CID becomes
                                        // idJobCustomer[0]=A&idJobCustomer[2]=C& before the
                                        // trailing '&' is removed.
                                        CID.append("idJobCustomer[" + i + "]=").append(job.getString("Job_CustomerId")).append("&");
                                        status = true;
                                    }
                                }
                                cursor.close();
                            }


                        }
                    }

                }

                if (!CID.toString().isEmpty()) {
                    // Drop the trailing '&'
                    CID.deleteCharAt(CID.length() - 1);


                    // One request marks every collected id with key pre_loaded and value 1; its
                    // Result is passed on unchanged.
                    JSONObject jsonObject = Parser.Get(loginPref.getString("serverAddressText", "") + AppConstants.jobUpdation + CID + "&value=1&key=pre_loaded&device_id=" + myHelper.udid);
                    responseObj = jsonObject.toString();
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Result", "Success2");
                    responseObj = jsonObject.toString();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            Log.e("", "" + e.getMessage());
            // "Error" is neither "Success" nor "Success2", so onPostExecute shows the "Cannot Logout"
            // toast.
            responseObj = "{\"Result\":\"Error\"}";
        }
        return responseObj;
    }

    @Override
    protected void onPostExecute(String sResponse) {
        try {
            JSONObject jsonObject = new JSONObject(sResponse);
            String strMessage = jsonObject.getString("Result");

            // matches needs the whole string to match, so Success2 does not pass this test.
            if (strMessage.matches("Success")) {
                if (activityName.matches("JobList")) {
                    // Both targets are static instances called with true; a null instance throws
                    // into the catch below, which only logs.
                    JobListTest.jobListInstance.simpleLogOut(true);
                } else {
                    DoJob.instance.simpleLogOut(true);
                }

            } else if (strMessage.matches("Success2")) {

                // isJobAvailable comes from the preferences loaded in doInBackground and defaults
                // to false.
                BaseActivity.instance.simpleLogOut(jobDetailPreference.getBoolean("isJobAvailable", false));

            } else {
                mToastHandler.showToast("Cannot Logout", Toast.LENGTH_SHORT);
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            e.printStackTrace();
            Log.v("Exception", "App Crash");
        }
    }
}
