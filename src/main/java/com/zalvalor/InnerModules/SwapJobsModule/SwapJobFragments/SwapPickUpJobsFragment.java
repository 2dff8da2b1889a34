/*
 * Shows the driver's open pickup jobs during a Bluetooth job swap, lets them pick which to hand
 * over, and sends the choice to the other device. Jobs are loaded from the "jsonJobDetails"
 * preference and filtered against the local database, then joined with any jobs just accepted from
 * the other side. The same JSONObject instances sit in both jobDetailArray and pickUpJobArray, so
 * changes made through one list show up in the other. Before it sends or ends a swap, the fragment
 * merges that list back into the preference and the database. Its footer buttons are inflated into
 * the host activity's footer, and its back and home buttons belong to the host activity.
 */
package com.zalvalor.InnerModules.SwapJobsModule.SwapJobFragments;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.InnerModules.SwapJobsModule.BLEConnection.BluetoothConnectivity;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobAdapters.StartSwappingAdapter;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobHelper.SwapHelper;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobMaster.SwapJobsActivity;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.job.DoJob;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.JobListTest;
import com.zalvalor.trackn.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be attached to a SwapJobsActivity, because init and onClick read SwapJobsActivity.instance
 * to get at its back, next and home views.
 */
public class SwapPickUpJobsFragment extends Fragment {

    LinearLayout footer, transitionsContainer;
    Button btnNext, btnSelectAll, btnUnselectAll, btnYes, btnNo;
    /**
     * pickUpJobArray is created once with the fragment and is only ever appended to, so each call
     * to getPickUpJobsDetail adds to it rather than replacing it; jobDetailArray is rebuilt on
     * each such call.
     */
    JSONArray pickUpJobArray = new JSONArray(), jobDetailArray;
    JSONObject objCurrentJob;
    private SharedPreferences jobDetailPreference;
    SharedPreferences.Editor jobDetailEditor;
    RecyclerView pickUpOnlyJobsRView;
    StartSwappingAdapter startSwappingAdapter;
    LinearLayoutManager layoutManager;

    CardView cVQuestion;
    TextView tvQuestionHeader;

    /**
     * Held statically and set to cancelable, so the user can close the approval wait dialog
     * without a reply from the other device.
     */
    public static ProgressDialog swapDialog;
    /**
     * One selection flag per row of pickUpJobArray. The same array object is handed to each
     * StartSwappingAdapter, and btnNext reads it by index to pick the jobs to send.
     */
    public boolean[] rowState = new boolean[0];

    SwapHelper swapHelper;
    BluetoothConnectivity bluetoothConnectivity;
    Request request;
    DB db;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle inBundle) {
        // The layout is inflated with no parent, so no container layout params are applied here;
        // the views are then looked up by intitializeView.
        View myView = layoutInflater.inflate(R.layout.fragment_start_swapping, null);
        intitializeView(myView);
        return myView;
    }

    /**
     * Binds only the views inside the fragment's own layout. The footer buttons (next, select all,
     * unselect all) are bound later by setupLoadItemFooter, because they live in the activity's
     * footer.
     */
    private void intitializeView(View view) {
        pickUpOnlyJobsRView = view.findViewById(R.id.rl_pick_up_jobs);
        transitionsContainer = view.findViewById(R.id.transitions_container);
        tvQuestionHeader = view.findViewById(R.id.tv_question);
        cVQuestion = view.findViewById(R.id.questionLayout);
        btnNo = view.findViewById(R.id.btn_no);
        btnYes =  view.findViewById(R.id.btn_yes);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init has to run first, since it opens the database and the preference that
        // getPickUpJobsDetail reads.
        init();
        if (getPickUpJobsDetail().length() > 0) {
            // rowState is sized only after getPickUpJobsDetail has filled pickUpJobArray, so each
            // row has one flag and every flag starts false. With three jobs it becomes
            // {false,false,false}.
            rowState = new boolean[pickUpJobArray.length()];
            startSwappingAdapter = new StartSwappingAdapter(getActivity(), pickUpJobArray, rowState);
            pickUpOnlyJobsRView.setAdapter(startSwappingAdapter);
            pickUpOnlyJobsRView.setLayoutManager(layoutManager);
        }
    }

    /**
     * The order matters here: setupLoadItemFooter creates btnNext and the other footer buttons
     * before the swapLegMode branch hides them, and onClick comes last because it attaches
     * listeners to those buttons.
     */
    private void init() {
        swapHelper = SwapHelper.getInstance();
        swapHelper.curFragmentName = "SwapPickUpJobsFragment";
        db = DB.getInstance(getActivity());
        jobDetailPreference = getActivity().getSharedPreferences("jobDetailData", Context.MODE_PRIVATE);
        jobDetailEditor = jobDetailPreference.edit();
        footer = getActivity().findViewById(R.id.job_footer);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setupLoadItemFooter();
        // In swap leg mode "1" the screen opens on the yes/no question card, and the job list and
        // both next buttons stay hidden until the user answers Yes.
        if (MyHelper.swapLegMode.matches("1")) {
            cVQuestion.setVisibility(View.VISIBLE);
            pickUpOnlyJobsRView.setVisibility(View.GONE);
            btnNext.setVisibility(View.INVISIBLE);
            SwapJobsActivity.instance.btnNext.setVisibility(View.GONE);
        }else {
            cVQuestion.setVisibility(View.GONE);
        }

        tvQuestionHeader.setText("Would you like to swap any of your current jobs with Driver "+ swapHelper.driverName);

        bluetoothConnectivity = BluetoothConnectivity.getInstance(getActivity());
        request = Request.getInstance();
        onClick();
    }

    private void onClick() {

        // Back works in two ways. In leg mode "1" it returns from the job list to the question
        // card and stays on the screen. In any other mode it ends the swap, closes the Bluetooth
        // links and finishes the activity.
        SwapJobsActivity.instance.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyHelper.swapLegMode.matches("1")) {
                    btnNext.setVisibility(View.GONE);
                    btnSelectAll.setVisibility(View.GONE);
                    pickUpOnlyJobsRView.setVisibility(View.GONE);
                    btnUnselectAll.setVisibility(View.GONE);
                    cVQuestion.setVisibility(View.VISIBLE);
                } else {
                    BaseActivity.instance.isSwapJobActivity = false;
                    // Only the plan swap modes "0" and "1" update swap statuses; with any other
                    // value the screen closes without calling manageSwapStatuses.
                    if(swapHelper.planSwapMode.matches("0")){
                        swapHelper.manageSwapStatuses(false, false, "0");
                    }else if(swapHelper.planSwapMode.matches("1")){
                        swapHelper.manageSwapStatuses(true, false, "0");
                    }
                    bluetoothConnectivity.closeBLEConnections();
                    getActivity().finish();
                }
            }
        });

        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is rebuilt over the same arrays rather than notified, so every row
                // is drawn again from the updated flags.
                for (int i = 0; i < rowState.length; i++) {
                    rowState[i] = true;
                }
                startSwappingAdapter = new StartSwappingAdapter(getActivity(), pickUpJobArray, rowState);
                pickUpOnlyJobsRView.setAdapter(startSwappingAdapter);
                pickUpOnlyJobsRView.setLayoutManager(layoutManager);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONArray selectedPickUpJobsArray = new JSONArray();

                    // rowState and pickUpJobArray share indexes. A selected job whose
                    // status_pickup is "0" becomes "1" in place, and because jobDetailArray holds
                    // the same objects, updateSharedPrefArray below stores that change.
                    for (int i = 0; i < rowState.length; i++) {
                        if (rowState[i]) {
                            if (pickUpJobArray.getJSONObject(i).getString("status_pickup").matches("0")) {
                                pickUpJobArray.getJSONObject(i).put("status_pickup", "1");
                            }
                            selectedPickUpJobsArray.put(pickUpJobArray.get(i));
                        }
                    }

                    // The merge into the preference and the database runs on every press, before
                    // the check for an empty selection, so promoted pickup statuses are saved even
                    // when nothing is sent.
                    updateSharedPrefArray();
                    if (selectedPickUpJobsArray.length() > 0) {
                        // Disabled to block a second send while this one is going out; the
                        // runnable below turns it back on after one second.
                        btnNext.setEnabled(false);
                        //Sending Selected JobIds to Other Device
                        swapHelper.arraySelectedPJobsSent = selectedPickUpJobsArray;

                        JSONObject objInfo = new JSONObject();
                        objInfo.put("MESSAGE_TOKEN", "8");
                        objInfo.put("driverId", request.driverId);
                        objInfo.put("truckId", request.truckID);
                        objInfo.put("driverName", request.firstName+" "+request.lastName);
                        objInfo.put("truckCapacity", request.capacity);
                        // The leg mode sent is "1" when this device started the swap and "2"
                        // otherwise, which tells the receiver which side of the exchange it is on.
                        if (MyHelper.swapSender) {
                            objInfo.put("swapLegMode", "1");
                        } else {
                            objInfo.put("swapLegMode", "2");
                        }
                        if(MyHelper.isPlanSwapMode){
                            objInfo.put("isPlanSwapMode", true);
                            objInfo.put("logId", swapHelper.logId);
                            objInfo.put("tempLogId", swapHelper.tempLogId);
                        }

                        // The message is the selected jobs followed by one info object as the last
                        // element. With two jobs picked, the array has three entries and entry 2
                        // has MESSAGE_TOKEN "8".
                        selectedPickUpJobsArray.put(objInfo);
                        Toast.makeText(getActivity(), "Sending Swap Request Please Wait..", Toast.LENGTH_LONG).show();
                        swapDialog = ProgressDialog.show(getActivity(), "", "Waiting For Approval Now Please wait...");
                        swapDialog.setCancelable(true);
                        BaseActivity.instance.doKeepDialog(swapDialog);
                        // "__END__" is appended after the JSON text to mark where this message
                        // ends in the stream.
                        bluetoothConnectivity.sendMessageToDevice(selectedPickUpJobsArray + "__END__");
                    } else {
                        Toast.makeText(getActivity(), "Please Select a Job To Swap", Toast.LENGTH_SHORT).show();
                    }
                    // Re-enables the send button after a short delay
                    mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Skipped when the fragment has no activity or the activity is
                            // finishing, so the button is not touched after leaving the screen.
                            if (getActivity() == null || getActivity().isFinishing())
                                return;
                            else
                                btnNext.setEnabled(true);
                        }
                    };
                    // Posted even when no job was selected; onDestroy removes the most recently
                    // stored runnable.
                    mHandler.postDelayed(mRunnable, 1000);
                } catch (JSONException je) {
                    je.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(je);
                }
            }
        });
        btnUnselectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < rowState.length; i++) {
                    rowState[i] = false;
                }
                startSwappingAdapter = new StartSwappingAdapter(getActivity(), pickUpJobArray, rowState);
                pickUpOnlyJobsRView.setAdapter(startSwappingAdapter);
                pickUpOnlyJobsRView.setLayoutManager(layoutManager);
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Yes turns the question card into the send list. It relabels btnNext "SEND" and
                // shows the buttons that leg mode "1" hid.
                btnNext.setText("SEND");
                btnNext.setVisibility(View.VISIBLE);
                btnSelectAll.setVisibility(View.VISIBLE);
                pickUpOnlyJobsRView.setVisibility(View.VISIBLE);
                btnUnselectAll.setVisibility(View.VISIBLE);
                cVQuestion.setVisibility(View.GONE);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No does not leave right away; the dialog asks the user to confirm ending the
                // swap first.
                getUserConsent();
            }
        });
        SwapJobsActivity.instance.homeNavigator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), JobListTest.class);
                // NEW_TASK with CLEAR_TASK empties the current task before the job list opens, so
                // Back cannot return to the swap screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);;
            }
        });
    }



    /**
     * The dialog cannot be dismissed from outside, so the user has to press OK or Cancel. OK runs
     * the whole shutdown and Cancel only closes the dialog.
     */
    private void getUserConsent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final JobHelper jobHelper = JobHelper.getInstance();

        LayoutInflater factory = getActivity().getLayoutInflater();
        final View customView = factory.inflate(R.layout.custom_dialog_layout, null);
        builder.setView(customView);
        builder.setCancelable(false);

        TextView txtDialogTile = customView.findViewById(R.id.txtTile);
        txtDialogTile.setText("Swap Job Message");

        TextView txtMessage = customView.findViewById(R.id.txtMessage);
        txtMessage.setText("Would you Like To End Swap ");

        TextView txtOk = customView.findViewById(R.id.txtOk);
        final TextView txtCancel = customView.findViewById(R.id.txt_cancel);
        txtCancel.setText("Cancel");
        txtCancel.setVisibility(View.VISIBLE);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        BaseActivity.instance.doKeepDialog(alertDialog);

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // jobDetailArray is null only if getPickUpJobsDetail never got past parsing the
                // preference; otherwise any local changes are merged before the swap ends.
                if (jobDetailArray != null) {
                    updateSharedPrefArray();
                }

                try {
                    JSONArray finishSwapMessage = new JSONArray();
                    JSONObject objInfo = new JSONObject();
                    objInfo.put("MESSAGE_TOKEN", AppConstants.MESSAGE_FINISH_SWAP);
                    finishSwapMessage.put(objInfo);

                    if (MyHelper.isPlanSwapMode) {
                        JSONArray swapStatusUpdate = swapHelper.swapJSONArrayManager("swapStatus", "1");
                        // When no log id is set and exactly one swap record exists, that record's
                        // logId is used. With two or more records, logId is left empty.
                        if (swapHelper.logId.matches("") && MyHelper.arrSwapHelper.size() == 1) {
                            swapHelper.logId = MyHelper.arrSwapHelper.get(0).logId;
                        }

                        // A missing tempLogId is read from the tempId column of the swap detail
                        // row for logId, so updateSwapRequestDetail gets both ids.
                        if (swapHelper.tempLogId.matches("")) {
                            Cursor cursor = db.getSwapDetail(swapHelper.logId, "");
                            swapHelper.tempLogId = cursor.getString(cursor.getColumnIndexOrThrow("tempId"));
                            cursor.close();
                        }
                        db.updateSwapRequestDetail(swapHelper.logId, swapHelper.tempLogId, swapStatusUpdate);
                    }

                    // The finish message is a one-element array holding only MESSAGE_TOKEN, with
                    // the same "__END__" marker as swap requests.
                    bluetoothConnectivity.sendMessageToDevice(finishSwapMessage + "__END__");
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                BaseActivity.instance.isSwapJobActivity = false;
                // Only plan swap mode "0" is cleared to empty here, which means a later back press
                // will not match either mode branch.
                if(swapHelper.planSwapMode.matches("0")){
                    swapHelper.planSwapMode = "";
                    swapHelper.manageSwapStatuses(false, false, "1");
                }
                alertDialog.dismiss();
                if (JobListTest.jobListInstance != null) {
                    JobListTest.jobListInstance.onRefresh();
                }


                // The truck weight UI is updated only when a fragment location was recorded; an
                // empty string skips the call to DoJob.instance.
                if (!jobHelper.fragmentLocation.matches("")) {
                    DoJob.instance.updateTruckWeightUI(jobHelper.fragmentLocation);
                }
                // The Bluetooth links are closed before the activity finishes, after the finish
                // message has already been handed to sendMessageToDevice.
                bluetoothConnectivity.closeBLEConnections();
                getActivity().finish();
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }


    //Based On CuJobID
    private void updateSharedPrefArray() {
        try {
            // Merges jobDetailArray into the stored job list, keyed by idJobCustomer. matches is a
            // whole-string regex test, so it acts as an equality check for plain numeric ids.
            JSONArray jsonArray = new JSONArray(jobDetailPreference.getString("jsonJobDetails", ""));

            if (jsonArray.length() > 0) {
                for (int i = 0; i < jobDetailArray.length(); i++) {
                    JSONObject objJobDetails = jobDetailArray.getJSONObject(i);
                    // Every merged job is put back into job group "0", whether or not it was
                    // already stored.
                    objJobDetails.put("jobGroup", "0");
                    String cusId = objJobDetails.getString("idJobCustomer");
                    boolean matchFound = false;
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject object = jsonArray.getJSONObject(j);
                        String prefCustId = object.getString("idJobCustomer");
                        if (cusId.matches(prefCustId)) {
                            // For a job that is already stored, only status_pickup is copied onto
                            // the stored entry, and the other fields of that entry are kept as
                            // they are.
                            if (objJobDetails.has("status_pickup")) {
                                object.put("status_pickup", objJobDetails.getString("status_pickup"));
                            }
                            matchFound = true;
                            break;
                        }
                    }
                    // A job not yet in the preference, for example one received from the other
                    // driver, is recorded in the local database and then appended to the stored
                    // list.
                    if (!matchFound) {
                        Cursor cur = db.getJobDetail(objJobDetails.getString("Job_CustomerId"));
                        // A null cursor counts as having a local row, so it goes to the update
                        // branch rather than the insert branch.
                        boolean noLocalRow = cur != null && cur.getCount() == 0;
                        if (cur != null) cur.close();
                        if (noLocalRow) {
                            String dbJobStatus = "0";
                            // A job_Status of "5" is saved as a job status of "1" in the database;
                            // any other value is saved as "0".
                            if (objJobDetails.getString("job_Status").matches("5")) {
                                dbJobStatus = "1";//JobStatus
                            }
                            // An unpicked job ("0") is saved as picked ("1"). Only this branch,
                            // for a stored list that is not empty, promotes the status.
                            if(objJobDetails.getString("status_pickup").matches("0")){
                                objJobDetails.put("status_pickup", "1");
                            }

                            String courierShadow = MyHelper.checkStringIsNull(objJobDetails, "courierShadow", "0");
                            db.saveJobDetails(objJobDetails.getString("Job_CustomerId"), dbJobStatus, objJobDetails.getString("status_pickup"),
                                    objJobDetails.getString("status_delivery"), "1", "0", objJobDetails.getString("Job_Date"),
                                    MyHelper.checkStringIsNull(objJobDetails, "dtLRCheckListCompletedBy", "0"), courierShadow);
                        } else {
                            db.updateJobDetails(objJobDetails.getString("Job_CustomerId"), "supplier", "1"); //supplier is true

                            // The checklist-completed-by value is copied only when it names a
                            // different driver than the current one. The update is keyed by
                            // idJobCustomer, while the supplier update above is keyed by
                            // Job_CustomerId.
                            if (objJobDetails.has("dtLRCheckListCompletedBy") && !objJobDetails.getString("dtLRCheckListCompletedBy").matches(request.driverId)) {
                                db.updateJobDetails(objJobDetails.getString("idJobCustomer"), "dtLRCheckListCompletedBy", objJobDetails.getString("dtLRCheckListCompletedBy"));
                            }
                        }
                        jsonArray.put(jobDetailArray.get(i));
                    }
                }
            } else {
                // With nothing stored, the same database insert or update runs for each job
                // without the pickup promotion, and the stored list becomes jobDetailArray itself.
                for (int i = 0; i < jobDetailArray.length(); i++) {
                    JSONObject objJobDetails = jobDetailArray.getJSONObject(i);
                    objJobDetails.put("jobGroup", "0");

                    Cursor cur = db.getJobDetail(objJobDetails.getString("Job_CustomerId"));
                    boolean noLocalRow = cur != null && cur.getCount() == 0;
                    if (cur != null) cur.close();
                    if (noLocalRow) {
                        String dbJobStatus = "0";
                        if (objJobDetails.getString("job_Status").matches("5")) {
                            dbJobStatus = "1";//JobStatus
                        }
                        String courierShadow = MyHelper.checkStringIsNull(objJobDetails, "courierShadow", "0");
                        db.saveJobDetails(objJobDetails.getString("Job_CustomerId"), dbJobStatus, objJobDetails.getString("status_pickup"),
                                objJobDetails.getString("status_delivery"), "1", "0", objJobDetails.getString("Job_Date"),
                                MyHelper.checkStringIsNull(objJobDetails, "dtLRCheckListCompletedBy", "0"), courierShadow);
                    } else {
                        db.updateJobDetails(objJobDetails.getString("Job_CustomerId"), "supplier", "1"); //supplier is true
                        if (objJobDetails.has("dtLRCheckListCompletedBy") && !objJobDetails.getString("dtLRCheckListCompletedBy").matches(request.driverId)) {
                            db.updateJobDetails(objJobDetails.getString("idJobCustomer"), "dtLRCheckListCompletedBy", objJobDetails.getString("dtLRCheckListCompletedBy"));
                        }
                    }
                }
                jsonArray = jobDetailArray;
            }
            // apply writes the preference in the background. The job list is then reordered from
            // the same merged array, without waiting for that write to finish.
            jobDetailEditor.putString("jsonJobDetails", "" + jsonArray).apply();
            JobListTest.jobListInstance.orderingResult(jsonArray, false);
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    Handler mHandler = new Handler();
    Runnable mRunnable;

    /**
     * Replaces whatever is in the activity's footer with this screen's button row, fades it in
     * over 1.5 seconds, and binds the three footer buttons that init and onClick rely on.
     */
    private void setupLoadItemFooter() {
        if (footer != null)
            footer.removeAllViews();

        SwapJobsActivity.instance.btnBack.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.footer_load_item, null);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
        fadeIn.setDuration(1500);
        fadeIn.start();

        footer.addView(v);

        btnSelectAll = v.findViewById(R.id.btn_select_all);
        btnUnselectAll = v.findViewById(R.id.btn_unselect_all);
        btnNext = v.findViewById(R.id.btn_next);

        // In leg mode "1" the next button reads "Finish" and the select buttons are hidden but
        // still take up space; btnYes later relabels it "SEND".
        if (MyHelper.swapLegMode.matches("1")) {
            btnNext.setText("Finish");
            btnSelectAll.setVisibility(View.INVISIBLE);
            btnUnselectAll.setVisibility(View.INVISIBLE);
        } else {
            btnNext.setText("Send");
        }
    }

    /**
     * Builds the list of swappable jobs. It keeps the stored jobs with courierShadow "0" whose
     * local row shows SupplierStatus "1" and JobCompleteStatus "0", then adds jobs accepted from
     * the other device.
     */
    private JSONArray getPickUpJobsDetail() {
        try {
            JSONArray jsonArray = new JSONArray(jobDetailPreference.getString("jsonJobDetails", ""));
            jobDetailArray = new JSONArray();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String courierShadow = MyHelper.checkStringIsNull(object, "courierShadow", "0");
                if (courierShadow.matches("0")) {
                    Cursor cur = db.getJobDetail(jsonArray.getJSONObject(i).getString("Job_CustomerId"));
                    // A job with no local row is left out, and so is any job whose row does not
                    // pass the status check.
                    if (cur != null && cur.getCount() != 0) {
                        String supplierStatus = cur.getString(cur.getColumnIndexOrThrow("SupplierStatus"));
                        String completedStatus = cur.getString(cur.getColumnIndexOrThrow("JobCompleteStatus"));
                        if (supplierStatus.matches("1") && completedStatus.matches("0")) {
                            jobDetailArray.put(jsonArray.get(i));
                        }
                    }
                    if (cur != null) cur.close();
                }
            }

            if (swapHelper.arrayClientAcceptedJobs != null && swapHelper.arrayClientAcceptedJobs.length() > 0) {
                for (int i = 0; i < swapHelper.arrayClientAcceptedJobs.length(); i++) {
                    jobDetailArray.put(swapHelper.arrayClientAcceptedJobs.get(i));
                }
                // The accepted jobs are cleared after being copied, so a later call does not add
                // them a second time.
                swapHelper.arrayClientAcceptedJobs = new JSONArray();
            }

            if (jobDetailArray != null) {
                for (int i = 0; i < jobDetailArray.length(); i++) {
                    objCurrentJob = jobDetailArray.getJSONObject(i);
                    // Empty JSON objects are dropped. objCurrentJob ends up holding the last
                    // object read, whether or not it was kept.
                    if (objCurrentJob.length() > 0) {
                        pickUpJobArray.put(objCurrentJob);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return pickUpJobArray;
    }

    @Override
    public void onDestroy() {
        // Removes the pending re-enable runnable so it does not fire after the fragment is
        // destroyed.
        if (this.mHandler != null && this.mRunnable != null) {
            this.mHandler.removeCallbacks(mRunnable);
        }
        super.onDestroy();
    }
}
