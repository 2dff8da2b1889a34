/*
 * Shows the outcome of a job swap request and then closes the swap. When the activity is ready,
 * each sent job is marked accepted or not from the ids in the first response entry, and the
 * accepted ids go to Request.saveProcessedSwapJob. The jobs are then listed, and the stored job
 * list is brought in line: rejected jobs go back into it, and accepted ones leave it and any group
 * keyed by an accepted id. State is shared through the SwapHelper, JobHelper, DoJob and MyHelper
 * singletons and shared preferences. A Finish Swap footer button ends the flow, either by trimming
 * the current group job or by returning to the job list.
 */
package com.zalvalor.InnerModules.SwapJobsModule.SwapJobFragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.InnerModules.SwapJobsModule.BLEConnection.BluetoothConnectivity;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobAdapters.SwapJobResponseAdapter;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobHelper.SwapHelper;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobMaster.SwapJobsActivity;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.job.DoJob;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.JobListTest;
import com.zalvalor.trackn.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwapJobsResponseFragment extends Fragment {
    RecyclerView rvResponse;
    RadioGroup rgOnlineOffline;
    RadioButton rbRequestSent, rbResponseRecived;
    SwapHelper swapHelper;
    SwapJobResponseAdapter swapJobResponseAdapter;
    LinearLayoutManager layoutManager;
    DB db;
    BluetoothConnectivity bluetoothConnectivity;
    LinearLayout footer;
    /**
     * Comma-separated ids of the sent jobs that the response accepted, built by manageResponse in
     * the order the sent jobs appear, e.g. "12,20".
     */
    private String approvedJobsIds = "";

    public SwapJobsResponseFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swap_response, null);
        intitializeView(view);
        return view;
    }

    private void intitializeView(View view) {
        rvResponse = view.findViewById(R.id.rv_response);
        // Created once here and attached again each time a new adapter is set on the list.
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rgOnlineOffline = view.findViewById(R.id.rg_parent);
        rbRequestSent = view.findViewById(R.id.rb_request_sent);
        rbResponseRecived = view.findViewById(R.id.rb_response_recived);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters. init fetches swapHelper, footer, db and bluetoothConnectivity, which the
        // later calls use. manageResponse (inside swapResponceController) fills
        // requestApprovedJobs, which updateSharedPrefArray reads.
        init();
        swapResponceController();
        onClicks();
        if (swapHelper.arraySelectedPJobsSent != null) {
            updateSharedPrefArray();
        }
    }

    private void swapResponceController() {
        // With no response entries there is nothing to show, so the whole swap activity is closed.
        if (swapHelper.arraySwapJobResponseDetail != null && swapHelper.arraySwapJobResponseDetail.length() > 0) {
            manageResponse();
            // Passes the same true flag as the response-received radio button, so the list first
            // opens the way that button shows it.
            swapJobResponseAdapter = new SwapJobResponseAdapter(getActivity(), swapHelper.arraySelectedPJobsSent, true);
            rvResponse.setAdapter(swapJobResponseAdapter);
            rvResponse.setLayoutManager(layoutManager);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Compares each sent job with the comma-separated JobIds of the first response entry. Example:
     * JobIds "12, 15" and sent jobs 12, 20 plus one entry carrying MESSAGE_TOKEN. The token entry
     * is removed, 12 gets isSwapAccepted true, 20 gets false, and approvedJobsIds becomes "12".
     */
    private void manageResponse() {
        String receivedApprovedJobIds = "";
        for (int j = 0; j < swapHelper.arraySelectedPJobsSent.length(); j++) {
            try {
                // Read again on every pass. If the first entry has no JobIds the string stays
                // empty, so every job is marked not accepted.
                if (swapHelper.arraySwapJobResponseDetail.getJSONObject(0).has("JobIds")) {
                    receivedApprovedJobIds = swapHelper.arraySwapJobResponseDetail.getJSONObject(0).getString("JobIds");
                }
                JSONObject objCurrentRequest = swapHelper.arraySelectedPJobsSent.getJSONObject(j);
                // Removing an entry shifts the later ones down one place, so j is stepped back to
                // avoid skipping the next entry.
                if (objCurrentRequest.has("MESSAGE_TOKEN")) {
                    swapHelper.arraySelectedPJobsSent.remove(j);
                    j--;
                } else {
                    String sentJobId = objCurrentRequest.getString("idJobCustomer");
                    if (isIdInList(receivedApprovedJobIds, sentJobId)) {
                        objCurrentRequest.put("isSwapAccepted", true);
                        if (approvedJobsIds.matches("")) {
                            approvedJobsIds = objCurrentRequest.getString("idJobCustomer");
                        } else {
                            approvedJobsIds = approvedJobsIds + "," + objCurrentRequest.getString("idJobCustomer");
                        }
                    } else {
                        objCurrentRequest.put("isSwapAccepted", false);
                    }
                }
                // requestApprovedJobs is overwritten only when the response named some ids. An
                // empty JobIds keeps whatever an earlier step stored there.
                if (!receivedApprovedJobIds.matches("")) {
                    swapHelper.requestApprovedJobs = "";
                    swapHelper.requestApprovedJobs = approvedJobsIds;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // Runs once, after the loop, with the new driver, truck and capacity and the full approved
        // list.
        if (!receivedApprovedJobIds.matches("")) {
            Request.getInstance().saveProcessedSwapJob(swapHelper.newDriverId, swapHelper.newTruckId, swapHelper.newTruckCapacity, "", swapHelper.requestApprovedJobs, MyHelper.getDateTime());
        }
    }

    /**
     * Exact match against each comma-separated entry after trimming its spaces; the id itself is
     * not trimmed. "12, 15" contains "15" but not "1", and an empty list contains only the empty
     * id.
     */
    private static boolean isIdInList(String idList, String id) {
        for (String listedId : idList.split(",")) {
            if (listedId.trim().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private void onClicks() {
        // Both buttons rebuild the adapter over the same list. The flag is false for request sent
        // and true for response received, as in swapResponceController.
        rbRequestSent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swapJobResponseAdapter = new SwapJobResponseAdapter(getActivity(), swapHelper.arraySelectedPJobsSent, false);
                rvResponse.setAdapter(swapJobResponseAdapter);
                rvResponse.setLayoutManager(layoutManager);
            }
        });

        rbResponseRecived.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swapJobResponseAdapter = new SwapJobResponseAdapter(getActivity(), swapHelper.arraySelectedPJobsSent, true);
                rvResponse.setAdapter(swapJobResponseAdapter);
                rvResponse.setLayoutManager(layoutManager);
            }
        });

        setupLoadItemFooter();
    }

    /**
     * Reuses the shared footer layout, keeping only the middle button and relabelling it Finish
     * Swap. The activity's back button is hidden while this footer is shown. Relies on init having
     * set footer, since addView below has no null guard.
     */
    private void setupLoadItemFooter() {
        if (footer != null) {
            footer.removeAllViews();
        }
        SwapJobsActivity.instance.btnBack.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View footerItemLoad = inflater.inflate(R.layout.footer_load_item, null);
        // Fades the new footer in from fully transparent over 1.5 seconds.
        ObjectAnimator anim = ObjectAnimator.ofFloat(footerItemLoad, "alpha", 0, 1);
        anim.setDuration(1500);
        anim.start();
        footer.addView(footerItemLoad);

        Button btnSelectAll = footerItemLoad.findViewById(R.id.btn_select_all);
        Button btnUnSelectAll = footerItemLoad.findViewById(R.id.btn_unselect_all);
        Button btnNext = footerItemLoad.findViewById(R.id.btn_next);
        btnSelectAll.setVisibility(View.INVISIBLE);
        btnNext.setVisibility(View.INVISIBLE);
        btnUnSelectAll.setText("Finish Swap");
        btnUnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishSwap();
            }
        });
    }

    /**
     * In plan swap mode the stored swap request is first updated with swapStatus "1". A failure
     * there is only printed and does not stop the rest. The swap counts as finished when
     * MyHelper.swapFinish is set or swapLegMode is non-empty. The non-group branch and the
     * no-JobHelper branch test this same condition in opposite forms.
     */
    private void finishSwap() {
        BaseActivity.instance.isSwapJobActivity = false;
        if (MyHelper.isPlanSwapMode) {
            try {
                // This local shadows the field; both come from SwapHelper.getInstance().
                SwapHelper swapHelper = SwapHelper.getInstance();
                JSONArray swapStatusUpdate = swapHelper.swapJSONArrayManager("swapStatus", "1");
                db.updateSwapRequestDetail(swapHelper.logId, swapHelper.tempLogId, swapStatusUpdate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (JobHelper.instance != null) {
            JobHelper jobHelper = JobHelper.getInstance();
            // For a group job the group is trimmed by the accepted ids instead of going straight
            // to the job list.
            if (jobHelper.isGroupJob) {
                manageGroupJobs(swapHelper.requestApprovedJobs, jobHelper);
            } else {
                if (MyHelper.swapFinish || (!MyHelper.swapLegMode.matches(""))) {
                    bluetoothConnectivity.closeBLEConnections();
                    MyHelper.swapFinish = false;
                    Intent intent = new Intent(getActivity(), JobListTest.class);
                    // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back cannot
                    // return into the swap screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "Swap Not Finished Yet ", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (!MyHelper.swapFinish && (MyHelper.swapLegMode.matches(""))) {
                Toast.makeText(getActivity(), "Swap Not Finished Yet ", Toast.LENGTH_SHORT).show();
            } else {
                bluetoothConnectivity.closeBLEConnections();
                MyHelper.swapFinish = false;
                Intent intent = new Intent(getActivity(), JobListTest.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Keeps the "jobDetailData" preferences in line with the response. A sent job not in
     * requestApprovedJobs is appended to jsonJobDetails unless an entry with its idJobCustomer is
     * already there. An approved job is removed from jsonJobDetails, and in groupJobDetails each
     * group keyed by an approved id loses its approved members. Example: approved "12" and group
     * "12" holding jobs 12 and 13 leaves that group with only 13.
     */
    private void updateSharedPrefArray() {
        SharedPreferences prefJobs = getActivity().getSharedPreferences("jobDetailData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefJobs.edit();
        try {
            JSONArray jsonArray = new JSONArray(prefJobs.getString("jsonJobDetails", "[]"));
            JSONObject jsonObjectGroupJobs = new JSONObject(prefJobs.getString("groupJobDetails", "{}"));
            for (int i = 0; i < swapHelper.arraySelectedPJobsSent.length(); i++) {
                String idJobCustomer = swapHelper.arraySelectedPJobsSent.getJSONObject(i).getString("idJobCustomer");
                if (!isIdInList(swapHelper.requestApprovedJobs, idJobCustomer)) {
                    boolean alreadyAdded = false;
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject currentObj = jsonArray.getJSONObject(j);
                        String jobCustomerId = currentObj.getString("idJobCustomer");
                        // matches treats the stored id as a regular expression; for ids made only
                        // of letters and digits it acts as an exact comparison.
                        if (idJobCustomer.matches(jobCustomerId)) {
                            alreadyAdded = true;
                            break;
                        }
                    }
                    if (!alreadyAdded) {
                        jsonArray.put(swapHelper.arraySelectedPJobsSent.get(i));
                    }
                } else if (isIdInList(swapHelper.requestApprovedJobs, idJobCustomer)) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject currentObj = jsonArray.getJSONObject(j);
                        String jobCustomerId = currentObj.getString("idJobCustomer");
                        if (idJobCustomer.matches(jobCustomerId)) {
                            // Only the first matching entry is removed.
                            jsonArray.remove(j);
                            break;
                        }
                    }
                    String[] arrayApprovedJobs = swapHelper.requestApprovedJobs.split(",");
                    for (String approvedJobId : arrayApprovedJobs) {
                        if (jsonObjectGroupJobs.has(approvedJobId)) {
                            JSONArray arrGroupJob = jsonObjectGroupJobs.getJSONArray(approvedJobId);
                            // Empty groups are left as they are.
                            if (arrGroupJob.length() > 0) {
                                JSONArray arrUpdatedGroupJob = new JSONArray();
                                for (int b = 0; b < arrGroupJob.length(); b++) {
                                    String groupJobId = arrGroupJob.getJSONObject(b).getString("idJobCustomer");
                                    if (!isIdInList(swapHelper.requestApprovedJobs, groupJobId)) {
                                        arrUpdatedGroupJob.put(arrGroupJob.get(b));
                                    }
                                }
                                jsonObjectGroupJobs.put(approvedJobId, arrUpdatedGroupJob);
                            }
                        }
                    }
                    editor.putString("groupJobDetails", "" + jsonObjectGroupJobs).apply();
                }
            }
            // commit writes synchronously before the job list screen is reordered from this same
            // array.
            editor.putString("jsonJobDetails", "" + jsonArray).commit();
            JobListTest.jobListInstance.orderingResult(jsonArray, false);
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Group data comes from the first non-empty source: DoJob's in-memory object, then
     * JobHelper's, then the groupJobInfo preference. Entries are keyed "0", "1", and so on, and
     * the kept ones are renumbered densely. Example: {"0":12,"1":15,"2":20} with approved "15"
     * becomes {"0":12,"1":20}. The address list is filtered the same way. Both results go to
     * preferences and to both DoJob and JobHelper so the three copies agree.
     */
    private void manageGroupJobs(String approvedJobIds, JobHelper jobHelper) {
        JSONObject objUpdatedGroupJob = new JSONObject();
        JSONObject objSelectedGroupJob = null;
        JSONArray unselectedGroupJobsAddress = new JSONArray();
        JSONArray selectedGroupJobsAddress = null;
        try {
            if (DoJob.instance.objGroupJob != null && DoJob.instance.objGroupJob.length() > 0) {
                objSelectedGroupJob = DoJob.instance.objGroupJob;
            } else if (jobHelper.objGroupJob != null && jobHelper.objGroupJob.length() > 0) {
                objSelectedGroupJob = jobHelper.objGroupJob;
            } else if (((HashMap<?, ?>) DoJob.instance.prefJobs.getAll()).containsKey("groupJobInfo")) {
                objSelectedGroupJob = new JSONObject(DoJob.instance.prefJobs.getString("groupJobInfo", ""));
            }
            SharedPreferences.Editor editor = DoJob.instance.prefJobs.edit();
            if (objSelectedGroupJob != null && objSelectedGroupJob.length() > 0) {
                // Assumes the keys run exactly from "0" to length-1. A missing key throws
                // JSONException, which is caught below, and then nothing after it runs.
                for (int i = 0; i < objSelectedGroupJob.length(); i++) {
                    String currentIndex = "" + i;
                    JSONObject currentGroupJobObj = objSelectedGroupJob.getJSONObject(currentIndex);
                    String groupJobId = currentGroupJobObj.getString("idJobCustomer");
                    if (!isIdInList(approvedJobIds, groupJobId)) {
                        objUpdatedGroupJob.put("" + objUpdatedGroupJob.length(), objSelectedGroupJob.getJSONObject(currentIndex));
                    }
                }
            }
            // Written even when empty, replacing any group stored earlier.
            editor.putString("groupJobInfo", "" + objUpdatedGroupJob).apply();
            jobHelper.objGroupJob = objUpdatedGroupJob;
            DoJob.instance.objGroupJob = objUpdatedGroupJob;

            if (DoJob.instance.objGroupJobsAddress != null) {
                selectedGroupJobsAddress = DoJob.instance.objGroupJobsAddress;
            } else if (((HashMap<?, ?>) DoJob.instance.prefJobs.getAll()).containsKey("objGroupJobsAddress")) {
                selectedGroupJobsAddress = new JSONArray(DoJob.instance.prefJobs.getString("objGroupJobsAddress", ""));
            }

            if (selectedGroupJobsAddress != null) {
                for (int i = 0; i < selectedGroupJobsAddress.length(); i++) {
                    JSONObject groupJobsObj = selectedGroupJobsAddress.getJSONObject(i);
                    String idJobCustomer = groupJobsObj.getString("idJobCustomer");
                    if (!isIdInList(approvedJobIds, idJobCustomer)) {
                        unselectedGroupJobsAddress.put(selectedGroupJobsAddress.get(i));
                    }
                }
            }
            editor.putString("objGroupJobsAddress", "" + unselectedGroupJobsAddress).apply();
            DoJob.instance.objGroupJobsAddress = unselectedGroupJobsAddress;
            jobHelper.objGroupJobsAddress = unselectedGroupJobsAddress;
            // Refreshes the truck weight display only when JobHelper holds a fragment location.
            if (!jobHelper.fragmentLocation.matches("")) {
                DoJob.instance.updateTruckWeightUI(jobHelper.fragmentLocation);
            }
            // If group jobs remain and the swap counts as finished, the group transactions run and
            // this activity closes, leaving the screen beneath it.
            if (unselectedGroupJobsAddress.length() > 0 || objUpdatedGroupJob.length() > 0) {
                if (MyHelper.swapFinish || !(MyHelper.swapLegMode.matches(""))) {
                    DoJob.instance.groupJobTransactions();
                    bluetoothConnectivity.closeBLEConnections();
                    MyHelper.swapFinish = false;
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), "Swap Not Finished Yet ", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (!MyHelper.swapFinish && (MyHelper.swapLegMode.matches(""))) {
                    Toast.makeText(getActivity(), "Swap Not Finished Yet ", Toast.LENGTH_SHORT).show();
                } else {
                    bluetoothConnectivity.closeBLEConnections();
                    MyHelper.swapFinish = false;
                    // No group members remain, so the app returns to the job list. Unlike
                    // finishSwap, the task is not cleared, so this activity is finished
                    // explicitly.
                    Intent intent = new Intent(getActivity(), JobListTest.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Must run before the other setup steps. curFragmentName records which swap step is on screen.
     * The back button is made visible here, but setupLoadItemFooter hides it again later in the
     * same setup.
     */
    private void init() {
        swapHelper = SwapHelper.getInstance();
        swapHelper.curFragmentName = "SwapJobsResponseFragment";
        bluetoothConnectivity = BluetoothConnectivity.getInstance(getActivity());
        SwapJobsActivity.instance.btnBack.setVisibility(View.VISIBLE);
        SwapJobsActivity.instance.btnNext.setVisibility(View.INVISIBLE);
        footer = getActivity().findViewById(R.id.job_footer);
        db = DB.getInstance(getActivity());
    }
}
