/*
 * Shows the pickup items whose serial changes await approval, and follows the change request until
 * every serial is decided. onActivityCreated builds the list and, when online approval is on,
 * starts ItemAsyncTask; its JSON reply goes to itemApprovalResponse. That method writes "0"
 * (pending), "1" (approved) or "2" (disapproved) into JobHelper.serialStatusesArray, applies
 * approved serials through updateSerialNumber, and then either polls again, warns of a rejection
 * or tells the driver all serials are updated. When online approval is off, updateOfflineStatus
 * marks serials instead. State is shared through the JobHelper singleton and the static instances
 * of this fragment, DoJob and JobPickUpLoadItemFragment.
 */
package com.zalvalor.job;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.ExternalFiles.webCalls.Parser;
import com.zalvalor.adapters.JobItemsApprovalAdapter;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.model.PickupItemDetailData;
import com.zalvalor.trackn.R;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemApprovalFragment extends BaseFragment {

    RecyclerView rvItemApproval;
    LinearLayout footer;
    Button btnFinishJob;
    JobHelper jobHelper;
    /**
     * Set in onActivityCreated to the fragment being shown, so code outside the class can reach
     * its public methods; nothing in this class resets it.
     */
    public static ItemApprovalFragment instance;
    Timer offlineTimer;

    DB db;
    Request request;
    /**
     * The current polling task. It is cancelled before each restart and before leaving the screen,
     * and each restart replaces it with a new task.
     */
    ItemAsyncTask itemtask;

    SharedPreferences.Editor editor;
    LinearLayoutManager linearLayoutManager;
    JobItemsApprovalAdapter jobItemsApprovalAdapter;

    /**
     * Template method implementations
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_item_approval;
    }

    @Override
    protected String getCurrentFragmentName() {
        // Same text as the value written to AppConstants.curFragmentName and passed to onComment.
        return "ItemApprovalFragment";
    }

    /**
     * Polls the server for the status of the item change request until a response arrives.
     */
    private class ItemAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... arg0) {
            // Ends by returning a response, or once the task is cancelled. While no request id is
            // stored, the network check fails, or the post throws, it goes round and tries again.
            while (!isCancelled()) {

                // Preferences are read again on each pass, so a requestId stored after the task
                // started is still picked up. getActivity() is called here on the background
                // thread.
                SharedPreferences pref = getActivity().getSharedPreferences("logId", Context.MODE_PRIVATE);
                String temp = pref.getString("requestId", "");
                // String.matches needs the whole string to match, so matches("") is true only for
                // an empty value. Polling also waits until DoJob reports a network connection.
                if (!temp.matches("") && DoJob.instance.checkNetWork()) {
                    // The status endpoint is appended to the shared Request base URL, and the
                    // request id is sent as the requestID query parameter.
                    String finalURL = request.baseUrl + AppConstants.checkItemChangeRequestSerial;
                    Uri.Builder builder = new Uri.Builder();
                    builder.appendQueryParameter("requestID", "" + pref.getString("requestId", ""));

                    try {
                        // The parsed reply is turned back into JSON text. It reaches
                        // onPostExecute, which runs on the UI thread.
                        return Parser.Post(finalURL, builder).toString();
                    } catch (Exception ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        ex.printStackTrace();
                    }
                }
            }
            // Reached only after cancellation. AsyncTask calls onCancelled rather than
            // onPostExecute for a cancelled task, so this null does not reach
            // itemApprovalResponse.
            return null;
        }

        @Override
        protected void onPostExecute(String strJson) {

            super.onPostExecute(strJson);
            // Every reply goes to itemApprovalResponse, which decides whether to poll again.
            itemApprovalResponse(strJson);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from getLayoutResourceId, so the id is defined in one place.
        View view = inflater.inflate(getLayoutResourceId(), null);
        this.initializeView(view);
        return view;
    }

    private void initializeView(View view) {
        rvItemApproval = (RecyclerView) view.findViewById(R.id.rv_items_approval);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppConstants.curFragmentName = "ItemApprovalFragment";
        // Makes DoJob's shared buttons visible for this screen.
        DoJob.instance.setButtonVisibility(true);
        instance = this;
        jobHelper = JobHelper.getInstance();
        request = Request.getInstance();

        setupTitleBar();
        setupFooter();

        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        db = DB.getInstance(getActivity());

        // Entry i of serialStatusesArray and offlineApprovedArray belongs to entry i of
        // jobItemsDetails. The arrays live in JobHelper, so statuses survive when this fragment is
        // recreated. They are re-created only when one is null, as after moveBackHandler or a
        // rejection.
        if (jobHelper.jobItemsDetails != null && jobHelper.jobItemsDetails.size() > 0) {
            if (jobHelper.serialStatusesArray == null || jobHelper.offlineApprovedArray == null) {
                jobHelper.serialStatusesArray = new String[jobHelper.jobItemsDetails.size()];
                jobHelper.offlineApprovedArray = new String[jobHelper.jobItemsDetails.size()];
            }
            // The adapter gets the same array object held in JobHelper, so statuses written here
            // are shown on the next notifyDataSetChanged. The listener comes from BaseFragment.
            jobItemsApprovalAdapter = new JobItemsApprovalAdapter(getActivity(), jobHelper.jobItemsDetails, listener, db, jobHelper, jobHelper.serialStatusesArray);
            rvItemApproval.setAdapter(jobItemsApprovalAdapter);
            rvItemApproval.setLayoutManager(linearLayoutManager);
        }

        TextView txtWaitApproval = (TextView) getActivity().findViewById(R.id.txt_wait_approval);
        // Polling runs only when the key exists and holds "1". If the key is missing or holds
        // another value, no task starts and the driver is asked for an offline code. Example: key
        // absent → contains is false → message shown.
        if (loginPreferences.contains("item_approval_enabled") && loginPreferences.getString("item_approval_enabled", "1").matches("1")) {
            itemtask = new ItemAsyncTask();
            itemtask.execute();
        } else {
            txtWaitApproval.setText("Please add offline code to update the serials");
        }
    }

    private void setupTitleBar() {
        // The back and comment buttons belong to the activity's title bar, so they are shown and
        // re-wired each time this fragment starts.
        ImageButton backButton = (ImageButton) getActivity().findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        ImageButton commentButton = (ImageButton) getActivity().findViewById(R.id.btn_comment);
        commentButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                ItemApprovalFragment.this.moveBackHandler();

            }
        });
        commentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Polling is stopped before the comment screen replaces this one, so no reply
                // arrives for a fragment that is gone.
                if (itemtask != null) {
                    itemtask.cancel(true);
                }
                // The footer belongs to the activity; emptying it keeps this screen's buttons from
                // staying under the comment screen.
                footer.removeAllViews();
                // The fragment name is stored with DoJob so the comment screen knows where to
                // return.
                onComment("ItemApprovalFragment");
            }
        });
    }

    /**
     * Clears the shared approval state, so a later visit rebuilds the status arrays (see the null
     * check in onActivityCreated). It also stops polling and returns to the load-item screen with
     * a slide.
     */
    private void moveBackHandler() {
        jobHelper.jobItemsDetails = new ArrayList<>();
        jobHelper.approvalFragAlert = null;
        jobHelper.serialStatusesArray = null;
        jobHelper.offlineApprovedArray = null;
        footer.removeAllViews();

        if (itemtask != null) {
            itemtask.cancel(true);
        }
        DoJob.instance.replaceFragment(new JobPickUpLoadItemFragment(), "JobPickUpLoadItemFragment", "slide");
        footer.removeAllViews();

        // An empty requestId makes any later ItemAsyncTask loop without posting until a new id is
        // stored.
        if (editor != null) {
            editor.putString("requestId", "").apply();
        }
    }

    private void setupFooter() {
        // The footer containers are looked up in the activity layout, not in this fragment's view.
        footer = (LinearLayout) getActivity().findViewById(R.id.job_footer);
        RelativeLayout footerR = (RelativeLayout) getActivity().findViewById(R.id.job_footer_r);
        footerR.setVisibility(View.VISIBLE);
        footer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.footer_load_item, null);
        float startAlpha = 0.0f;
        float endAlpha = 1.0f;
        // Fades the new footer in from transparent to opaque over 1000 ms.
        ObjectAnimator.ofFloat(root, "alpha", startAlpha, endAlpha).setDuration(1000).start();

        // The footer was emptied just above, so the count is zero here and root is always added.
        if (footer.getChildCount() == 0) {
            footer.addView(root);
        }

        // Bulk select and unselect have no use on this screen, so both buttons are hidden.
        Button btnSelectAll = (Button) root.findViewById(R.id.btn_select_all);
        btnSelectAll.setVisibility(View.GONE);
        Button btnUnSelectAll = (Button) root.findViewById(R.id.btn_unselect_all);
        btnUnSelectAll.setVisibility(View.GONE);
        btnFinishJob = (Button) root.findViewById(R.id.btn_next);
        // Kept hidden until it is revealed once no serial is pending. After a rejection it opens
        // the serial check.
        btnFinishJob.setVisibility(View.GONE);
        btnFinishJob.setText("NEXT");
        btnFinishJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any "2" means at least one serial was disapproved. Example: ["1","2","1"] opens
                // serial check through replaceFragment("Disapproved"), while ["1","1"] goes back
                // through moveBackHandler.
                if (java.util.Arrays.asList(jobHelper.serialStatusesArray).contains("2")) {
                    ItemApprovalFragment.this.replaceFragment("Disapproved");
                } else {
                    ItemApprovalFragment.this.moveBackHandler();
                }
            }
        });
    }

    private void onComment(String fragmentName) {
        // DoJob records which fragment the comment screen should return to.
        DoJob.instance.setBackFromComment(fragmentName);
        DoJob.instance.replaceFragment(new JobCommentFragment(), "JobCommentFragment");
    }

    /**
     * Handles the approval status response and keeps polling while any serial is still pending.
     */
    public void itemApprovalResponse(String result) {
        try {
            // The finished task is cancelled first. Each path below either starts exactly one new
            // task or stops, so only one poll runs at a time.
            if (itemtask != null) {
                itemtask.cancel(true);
            }
            boolean pendingFound = false;
            boolean approvedOrRejectedFound = false;
            // A null or malformed result throws here. The catch then logs it and polls again.
            JSONObject detailObj = new JSONObject(result);
            // Any Result other than "Success" falls to the else at the end and starts a new poll.
            if (detailObj.getString("Result").matches("Success")) {

                JSONObject objDetail = detailObj.getJSONObject("Detail");
                // A non-empty serialStatuses means the reply lists one status per serial.
                // Otherwise Detail holds a single status, handled in the else branch.
                if (!MyHelper.checkStringIsNull(objDetail, "serialStatuses", "").matches("")) {
                    JSONArray serialStatusArray = objDetail.getJSONArray("serialStatuses");
                    // Entry i of the server list is written to entry i of serialStatusesArray, so
                    // both lists must follow the same order.
                    for (int i = 0; i < serialStatusArray.length(); i++) {
                        // Only unset or pending entries are re-read, so a decided serial keeps its
                        // status. Example: local ["1","0"] with server [Approved, Disapproved]
                        // changes only index 1, which becomes "2".
                        if (jobHelper.serialStatusesArray[i] == null || jobHelper.serialStatusesArray[i].matches("0")) {
                            JSONObject serialObj = serialStatusArray.getJSONObject(i);
                            if (serialObj.getString("status").matches("Approved")) {
                                jobHelper.serialStatusesArray[i] = "1";
                                approvedOrRejectedFound = true;
                            } else if (serialObj.getString("status").matches("Pending") || serialObj.getString("status").matches("Disapproved")) {
                                if (serialObj.getString("status").matches("Disapproved")) {
                                    jobHelper.serialStatusesArray[i] = "2";
                                    approvedOrRejectedFound = true;
                                } else {
                                    jobHelper.serialStatusesArray[i] = "0";
                                    approvedOrRejectedFound = false;
                                    pendingFound = true;
                                }
                            }
                            // Called for every re-checked entry, with idJobCustomer as the job id.
                            // updateSerialNumber changes data only for Approved or Disapproved.
                            updateSerialNumber(serialObj.getString("idJobCustomer"), i, serialObj.getString("status"));
                        }
                    }
                    if (jobItemsApprovalAdapter != null && approvedOrRejectedFound)
                        jobItemsApprovalAdapter.notifyDataSetChanged();
                    // pendingFound only counts entries re-checked in this response. When none is
                    // pending, polling stops and the driver is told: of a rejection, or that all
                    // serials are updated.
                    if (pendingFound) {
                        itemtask = new ItemAsyncTask();
                        itemtask.execute();
                    } else if (java.util.Arrays.asList(jobHelper.serialStatusesArray).contains("2")) {
                        showAlertDialog();
                        // Shows NEXT, which now leads to serial check because the array holds a
                        // "2".
                        btnFinishJob.setVisibility(View.VISIBLE);
                    } else {
                        notifyDriver();
                    }

                } else {
                    // Single-status reply. It is applied only while exactly one serial is tracked.
                    JSONObject detail = detailObj.getJSONObject("Detail");
                    String jobId = "";
                    String status = detail.getString("status");

                    if (jobHelper.serialStatusesArray != null && jobHelper.serialStatusesArray.length == 1) {
                        if (status.matches("Pending")) {
                            jobHelper.serialStatusesArray[0] = "0";
                            // Still pending, so polling restarts and no notice is shown.
                            itemtask = new ItemAsyncTask();
                            itemtask.execute();
                            pendingFound = true;
                        } else if (status.matches("Approved")) {
                            jobHelper.serialStatusesArray[0] = "1";
                            approvedOrRejectedFound = true;
                        } else if (status.matches("Disapproved")) {
                            jobHelper.serialStatusesArray[0] = "2";
                            approvedOrRejectedFound = true;
                        }

                        // The job id comes from the first item detail of the only tracked entry.
                        jobId = jobHelper.jobItemsDetails.get(0).getPickupItemDetailData().get(0).getJobId();
                        updateSerialNumber(jobId, 0, status);
                        if (jobItemsApprovalAdapter != null && approvedOrRejectedFound)
                            jobItemsApprovalAdapter.notifyDataSetChanged();
                        // As for a list reply: a decided serial ends the wait with its notice.
                        if (status.matches("Disapproved")) {
                            showAlertDialog();
                            btnFinishJob.setVisibility(View.VISIBLE);
                        } else if (status.matches("Approved")) {
                            notifyDriver();
                        }
                    }
                }
            } else {
                // The server did not report success, so polling continues.
                itemtask = new ItemAsyncTask();
                itemtask.execute();
            }
        } catch (Exception ex) {
            // Parse errors, missing keys and index errors all land here. They are logged to
            // Crashlytics, and polling restarts.
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            itemtask = new ItemAsyncTask();
            itemtask.execute();
        }
    }

    private void notifyDriver() {
        // Builds the completion notice from a custom layout. It is not cancelable, so only OK
        // closes it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_dialog_layout, null);
        builder.setView(dialogView);
        builder.setCancelable(false);
        TextView txtTile = (TextView) dialogView.findViewById(R.id.txtTile);
        ImageView iconD = (ImageView) dialogView.findViewById(R.id.icon_d);
        iconD.setVisibility(View.GONE);
        txtTile.setText("ITEM SERIALS UPDATED");
        TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);
        txtMessage.setText("Please go back and continue with your job , All item serials are updated");

        TextView txtOK = (TextView) dialogView.findViewById(R.id.txtOk);
        // The dialog is kept in JobHelper and built only once. Later calls reuse it and call show
        // only when it is not already visible, so repeated calls do not stack dialogs.
        if (jobHelper.approvalFragAlert == null) {
            jobHelper.approvalFragAlert = builder.create();
        }
        if (!jobHelper.approvalFragAlert.isShowing()) {
            jobHelper.approvalFragAlert.show();
        }
        txtOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (jobHelper.approvalFragAlert != null) {
                    jobHelper.approvalFragAlert.dismiss();
                }
            }
        });
        // Shows NEXT. With no "2" in the array, it leads back to the load-item screen.
        btnFinishJob.setVisibility(View.VISIBLE);
    }

    private void updateSerialNumber(String jobId, int position, String status) {
        try {
            // Finds the job's JSON by id through JobHelper. Both branches below edit this object
            // before it goes to DoJob.
            JSONObject jobObj = jobHelper.searchJobDetail(jobId);
            // Approved: each item's proposed serial becomes its real serial, in both the stored
            // items_json and the in-memory item details, and the result is saved.
            if (status.matches("Approved")) {
                ArrayList<PickupItemDetailData> pickupItemDetailData = jobHelper.jobItemsDetails.get(position).getPickupItemDetailData();
                JSONArray itemsArray = new JSONArray(jobObj.getString("items_json"));
                String itemDescription = jobObj.getString("Item_Description");
                for (int i = 0; i < itemsArray.length(); i++) {
                    for (int j = 0; j < pickupItemDetailData.size(); j++) {
                        PickupItemDetailData pickupItem = pickupItemDetailData.get(j);
                        // Stored items and in-memory details are paired by idJobItem. Only details
                        // with a non-empty new serial are changed.
                        if (itemsArray.getJSONObject(i).getString("idJobItem").matches(pickupItem.getIdJobItem())) {
                            if (!pickupItem.getNewSerialKey().matches("")) {
                                pickupItem.setSerialKey(pickupItem.getNewSerialKey());
                                if (!pickupItem.getSerialKey().matches("")) {
                                    JSONObject jsonObjectItems = itemsArray.getJSONObject(i);
                                    jsonObjectItems.put("serialNumber", pickupItem.getNewSerialKey());
                                    jsonObjectItems.put("newSerialNumber", "");
                                    // The whole items array is written to the database after each
                                    // changed item, so a failure partway still keeps the items
                                    // already updated.
                                    db.updateJobItems(pickupItem.getJobId(), itemsArray.toString(), "data");
                                    // The serial and old serial both become the approved value.
                                    // The proposed value is then emptied, so the item no longer
                                    // counts as a pending change.
                                    jobHelper.jobItemsDetails.get(position).getPickupItemDetailData().get(j).setSerialKey(pickupItem.getNewSerialKey());
                                    jobHelper.jobItemsDetails.get(position).getPickupItemDetailData().get(j).setOldSerialKey(pickupItem.getNewSerialKey());
                                    jobHelper.jobItemsDetails.get(position).getPickupItemDetailData().get(j).setNewSerialKey("");
                                    try {
                                        itemDescription = itemDescription.replaceAll(pickupItem.getSerialKey(), pickupItem.getNewSerialKey());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                            }
                        }
                    }
                }
                // Writes the edited items and description back into the job object before it is
                // handed to DoJob.
                jobObj.put("items_json", "" + itemsArray);
                jobObj.put("Item_Description", "" + itemDescription);

                jobObj.put("itemSerialState", status);
                updateLoadItemFragmentState(jobId, status);
            } else if (status.matches("Disapproved")) {
                jobObj.put("itemSerialState", status);
                updateLoadItemFragmentState(jobId, status);
            }

            // DoJob receives the job object for every status, including Pending.
            DoJob.instance.updateGroupJobItemDescriptionInfo(jobObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateLoadItemFragmentState(String jobId, String state) {
        // Updates the load-item screen's per-row state. It touches only rows of this job that are
        // item rows with tracking "1" and a non-empty proposed serial.
        if (JobPickUpLoadItemFragment.instance.itemStateQuantityManager != null) {
            for (int i = 0; i < JobPickUpLoadItemFragment.instance.itemStateQuantityManager.pickupItemDetailData.length; i++) {
                PickupItemDetailData pickupItem = JobPickUpLoadItemFragment.instance.itemStateQuantityManager.pickupItemDetailData[i];
                if (jobId.matches(pickupItem.getJobId()) && pickupItem.getRowType().matches("Items") && pickupItem.getItemTracking().matches("1") && !pickupItem.getNewSerialKey().matches("")) {
                    // A rejection drops the proposed serial and sets the row's rowState entry to
                    // false. Any other state, which from updateSerialNumber means Approved, makes
                    // the proposed serial the row's serial.
                    if (state.matches("Disapproved")) {
                        JobPickUpLoadItemFragment.instance.itemStateQuantityManager.pickupItemDetailData[i].setNewSerialKey("");
                        JobPickUpLoadItemFragment.instance.itemStateQuantityManager.rowState[i] = false;
                    } else {
                        JobPickUpLoadItemFragment.instance.itemStateQuantityManager.pickupItemDetailData[i].setSerialKey(pickupItem.getNewSerialKey());
                        JobPickUpLoadItemFragment.instance.itemStateQuantityManager.pickupItemDetailData[i].setNewSerialKey("");
                    }
                }
            }
        }
    }

    /**
     * For "Approved", advances consecutivePickupIndex and opens serial check for the next pickup
     * with item tracking, setting its status to "35". If there is none, the index is reset and the
     * first pickup with pre-pickup details opens the condition report. Only when neither applies
     * are all pickups set to "7" and the load-item screen shown. Any other state returns to serial
     * check. The request id is cleared only when an editor has been assigned.
     */
    private void replaceFragment(String state) {
        // Stops polling before leaving the screen.
        itemtask.cancel(true);
        if (state.matches("Approved")) {
            try {
                jobHelper.clearItemDetailData();
                jobHelper.consecutivePickupIndex++;
                boolean serialMode = false;
                // The search starts at the pickup after the current one. The item-tracking state
                // is reset before each check so results from an earlier pickup do not carry over.
                for (int m = jobHelper.consecutivePickupIndex; m < jobHelper.arrayConsecutivePickup.length(); m++) {
                    jobHelper.itemTrackingEnabled = 0;
                    jobHelper.arrayItemData = null;
                    int itemTracking = jobHelper.checkMultipleJobPickupItemTracking(jobHelper.arrayConsecutivePickup.getString(m));
                    if (itemTracking == 1) {
                        listener.setJobStatus(jobHelper.arrayConsecutivePickup.getString(m), "35");
                        serialMode = true;
                        DoJob.instance.replaceFragment(new ItemSerialCheckFragment(), "ItemSerialCheckFragment", "fade");
                        break;
                    }
                }
                if (!serialMode) {
                    jobHelper.consecutivePickupIndex = 0;
                    boolean conditionMode = false;
                    // The index goes up once for each pickup that is skipped, so it ends equal to
                    // the pickup that opens the report. Example: pickups [A,B,C] where only C has
                    // pre-pickup details gives index 2.
                    for (int m = 0; m < jobHelper.arrayConsecutivePickup.length(); m++) {
                        int conditionFound = jobHelper.getPrePickupDetail(jobHelper.arrayConsecutivePickup.getString(m)).size();
                        if (conditionFound > 0) {
                            conditionMode = true;
                            DoJob.instance.replaceFragment(new ItemConditionReportFragment(), "ItemConditionReportFragment");
                            break;
                        }
                        jobHelper.consecutivePickupIndex++;
                    }
                    if (!conditionMode) {
                        for (int m = 0; m < jobHelper.arrayConsecutivePickup.length(); m++) {
                            listener.setJobStatus(jobHelper.arrayConsecutivePickup.getString(m), "7");
                        }

                        // Starts a fresh item list for the load-item screen.
                        jobHelper.arrayItemData = new ArrayList<>();
                        DoJob.instance.replaceFragment(new JobPickUpLoadItemFragment(), "JobPickUpLoadItemFragment");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            // The status array is cleared, so the next approval screen builds a new one (see
            // onActivityCreated).
            jobHelper.serialStatusesArray = null;
            DoJob.instance.replaceFragment(new ItemSerialCheckFragment(), "ItemSerialCheckFragment");
        }
        if (editor != null) {
            editor.putString("requestId", "").apply();
        }
    }

    public void showAlertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Approval Request Failed!");
        alertDialogBuilder.setMessage("Your Item Approval Request has disapproved by Allocator. Please Check you serial number again or contact Allocator!");
        // The handler is empty; the dialog closes on its own when OK is pressed.
        alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // The dialog is passed to DoJob's doKeepDialog.
        DoJob.instance.doKeepDialog(alertDialog);
    }

    public void updateOfflineStatus(String oldSerial, String newSerial, int serialIndex) {
        // Stores the old serial at the item's index, and the serial is marked approved without a
        // server check.
        jobHelper.offlineApprovedArray[serialIndex] = oldSerial;
        jobHelper.serialStatusesArray[serialIndex] = "1";

        /*
         * With online approval disabled, notify the driver once no serial is left pending
         * */
        if (loginPreferences.contains("item_approval_enabled") && loginPreferences.getString("item_approval_enabled", "1").matches("0")) {
            // This check runs only when the key holds "0", meaning online approval is off.
            boolean pendingFound = false;
            if (jobItemsApprovalAdapter != null) {
                // A null or "0" entry means a serial is still waiting. Example: ["1",null] stops
                // here, while ["1","1"] goes on to notify the driver and refresh the list.
                for (int i = 0; i < jobHelper.serialStatusesArray.length; i++) {
                    if (jobHelper.serialStatusesArray[i] == null || jobHelper.serialStatusesArray[i].matches("0")) {
                        pendingFound = true;
                        break;
                    }
                }
                if (!pendingFound) {
                    notifyDriver();
                    jobItemsApprovalAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Cancels the polling task and stops the offline timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops polling so no reply is handled after the fragment is destroyed.
        if (itemtask != null) {
            itemtask.cancel(true);
        }

        if (offlineTimer != null) {
            offlineTimer.cancel();
        }
    }
}
