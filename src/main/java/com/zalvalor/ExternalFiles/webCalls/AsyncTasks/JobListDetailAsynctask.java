/*
 * Fetches the truck's jobs from the server for one notification type and forwards the result to
 * AblyReceiver.instance. doInBackground builds the URL and query parameters from notificationType
 * and posts them through Parser.Post, returning the reply as text or "". onPostExecute dispatches
 * on the type: "jobAssigned" merges the reply into the job and group details stored in the
 * "jobDetailData" preferences before forwarding them, while "jobList", "fetchAllJob",
 * "jobsGrouped", "jobUpdated" and "autoChangeJobStatus" forward server data directly. An empty
 * reply or any exception marks the task failed and broadcasts "NetworkAvailablityIdentifier". The
 * receiver each task registers starts a fresh task with the same arguments when a broadcast with
 * extras arrives while its task is marked failed.
 */
package com.zalvalor.ExternalFiles.webCalls.AsyncTasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.ExternalFiles.webCalls.Parser;
import com.zalvalor.Receiver.AblyReceiver;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobListDetailAsynctask extends AsyncTask<Void, Void, String> {
    private Request request;
    private String notificationType = "";
    private String idJobCustomer = "";
    private String groupId = "";
    private String message = "";

    /**
     * Starts true and becomes false only in onPostExecute after an empty reply or an exception;
     * the receiver acts only while it is false.
     */
    private boolean isRequestSuccess = true;
    Context context;

    /**
     * Restarts this request with a new task when a broadcast arrives after this task has failed.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent

            if (!isRequestSuccess) {
                // The broadcast this class sends on failure carries no extras, so getExtras()
                // returns null for it and no retry starts from it. The receiver removes itself
                // before the new task registers its own, so one failed task starts at most one
                // retry.
                Bundle b = intent.getExtras();
                if (b != null) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    // A new instance is needed because an AsyncTask can be executed only once.
                    JobListDetailAsynctask jobListDetailAsynctask = new JobListDetailAsynctask(context, notificationType, idJobCustomer, groupId, message);
                    jobListDetailAsynctask.execute();
                }
            }

        }
    };

    public JobListDetailAsynctask(Context context, String notificationType, String idJobCustomer,
                                  String groupId, String message) {
        this.context = context;
        request = Request.getInstance(context);

        this.notificationType = notificationType;
        this.idJobCustomer = idJobCustomer;
        this.groupId = groupId;
        this.message = message;

        // Registered per instance. It is unregistered on Success, on the NO_JOB_AVAILABLE reply or
        // once it starts a retry task, so other outcomes leave it registered.
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, new IntentFilter("NetworkAvailablityIdentifier"));

    }

    @Override
    protected String doInBackground(Void... params) {

        String response = "";
        try {
            // The "logindata" preferences supply depot_shadow_legs, sent as "0" when unset.
            SharedPreferences sharedPreferences = context.getSharedPreferences("logindata", context.MODE_PRIVATE);

            if (!isRequestSuccess) {
                Thread.sleep(10);
            }

            Uri.Builder builder = new Uri.Builder();

            String url;
            // With a literal pattern, matches is a whole-string comparison. For
            // "autoChangeJobStatus" the job id is written into the URL itself and held and
            // shadowJobs are left out; every other type sends held=2 and shadowJobs through the
            // builder.
            if (notificationType.matches("autoChangeJobStatus")) {
                url = request.baseUrl + AppConstants.jobURL + "truckid=" + request.truckID + "&idJobCustomer=" + idJobCustomer;
            } else {
                url = request.baseUrl + AppConstants.jobURL + "truckid=" + request.truckID;

                builder.appendQueryParameter("held", "2");
                builder.appendQueryParameter("shadowJobs", sharedPreferences.getString("depot_shadow_legs", "0"));

                if (notificationType.matches("jobAssigned")) {
                    builder.appendQueryParameter("idJobCustomer", idJobCustomer);

                    // groupId is added only when it is not empty.
                    if (!groupId.matches("")) {
                        builder.appendQueryParameter("groupId", groupId);
                    }
                }
            }


            // date and device_id are added for every notification type.
            builder.appendQueryParameter("date", MyHelper.getDate());
            builder.appendQueryParameter("device_id", MyHelper.getInstance(context).udid);

            // A null result from Parser.Post leaves response as "", which onPostExecute treats as
            // a failure.
            JSONObject jsonObject = Parser.Post(url, builder);
            if (jsonObject != null) {
                response = jsonObject.toString();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        try {

            if (!response.matches("")) {
                JSONObject jsonObject = new JSONObject(response);
                // Unregistering on success means later broadcasts no longer restart this request.
                if (jsonObject.getString("Result").matches("Success")) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
                    isRequestSuccess = true;


                    if (notificationType.matches("jobAssigned")) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("jobDetailData", Context.MODE_PRIVATE);

                        // The stored list must be JSON array text; with nothing stored, the ""
                        // default makes the JSONArray constructor throw, which lands in the catch
                        // and takes the failure path.
                        JSONArray job_detail_previous = new JSONArray(sharedPreferences.getString("jsonJobDetails", ""));
                        JSONArray job_detail = jsonObject.getJSONArray("Job_Details");

                        JSONArray addedJobs = new JSONArray();
                        // Each returned job replaces the first stored job with the same
                        // idJobCustomer, courierShadow and depotLocationOrder, the last two read
                        // through MyHelper.checkStringIsNull with "0" as fallback. Jobs with no
                        // match wait in addedJobs. Example: stored [A, B] and returned [B', C]
                        // give [A, B', C].
                        for (int i = 0; i < job_detail.length(); i++) {
                            JSONObject newObj = job_detail.getJSONObject(i);
                            boolean isAdded = false;

                            for (int j = 0; j < job_detail_previous.length(); j++) {
                                JSONObject previousObj = job_detail_previous.getJSONObject(j);

                                if (previousObj.getString("idJobCustomer").matches(newObj.getString("idJobCustomer")) &&
                                        MyHelper.checkStringIsNull(previousObj, "courierShadow", "0").matches(MyHelper.checkStringIsNull(newObj, "courierShadow", "0")) &&
                                        MyHelper.checkStringIsNull(previousObj, "depotLocationOrder", "0").matches(MyHelper.checkStringIsNull(newObj, "depotLocationOrder", "0"))) {
                                    job_detail_previous.put(j, newObj);
                                    isAdded = true;
                                    break;
                                }
                            }

                            if (!isAdded) {
                                addedJobs.put(newObj);
                            }
                        }

                        // Unmatched jobs are appended only after matching ends, so each returned
                        // job is compared only with stored entries and never replaces another job
                        // from the same reply.
                        for (int i = 0; i < addedJobs.length(); i++) {
                            JSONObject obj = addedJobs.getJSONObject(i);

                            job_detail_previous.put(obj);
                        }


                        // Group maps not stored yet start as empty objects.
                        JSONObject oldGroupJobDetailObj = new JSONObject(sharedPreferences.getString("groupJobDetails", "{}"));
                        JSONObject oldGroupJobTimeObj = new JSONObject(sharedPreferences.getString("Group_job_timeDetails", "{}"));

                        // Group data is merged only when groupId is set; otherwise the stored
                        // group maps are forwarded unchanged.
                        if (!groupId.matches("")) {
                            // getJSONObject throws when Group_Details is missing, which takes the
                            // failure path.
                            JSONObject group_job_new = jsonObject.getJSONObject("Group_Details");
                            JSONObject group_job_timeDetails = new JSONObject();
                            if (jsonObject.has("Group_job_timeDetails")) {
                                group_job_timeDetails = jsonObject.getJSONObject("Group_job_timeDetails");
                            }

                            JSONArray group_obj_old = new JSONArray();
                            // Stored group entries are replaced by new entries with the same
                            // idJobCustomer and address_type. New entries with no stored
                            // counterpart are appended. A group not stored before takes the
                            // server entries.
                            if (oldGroupJobDetailObj.has(groupId)) {
                                group_obj_old = oldGroupJobDetailObj.getJSONArray(groupId);
                                JSONArray group_obj_new = group_job_new.getJSONArray(groupId);

                                for (int i = 0; i < group_obj_old.length(); i++) {
                                    JSONObject oldObj = group_obj_old.getJSONObject(i);

                                    for (int j = 0; j < group_obj_new.length(); j++) {
                                        JSONObject newObj = group_obj_new.getJSONObject(j);

                                        if (newObj.getString("idJobCustomer").matches(oldObj.getString("idJobCustomer")) && newObj.getString("address_type").matches(oldObj.getString("address_type"))) {
                                            // The inner loop does not stop at a match, so when
                                            // several new entries match one stored entry, the last
                                            // of them wins.
                                            group_obj_old.put(i, newObj);
                                        }
                                    }
                                }

                                // The count is fixed before appending, so each new entry is
                                // checked only against entries that were already stored; new
                                // entries matching none of them are all appended.
                                int storedLength = group_obj_old.length();
                                for (int j = 0; j < group_obj_new.length(); j++) {
                                    JSONObject newObj = group_obj_new.getJSONObject(j);
                                    boolean isStored = false;

                                    for (int i = 0; i < storedLength; i++) {
                                        JSONObject oldObj = group_obj_old.getJSONObject(i);

                                        if (newObj.getString("idJobCustomer").matches(oldObj.getString("idJobCustomer")) && newObj.getString("address_type").matches(oldObj.getString("address_type"))) {
                                            isStored = true;
                                            break;
                                        }
                                    }

                                    if (!isStored) {
                                        group_obj_old.put(newObj);
                                    }
                                }
                            } else if (group_job_new.has(groupId)) {
                                group_obj_old = group_job_new.getJSONArray(groupId);
                            }

                            // If groupId is in neither the stored nor the returned details, an
                            // empty array is stored under it.
                            oldGroupJobDetailObj.put(groupId, group_obj_old);
                            // Requires a Group_job_timeDetails entry for groupId; when it is
                            // missing, getJSONObject throws and the whole merge takes the failure
                            // path.
                            oldGroupJobTimeObj.put(groupId, group_job_timeDetails.getJSONObject(groupId));
                        }

                        // The merged data is handed on here; nothing in this method writes it back
                        // to preferences.
                        AblyReceiver.instance.sendActivityCall(notificationType, "", job_detail_previous, oldGroupJobDetailObj, oldGroupJobTimeObj);
                    } else if (notificationType.matches("jobsGrouped") || notificationType.matches("jobUpdated")) {
                        // Both types pass the raw reply text; only "jobsGrouped" also passes
                        // message.
                        if (notificationType.matches("jobsGrouped"))
                            AblyReceiver.instance.groupJobListResponse(response, groupId, message);
                        else
                            AblyReceiver.instance.groupJobListResponse(response, groupId, "");
                    } else if (notificationType.matches("jobList") || notificationType.matches("fetchAllJob")) {

                        JSONArray emptyArray = new JSONArray();

                        JSONObject groupDetails;
                        // Group_Details may arrive as an empty array instead of an object;
                        // getString returns its JSON text, so comparing it with an empty
                        // JSONArray's text "[]" detects that case and substitutes an empty object.
                        if (jsonObject.getString("Group_Details").equals(emptyArray.toString())) {
                            groupDetails = new JSONObject();
                        } else {
                            groupDetails = new JSONObject(jsonObject.getString("Group_Details"));
                        }

                        JSONObject group_job_timeDetails;
                        // Group_job_timeDetails is optional; a missing key and an empty array both
                        // become an empty object.
                        if (jsonObject.has("Group_job_timeDetails") && !jsonObject.getString("Group_job_timeDetails").equals(emptyArray.toString())) {
                            group_job_timeDetails = new JSONObject(jsonObject.getString("Group_job_timeDetails"));
                        } else {
                            group_job_timeDetails = new JSONObject();
                        }

                        AblyReceiver.instance.sendActivityCall(notificationType, message, jsonObject.getJSONArray("Job_Details"), groupDetails, group_job_timeDetails);
                    } else if (notificationType.matches("autoChangeJobStatus")) {
                        // Job_Details is forwarded as received, with no merge against stored jobs.
                        AblyReceiver.instance.manageAutoJobUpdateTask(notificationType, message, jsonObject.getJSONArray("Job_Details"));
                    }
                } else {
                    // A failed Result without "msg", or with any other msg, does nothing here: no
                    // callback runs and the receiver stays registered.
                    if (jsonObject.has("msg")) {
                        // The NO_JOB_AVAILABLE reply counts as a completed request, not a failure,
                        // so no retry is set up.
                        if (jsonObject.getString("msg").matches(context.getString(R.string.NO_JOB_AVAILABLE))) {
                            isRequestSuccess = true;

                            if (notificationType.matches("jobList") || notificationType.matches("fetchAllJob")) {
                                JSONArray emptyArray = new JSONArray();

                                JSONObject groupDetails;
                                if (jsonObject.getString("Group_Details").equals(emptyArray.toString())) {
                                    groupDetails = new JSONObject();
                                } else {
                                    groupDetails = new JSONObject(jsonObject.getString("Group_Details"));
                                }

                                JSONObject group_job_timeDetails = new JSONObject();
                                if (jsonObject.has("Group_job_timeDetails")) {
                                    if (jsonObject.getString("Group_job_timeDetails").equals(emptyArray.toString())) {
                                        group_job_timeDetails = new JSONObject();
                                    } else {
                                        group_job_timeDetails = new JSONObject(jsonObject.getString("Group_job_timeDetails"));
                                    }
                                }

                                // For list types the callback still runs, passing an empty job
                                // array along with any group details the reply holds.
                                AblyReceiver.instance.sendActivityCall(notificationType, message, emptyArray, groupDetails, group_job_timeDetails);
                            }

                            LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
                        }
                    }
                }
            } else {
                // The flag is set before broadcasting so the receiver, which reads it on delivery,
                // sees the task as failed.
                isRequestSuccess = false;
                Intent intent = new Intent("NetworkAvailablityIdentifier");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }


        } catch (Exception e) {
            // Any exception while parsing or dispatching, including one inside the jobAssigned
            // merge, takes the same path as an empty reply.
            isRequestSuccess = false;
            Intent intent = new Intent("NetworkAvailablityIdentifier");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

}
