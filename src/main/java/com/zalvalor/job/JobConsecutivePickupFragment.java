/*
 * Lets the driver choose which of several jobs at one location to handle together, in pickup or
 * delivery mode as set by JobHelper.fragmentLocation. On activity creation it looks up each job ID
 * from JobHelper's consecutive pickup or delivery array. It tags each record with its formatted
 * weight, a current-job flag and a checked flag, then lists the records with the running weight
 * total beside the truck capacity. The footer's NEXT button writes statuses for the selected jobs,
 * replaces JobHelper's array with the selected IDs and goes to the next screen through
 * handleJobStatusAndFragmenTransaction. The JobHelper and DoJob singletons carry the state shared
 * between screens.
 */
package com.zalvalor.job;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.ConsecutiveJobAdapter;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.LocationHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.GroupEventListener;
import com.zalvalor.trackn.JobListTest;
import com.zalvalor.trackn.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobConsecutivePickupFragment extends BaseFragment {
    ListView lvJobDetail;
    /**
     * Job records built from the ID list, each extended with totalItemWeight, isCurrentJob and
     * isChecked keys; it is handed to the list adapter and read again by the NEXT handler.
     */
    JSONArray arrayJobDetail;
    TextView txtItemWeight, txtTruckCapacity, tvTittle, tvDescription;
    /**
     * Running sum of the checked jobs' weights, kept as a three-decimal US-format string and
     * parsed back to a double on every change.
     */
    String totalItemWeight = "0.0";

    LinearLayout footer;
    SharedPreferences prefJobs, loginPreferences;
    SharedPreferences.Editor prefJobsEditor;
    JobHelper jobHelper;
    Request request;
    /**
     * Parsed from Request.capacity in onActivityCreated and compared with the running total both
     * when a box is checked and when NEXT is pressed.
     */
    Double truckCapacity = 0.0;
    /**
     * Set to the live fragment in onActivityCreated so other classes can reach it.
     */
    public static JobConsecutivePickupFragment instance = null;
    /**
     * Assigned in onAttach only when the host activity implements GroupEventListener, and stays
     * null otherwise; it records job status changes.
     */
    private GroupEventListener listener;
    /**
     * First ID of the list as it stood on entry; the delivery hand-off skips status 11 for this
     * job.
     */
    private String initialJobId = "";
    /**
     * Refers to JobHelper's pickup or delivery array, chosen by mode in onActivityCreated.
     */
    JSONArray consecutiveJobIds;
    /**
     * Selected delivery IDs, mirrored to the jobdata preference under consecutiveDeliveryList.
     */
    JSONArray consecutiveDeliverylist;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResourceId(), null);
        initializeView(view);
        return view;
    }

    private void initializeView(View view) {
        lvJobDetail = (ListView) view.findViewById(R.id.lv_consecutive_pickup);
        txtItemWeight = (TextView) view.findViewById(R.id.txt_inv_total_weight);
        txtTruckCapacity = (TextView) view.findViewById(R.id.txt_truck_capacity);
        tvTittle = (TextView) view.findViewById(R.id.txt_item_type);
        tvDescription = (TextView) view.findViewById(R.id.txt_description);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Records the active screen name in shared app state.
        AppConstants.curFragmentName = "JobConsecutivePickupFragment";
        instance = this;
        jobHelper = JobHelper.getInstance();
        request = Request.getInstance(getActivity());
        // Capacity arrives as text, so a value such as "10" becomes 10.0 here.
        truckCapacity = Double.parseDouble(request.capacity);
        loginPreferences = getActivity().getSharedPreferences("logindata", Context.MODE_PRIVATE);
        prefJobs = getActivity().getSharedPreferences("jobdata", Context.MODE_PRIVATE);
        try {
            // Restores the previously saved delivery selection and falls back to an empty array
            // when nothing is stored.
            consecutiveDeliverylist = new JSONArray(prefJobs.getString("consecutiveDeliveryList", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefJobsEditor = prefJobs.edit();
        setupTitleBar();
        setupFooter();
        // Must be a fresh array before getConsecutiveJobDetail runs, because that method only
        // appends to it.
        arrayJobDetail = new JSONArray();
        // String.matches treats the whole string as a pattern, so only the exact value pickup
        // selects this branch; every other value is handled as delivery.
        if (jobHelper.fragmentLocation.matches("pickup")) {
            tvTittle.setText("CONSECUTIVE PICKUP");
            tvDescription.setText("There are some more pickup for this location \n Please select Jobs which you want to pickup");
            consecutiveJobIds = jobHelper.arrayConsecutivePickup;
        }else{
            tvTittle.setText("CONSECUTIVE DELIVERY");
            tvDescription.setText("There are some more delivery for this location \n Please select Jobs which you want to Deliver");
            consecutiveJobIds = jobHelper.arrayConsecutiveDelivery;
            // Stamps the unloading start time that the later status 11 updates use.
            jobHelper.onUnLoadingTime = MyHelper.getDateTime();
        }
        try {
            // Read before any selection changes the list; on an empty array the exception is
            // logged and the field keeps its initial value.
            initialJobId = consecutiveJobIds.getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getConsecutiveJobDetail();
        // Hides the host activity's unload and return buttons while the selection list is shown.
        DoJob.instance.btnUnloadJob.setVisibility(View.GONE);
        DoJob.instance.btnReturn.setVisibility(View.GONE);
        ConsecutiveJobAdapter adapter = new ConsecutiveJobAdapter(getActivity(), arrayJobDetail);
        lvJobDetail.setAdapter(adapter);
        txtItemWeight.setText(totalItemWeight + "T");
        // Capacity is shown as the raw text from Request, not the parsed value.
        txtTruckCapacity.setText(request.capacity + "T");
    }

    /**
     * For each ID, fetches the job record from JobHelper, uses the first element of
     * getJobItemWeight as the weight, formats it to three decimals and adds it to totalItemWeight.
     * Every job starts checked, so the first total covers all jobs. For example, weights 1.2 and
     * 0.35 become "1.200" and "0.350", for a total of "1.550". Any exception ends the loop and is
     * reported to Crashlytics; jobs added before it stay in the list.
     */
    private void getConsecutiveJobDetail() {
        try {
            for (int i = 0; i < consecutiveJobIds.length(); i++) {
                JSONObject object = jobHelper.searchJobDetail(consecutiveJobIds.getString(i));
                double itemTotalWeight = jobHelper.getJobItemWeight(object)[0];
                if (jobHelper.fragmentLocation.matches("delivery")) {
                    // In delivery mode the item description is replaced by JobHelper's updated
                    // description for that customer job.
                    object.put("Item_Description", jobHelper.getUpdatedItemDescription(object.getString("idJobCustomer"), getActivity()));
                }
                // Rounding through the formatted string makes the running sum add the same
                // three-decimal value the row shows.
                String weight = new DecimalFormat("####0.000", DecimalFormatSymbols.getInstance(Locale.US)).format(itemTotalWeight);
                object.put("totalItemWeight", weight);
                // Flags the row that matches JobHelper's current job; the NEXT handler writes no
                // route or arrival statuses for that row.
                if(object.getString("idJobCustomer").matches(jobHelper.currentJobDetail.getString("idJobCustomer"))){
                    object.put("isCurrentJob", true);
                }else{
                    object.put("isCurrentJob", false);
                }
                // All jobs start selected.
                object.put("isChecked", true);
                arrayJobDetail.put(object);
                Double total = Double.parseDouble(weight);
                totalItemWeight = restrictDoubleValue(Double.parseDouble(totalItemWeight) + total);
                txtItemWeight.setText(totalItemWeight + "T");
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Uses the host activity's shared back and comment buttons, so their click listeners are
     * replaced each time this screen is entered.
     */
    private void setupTitleBar() {
        ImageButton btnBack = (ImageButton) getActivity().findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        ImageButton btnComment = (ImageButton) getActivity().findViewById(R.id.btn_comment);
        btnComment.setBackgroundResource(R.drawable.btn_comment);
        btnComment.setVisibility(View.VISIBLE);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // In pickup mode, going back cuts the consecutive list down to its first ID;
                    // the delivery array is left as it was.
                    String jobId = consecutiveJobIds.getString(0);
                    if (jobHelper.fragmentLocation.matches("pickup")) {
                        jobHelper.arrayConsecutivePickup = new JSONArray();
                        jobHelper.arrayConsecutivePickup.put(jobId);
                    }
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                if (jobHelper.fragmentLocation.matches("pickup")) {
                    DoJob.instance.replaceFragment(new JobPickUpAddressFragment(), "JobPickUpAddressFragment", "fade");
                }else{
                    DoJob.instance.replaceFragment(new JobDeliverStartFragment(), "JobDeliverStartFragment", "fade");
                }
                // The footer belongs to the activity, so it has to be cleared when leaving this
                // screen.
                footer.removeAllViews();
            }
        });

        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                footer.removeAllViews();
                onComment("JobConsecutivePickupFragment");
            }
        });
    }

    private void onComment(String currentFragment) {
        // Stores this screen's name so the comment screen can return here.
        DoJob.instance.setBackFromComment(currentFragment);
        DoJob.instance.replaceFragment(new JobCommentFragment(),
                "JobCommentFragment");
    }

    /**
     * Fills the activity's shared footer with a newly inflated footer_load_item, hiding its
     * select-all and unselect-all buttons so that only NEXT is left.
     */
    private void setupFooter() {
        footer = (LinearLayout) getActivity().findViewById(R.id.job_footer);
        RelativeLayout rl_footer = (RelativeLayout) getActivity().findViewById(R.id.job_footer_r);
        rl_footer.setVisibility(View.VISIBLE);
        footer.removeAllViews();
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.footer_load_item, null);

        // Fades the footer in from fully transparent over one second.
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        oa.setDuration(1000);
        oa.start();

        // The footer was just cleared, so the new view is added here.
        if (footer.getChildCount() == 0)
            footer.addView(view);
        Button btnSelect = (Button) view.findViewById(R.id.btn_select_all);
        btnSelect.setVisibility(View.GONE);
        Button btnUnselect = (Button) view.findViewById(R.id.btn_unselect_all);
        btnUnselect.setVisibility(View.GONE);
        Button btnNext = (Button) view.findViewById(R.id.btn_next);
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setText("NEXT");

        // NEXT goes on only when the running total fits the truck capacity. Checked jobs are
        // collected into tempArray in list order. Each checked job other than the current one gets
        // its route and arrival statuses and the pending location comment. Unchecked jobs are left
        // out of the new list.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONArray tempArray = new JSONArray();
                    JSONArray prevConsecutiveJArray = new JSONArray();
                    DB basicDB = DB.getInstance(getActivity());
                    // For example, a total of "9.500" against a capacity of 10.0 goes on, while
                    // "10.001" only shows the capacity toast.
                    if (Double.parseDouble(totalItemWeight) <= truckCapacity) {
                        for (int i = 0; i < arrayJobDetail.length(); i++) {
                            JSONObject jobDetail = arrayJobDetail.getJSONObject(i);
                            String jobId = jobDetail.getString("idJobCustomer");
                            if (jobDetail.getBoolean("isChecked")) {
                                tempArray.put(jobDetail.getString("idJobCustomer"));
                                prevConsecutiveJArray.put(jobDetail);
                                if (!jobDetail.getBoolean("isCurrentJob")) {
                                    if (jobHelper.fragmentLocation.matches("pickup")) {
                                        // Pickup mode records status 4 with the on-route-to-pickup
                                        // time.
                                        listener.setJobStatus(jobId, "4", jobHelper.onRouteToPickupTime);
                                    } else if (jobHelper.fragmentLocation.matches("delivery")) {
                                        // Delivery mode records status 9 and then status 10 with
                                        // their stored times, then passes the record to
                                        // uploadRiskAssessmentData.
                                        listener.setJobStatus(jobId, "9", jobHelper.onRouteToDeliverTime);
                                        listener.setJobStatus(jobId, "10", jobHelper.atDeliveryLocationTime);
                                        uploadRiskAssessmentData(jobDetail);
                                    }
                                    // A non-empty location comment is stored for each extra job
                                    // along with the device's current latitude and longitude,
                                    // joined by a comma.
                                    if (!jobHelper.locationComment.matches("")) {
                                        Request request = Request.getInstance(getActivity());
                                        LocationHelper locationHelper = LocationHelper.getInstance();
                                        String latLong = locationHelper.getLatitude() + "," + locationHelper.getLongitude();
                                        request.storeComment(request.driverId, jobHelper.locationComment, jobId, latLong);

                                    }
                                }
                            } else {
                                try {
                                    // An unchecked first row gets status 0 through the
                                    // two-argument setJobStatus.
                                    if (i == 0) {
                                        listener.setJobStatus(jobDetail.getString("idJobCustomer"),"0");
                                    }
                                    if (jobHelper.fragmentLocation.matches("delivery")){
                                        // In delivery mode, an unchecked job that has LR checklist
                                        // data gets its dtLRCheckListCompletedBy field blanked in
                                        // the local database.
                                        if (jobHelper.checkLRChecklistData(jobDetail)){
                                            basicDB.updateJobDetails(jobId, "dtLRCheckListCompletedBy", "");
                                        }
                                    }
                                } catch (Exception e) {
                                    // Failures here are reported row by row, so the loop goes on
                                    // to the next job.
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        }

                        if (jobHelper.fragmentLocation.matches("pickup")) {
                            // The selection becomes JobHelper's pickup list, and every selected
                            // job except the first gets JobStartTime set from
                            // MyHelper.getAusDateTime.
                            jobHelper.arrayConsecutivePickup = new JSONArray();
                            jobHelper.arrayConsecutivePickup = tempArray;
                            for (int i = 0; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                                if (i != 0) {
                                    basicDB.updateJobDetailTime(jobHelper.arrayConsecutivePickup.getString(i), "JobStartTime", MyHelper.getAusDateTime());
                                }
                            }
                        } else if (jobHelper.fragmentLocation.matches("delivery")) {
                            // The previous delivery list is kept and saved under
                            // prevConsecutiveJArray, the new selection is saved under
                            // consecutiveDeliveryList, and the DT checklist list is reset.
                            JSONArray prevArray = jobHelper.arrayConsecutiveDelivery;
                            jobHelper.arrayConsecutiveDelivery = new JSONArray();
                            jobHelper.arrayDTChecklist = new ArrayList<>();
                            jobHelper.arrayConsecutiveDelivery = tempArray;
                            consecutiveDeliverylist = tempArray;
                            prefJobsEditor.putString("consecutiveDeliveryList", consecutiveDeliverylist + "").commit();
                            prefJobsEditor.putString("prevConsecutiveJArray", prevArray + "").commit();
                        }
                        // By this point the helper array already holds the selection, so when
                        // nothing was selected it is empty and only a toast is shown.
                        if (tempArray.length() > 0)
                            replaceFragment();
                        else
                            Toast.makeText(getActivity(), "Please Select At least One Job To Continue", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "Cannot Load More then truck capacity", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Both modes pass status 1 to handleJobStatusAndFragmenTransaction, which branches on the mode
     * itself.
     */
    public void replaceFragment() {
        try {
            if (jobHelper.fragmentLocation.matches("pickup")) {
                handleJobStatusAndFragmenTransaction("1");
            } else {
                handleJobStatusAndFragmenTransaction("1");
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Adds or removes one job's weight from totalItemWeight and returns true only when a check is
     * accepted. A check that pushes the total over capacity is refused while another job is
     * checked: it shows a toast, unchecks the box when one is given and leaves the total as it is.
     * With capacity 10.0, a total of "6.000" and a 5-tonne item, 11.0 is refused if another job is
     * checked; with nothing else checked, a 12-tonne job is accepted and the total becomes
     * "12.000". Unchecking always subtracts the weight and returns false.
     */
    public boolean updateTotalWeight(String itemWeight, boolean isChecked, CheckBox checkbox, JSONArray jobDetails, int currentIndex) {
        if (isChecked) {
            Double addedWeight = Double.parseDouble(itemWeight);
            Double newTotalWeight = Double.parseDouble(totalItemWeight) + addedWeight;
            // A single selected job may exceed the capacity; adding to other selected jobs may not
            if (!(newTotalWeight <= truckCapacity) && isOtherSelected(jobDetails, currentIndex)) {
                Toast.makeText(getActivity(), "Cannot Load More then truck capacity", Toast.LENGTH_LONG).show();
                if (checkbox != null) {
                    checkbox.setChecked(false);
                }
                return false;
            } else {
                totalItemWeight = restrictDoubleValue(newTotalWeight);
                txtItemWeight.setText(totalItemWeight + "T");
                return true;
            }
        } else {
            Double addedWeight = Double.parseDouble(itemWeight);
            totalItemWeight = restrictDoubleValue(Double.parseDouble(totalItemWeight) - addedWeight);
            txtItemWeight.setText(totalItemWeight + "T");
        }
        return false;
    }

    /**
     * Returns true when any row other than index has isChecked set to true; rows without the key
     * count as unchecked, and a JSON error is logged and gives false.
     */
    private boolean isOtherSelected(JSONArray jobDetails, int index) {
        try {
            for (int i = 0; i < jobDetails.length(); i++) {
                if (jobDetails.getJSONObject(i).has("isChecked") && jobDetails.getJSONObject(i).getBoolean("isChecked") && i != index) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Formats with three decimals and at least one integer digit, using US symbols so the dot
     * separator can be read back by Double.parseDouble; 1.23456 becomes "1.235" and 0.5 becomes
     * "0.500".
     */
    public String restrictDoubleValue(Double number) {
        return new DecimalFormat("####0.000", DecimalFormatSymbols.getInstance(Locale.US)).format(number);
    }

    /**
     * In pickup mode, reads the first selected job's DeliveryChecklistData to see whether a pickup
     * risk-assessment checklist or terms ID is set. With neither, it stores status 6 for every
     * selected job and opens the pickup start screen; with either, it loads the checklist data and
     * opens the delivery type screen. In delivery mode with status 1, it sets status 11 on each
     * selected job except the initial one, saves job availability and opens the item screen chosen
     * by the item_tracking setting.
     */
    private void handleJobStatusAndFragmenTransaction(String jobStatus) {
        Request request = Request.getInstance(getActivity());
        try {
            if (jobHelper.fragmentLocation.matches("pickup")) {
                // Checklist progress is reset before setDeliveryTypeData refills the list.
                jobHelper.checkListAndTCDataIndex = 0;
                jobHelper.checkListAndTCData = new ArrayList<>();
                JSONObject tempJobDetail = jobHelper.searchJobDetail(jobHelper.arrayConsecutivePickup.getString(0));
                boolean pickupRiskAssessmentCheckList = false, pickupRiskAssessmentTC = false;
                if (tempJobDetail.has("DeliveryChecklistData")) {
                    JSONObject deliveryChecklistData = new JSONObject(tempJobDetail.getString("DeliveryChecklistData"));
                    // Each flag is true when its ID is a non-empty string.
                    pickupRiskAssessmentCheckList = !deliveryChecklistData.getString("riskAssessmentPickupChecklistId").matches("") ? true : false;
                    pickupRiskAssessmentTC = !deliveryChecklistData.getString("riskAssessmentPickupTermConditionId").matches("") ? true : false;
                }
                if (!pickupRiskAssessmentCheckList && !pickupRiskAssessmentTC) {
                    // Clears the pending location comment before moving on.
                    jobHelper.locationComment = "";
                    for (int i = 0; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                        request.storeJobStatus(jobHelper.arrayConsecutivePickup.getString(i), "6");
                    }
                    DoJob.instance.driverToOthersStatus();
                    jobHelper.atPickupLocationTime = MyHelper.getDateTime();
                    DoJob.instance.replaceFragment(new JobPickUpStartFragment(), "JobPickUpStartFragment", "slide");
                } else {
                    jobHelper.setDeliveryTypeData("pickupRiskAssessment");
                    // The screen changes only when setDeliveryTypeData has produced at least one
                    // entry; otherwise this branch does nothing more.
                    if (jobHelper.checkListAndTCData != null && jobHelper.checkListAndTCData.size() > 0) {
                        if (!jobHelper.checkListAndTCData.get(0).getCheckListId().matches("")) {
                            // Statuses 64 and 65 are stored for the first job only, one for a
                            // checklist ID and one for a terms ID, depending on which of the two
                            // the first entry carries.
                            request.storeJobStatus(jobHelper.arrayConsecutivePickup.getString(0), "64");
                        }
                        if (!jobHelper.checkListAndTCData.get(0).getTermAndCondId().matches("")) {
                            request.storeJobStatus(jobHelper.arrayConsecutivePickup.getString(0), "65");
                        }
                        jobHelper.riskAssessmentStatusTime = MyHelper.getDateTime();
                        // Clears the saved proof image list before the next screen opens.
                        getActivity().getSharedPreferences("prefProofImages", Context.MODE_PRIVATE).edit().putString("proofImages", "").apply();
                        DoJob.instance.replaceFragment(new DeliveryTypeFragment(), "DeliveryTypeFragment");
                    }
                }
            } else {
                if (jobStatus.matches("1")) {
                    jobHelper.clearItemDetailData();
                    jobHelper.checkItemTracking(getActivity());
                    SharedPreferences.Editor jobDetailEditor = getActivity().getSharedPreferences("jobDetailData", Context.MODE_PRIVATE).edit();
                    for (int i = 0; i < jobHelper.arrayConsecutiveDelivery.length(); i++) {
                        // The job that opened this screen is skipped; every other selected job
                        // gets status 11 with the unloading time stamped on entry.
                        if (!initialJobId.matches(jobHelper.arrayConsecutiveDelivery.getString(i)))
                            listener.setJobStatus(jobHelper.arrayConsecutiveDelivery.getString(i), "11", jobHelper.onUnLoadingTime);
                    }
                    // The result of JobListTest.checkAvailableJobs, given the selected IDs as JSON
                    // text, is saved under isJobAvailable.
                    if (!JobListTest.jobListInstance.checkAvailableJobs(jobHelper.arrayConsecutiveDelivery + "")){
                        jobDetailEditor.putBoolean("isJobAvailable",false).apply();
                    }else{
                        jobDetailEditor.putBoolean("isJobAvailable",true).apply();
                    }
                    jobHelper.fragmentCosecutiveState = false;
                    // With item_tracking at "0" (also the default), or with no pre-delivery
                    // details, the deliver-item screen opens; otherwise the item condition report
                    // opens first.
                    if (loginPreferences.getString("item_tracking", "0").matches("0")) {
                        DoJob.instance.replaceFragment(new JobDeliverItemFragment(), "JobDeliverItemFragment", "fade");
                    } else if (jobHelper.getPreDeliveryDetail().size() > 0) {
                        DoJob.instance.replaceFragment(new ItemConditionReportFragment(), "ItemConditionReportFragment", "fade");
                    } else {
                        DoJob.instance.replaceFragment(new JobDeliverItemFragment(), "JobDeliverItemFragment", "fade");
                    }
                } else {
                    listener.setJobStatus(jobHelper.arrayConsecutiveDelivery.getString(0), "11", jobHelper.onUnLoadingTime);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof GroupEventListener) {
            listener = (GroupEventListener) activity;
        }
    }

    @Override
    protected String getCurrentFragmentName() {
        return "JobConsecutivePickupFragment";
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_job_consecutive_pickup;
    }
}
