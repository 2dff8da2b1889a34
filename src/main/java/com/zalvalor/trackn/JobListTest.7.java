package com.zalvalor.trackn;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.adapters.JobListDetailAdapter;
import com.zalvalor.helper.HourlyTimerHelper;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.RequestInterface;
import com.zalvalor.job.DoJob;
import com.zalvalor.util.ExpandableHeightListView;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobListTest extends BaseActivity implements RequestInterface {
    public Dialog dialog;
    SharedPreferences.Editor jobEditor;
    public static JobListTest jobListInstance;

    JSONArray jsonJobDetails = null;
    JSONObject jFinalJobResult, actualJFinalJobResult;
    JSONObject groupJobDetailObject;
    JSONObject groupJobTimeDetailObject = new JSONObject();
    boolean isJobList = false;
    boolean heldJobFlag = false;

    /**
     * Groups are the entries of jFinalJobResult under keys "0", "1", and so on. Each group is an
     * object keyed the same way, one entry per job, and entry "0" carries jobGroup.
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter {
        RelativeLayout groupIndicatorlayout;
        JSONObject objGroupJob;
        JSONArray objGroupAddress;
        boolean isCompleted = true;
        boolean[] isItemClicked = new boolean[2];

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null when the group or child key is missing.
            JSONObject jsonObject = null;
            try {
                jsonObject = jFinalJobResult.getJSONObject(groupPosition + "").getJSONObject(childPosition + "");
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            return jsonObject;
        }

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
                // A non-numeric jobGroup throws NumberFormatException. groupId then stays 0 and
                // the child is drawn as a plain job row.
                groupId = Integer.parseInt(objGroupJobTemp.getJSONObject("0").getString("jobGroup"));
                childCount = objGroupJobTemp.length();
                // isCompleted is an adapter field shared by every group. It is recomputed here for
                // this group before the row type is chosen, so it must not be read before this
                // point.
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
                    // Completed groups, ungrouped jobs and a missing detail map keep one row per
                    // job entry. Only an unfinished grouped job switches the row source to the
                    // group's address array.
                    if (isCompleted || String.valueOf(groupId).matches("0") || groupJobDetailObject == null) {
                    } else {
                        if (groupJobDetailObject.has(String.valueOf(groupId))) {
                            objGroupAddress = groupJobDetailObject.getJSONArray(String.valueOf(groupId));
                        }
                        objGroupJob = objGroupJobTemp;
                        // From here on, childCount is the number of addresses, not jobs. If the
                        // group id has no entry in groupJobDetailObject, objGroupAddress still
                        // holds the array from the group bound before it.
                        childCount = objGroupAddress.length();
                    }
                }
            } catch (NumberFormatException | JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            if (groupId == 0) {
                // Views are inflated fresh on every call and convertView is never reused, so each
                // row's listeners and backgrounds start from the layout defaults.
                convertView = inflater.inflate(R.layout.row_job, null);
                setupChildView(convertView, groupId, groupPosition, childPosition);
            } else {
                // At the last counted position, an invoice entry shrinks the count by one, so the
                // check below draws the bottom row in its place instead of a job row.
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
                // Position equal to the count is the extra row added by getChildrenCount.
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

        private void setUpGroupChildView(View convertView, JSONObject objJobDetail) {
            LinearLayout ll_job_detail = (LinearLayout) convertView.findViewById(R.id.ll_job_detail);
            LinearLayout bg_row_road_map = (LinearLayout) convertView.findViewById(R.id.bg_row_road_map);
            TextView company_name = (TextView) convertView.findViewById(R.id.company_name);
            TextView txt_job_id = (TextView) convertView.findViewById(R.id.txt_job_id);
            TextView company_address = (TextView) convertView.findViewById(R.id.company_address);
            TextView item_name = (TextView) convertView.findViewById(R.id.item_name);
            ImageView iv_expand = (ImageView) convertView.findViewById(R.id.iv_expand);
            ExpandableHeightListView ehlv_job_detail = (ExpandableHeightListView) convertView.findViewById(R.id.ehlv_job_detail);

            // Every bind resets the icon to btn_expand, so a newly drawn row always starts
            // collapsed.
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
                            // The icon drawable doubles as the expanded or collapsed state.
                            // Comparing constant states tells which one is showing.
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
         * Searches objGroupJob, which is set when getChildView binds an unfinished group. Returns
         * an empty object when no entry has the given idJobCustomer.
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

        @Override
        public int getChildrenCount(int groupPosition) {
            int size = 0;
            JSONObject obj = new JSONObject();
            int groupId = 0;
            try {
                String gid = jFinalJobResult.getJSONObject(groupPosition + "").getJSONObject("0")
                        .getString("jobGroup");
                // An empty or literal "null" jobGroup gives the group no children. A jobGroup of
                // "0" keeps one row per entry and gets no bottom row.
                if (gid.isEmpty() || gid.matches("null")) {
                } else {
                    groupId = Integer.parseInt(gid);
                    obj = jFinalJobResult.getJSONObject(groupPosition + "");
                    size = obj.length();
                }
                if (groupId == 0) {
                } else {
                    // A trailing entry with invoice_group_job "1" is not counted as a row.
                    // getChildView makes the same check at its last position so both methods agree
                    // on where the bottom row goes.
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
                            // Each job in an unfinished group is drawn as two address rows taken
                            // from objGroupAddress by position, so the row count doubles. Example:
                            // 3 jobs, the last an invoice entry, gives 2, doubled to 4, plus 1
                            // bottom row, for 5 children.
                            size = size * 2;
                        }
                    }
                    // One extra row for the group's bottom border, drawn by getChildView when
                    // childPosition equals the count.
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
            // Assumes group keys run contiguously from "0". A gap would make getGroup and getChild
            // fail for that position.
            return jFinalJobResult.length();
        }

    }


    /**
     * Starts a group job in the background.
     */
    private class GroupDoJobAsynsTask extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;
        boolean status = false, isReturnToBase;

        public GroupDoJobAsynsTask(boolean isReturnToBase) {
            this.isReturnToBase = isReturnToBase;
        }

        @Override
        protected String doInBackground(String... e) {
            try {
                android.os.Process.setThreadPriority(9);
                // e[0] is the group's position key in jFinalJobResult.
                JSONObject jJobData = jFinalJobResult.getJSONObject("" + e[0]);
                // A group that is not preloaded may not start while any other job is preloaded
                // with its pickup done. status then makes onPostExecute show ERR_PRELOAD_START.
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
                    JSONObject objDepotJobData = setDepotValuesForGroup(jJobData);//AddDepotDeatils For Job Group
                    JSONObject objJobData = removeShadowJob(objDepotJobData);
                    if (objJobData.length() > 0) {
                        String groupId = (objJobData.getJSONObject("0").getString("jobGroup"));
                        JSONArray groupJobsAddress = new JSONArray(groupJobDetailObject.getString(groupId));
                        ArrayList<JSONObject> objGroupJobList = new ArrayList<JSONObject>();
                        // In held mode only entries whose status_held is set and not "0" are kept.
                        // Otherwise entries with status_held "1" are dropped. A missing
                        // status_held counts as "0".
                        for (int ii = 0; ii < groupJobsAddress.length(); ii++) {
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
                        JobHelper j = JobHelper.getInstance();

                        jobEditor.putString("objGroupJobsAddress", objGroupAddress + "").apply();
                        jobEditor.putString("objGroupJobsAddressRoadMap", groupJobsAddress + "").apply();
                        jobEditor.putBoolean("is1loop", true).apply();
                        HourlyTimerHelper hh = new HourlyTimerHelper(jobListInstance);
                        if (isReturnToBase) {
                            long copyBaseJobReturn = MyHelper.getReturnToBaseTimes(jobListInstance, "returnToBaseStartTime");
                            // A stored return-to-base start time of 0 means none was recorded, so
                            // the current time is used instead.
                            if (copyBaseJobReturn != 0) {
                                objJobData.getJSONObject("0").put("startDateTime", hh.parseDateTimeToDDMMYY(copyBaseJobReturn));
                                jobEditor.putString("startDateTime", hh.parseDateTimeToDDMMYY(copyBaseJobReturn)).apply();
                                j.startJobDateTime = hh.parseDateTimeToDDMMYY(copyBaseJobReturn);
                            } else {
                                objJobData.getJSONObject("0").put("startDateTime", MyHelper.getAusDateTime());
                                jobEditor.putString("startDateTime", MyHelper.getAusDateTime()).apply();
                                j.startJobDateTime = MyHelper.getAusDateTime();
                            }
                            long onRoutelongCopyBaseJobReturn = MyHelper.getReturnToBaseTimes(jobListInstance, "onRouteToBaseTime");
                            if (onRoutelongCopyBaseJobReturn != 0) {
                                objJobData.getJSONObject("0").put("onRouteToBaseTime", hh.parseDateTimeToDDMMYY(onRoutelongCopyBaseJobReturn));
                            }
                            objJobData.getJSONObject("0").put("copyBaseJobTime", true);
                        } else {
                            // Not applied here. The commit below writes it along with every other
                            // pending edit on jobEditor.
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

                        // More than one group in the full result means another job remains after
                        // this one starts.
                        if (actualJFinalJobResult.length() > 1) {
                            jobEditor.putBoolean("isJobAvailable", true);
                            j.isJobAvailable = true;
                        } else {
                            jobEditor.putBoolean("isJobAvailable", false);
                            j.isJobAvailable = false;
                        }
                        SharedPreferences jobDetailPref = JobListTest.this.getSharedPreferences("jobDetailData", 0);
                        SharedPreferences.Editor jobDetailEditor = jobDetailPref.edit();
                        jobDetailEditor.putBoolean("isJobAvailable", j.isJobAvailable).apply();
                        jobDetailEditor.apply();
                        // commit writes all edits queued on jobEditor synchronously, including
                        // those put without apply, before DoJob is started.
                        jobEditor.commit();


                        if (!j.isJobAvailable) {
                            // Clears the stored true flag and writes false when no further job is
                            // available.
                            if (jobDetailPref.getBoolean("isJobAvailable", false) == true) {
                                jobDetailEditor.remove("isJobAvailable").apply();
                                jobDetailEditor.putBoolean("isJobAvailable", j.isJobAvailable).apply();
                            }
                        }
                        j.isGroupJob = true;
                        j.is1loop = true;
                        j.objGroupJobsAddress = objGroupAddress;
                        j.isPreloadStatus = true;
                        j.startJobDateTime = MyHelper.getAusDateTime();
                        j.roadMapFlag = "0";
                        j.selectedIndex = 0;
                        j.isInSecondFence = false;
                        j.isInFirstFence = false;
                        j.groupId = jsonObject.getString("jobGroup");
                        // If the group has no timer entry, groupTimerDetail keeps its previous
                        // value.
                        try {
                            j.groupTimerDetail = groupJobTimeDetailObject.getJSONObject(groupId);
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                        // Clearing the top and finishing this activity leaves DoJob as the screen
                        // for the started group. The early return skips the toast branch.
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
        protected void onPostExecute(String e) {
            if (status) {
                Toast.makeText(JobListTest.this, R.string.ERR_PRELOAD_START, Toast.LENGTH_LONG)
                        .show();
            }
            // The dialog is dismissed even after DoJob has started and this activity has finished.
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
                this.dialog = null;
            }
        }
    }

}
