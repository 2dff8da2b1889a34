package com.zalvalor.trackn;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.Classes.ShowPopupClass;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.DepotJobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.RequestInterface;
import com.zalvalor.job.DepotJobActivity;
import com.zalvalor.util.ExpandableHeightExpandableListView;
import com.zalvalor.util.ExpandableHeightListView;
import com.zalvalor.util.ExpandableHeightRecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Job list screen with date tabs, held and new job lists, depot pickup and delivery, and optional
 * swap jobs. truckMode and isSmall must be set before checkDepotEnabled or radioGroupInitializing
 * runs, because both read them.
 */
public class JobListTest extends BaseActivity implements RequestInterface {

    ExpandableHeightListView lvPickupJob, lvDeliveryJob;
    ExpandableHeightExpandableListView joblist;
    public RadioButton r_tomorrow, r_today, r_old_jobs, r_dayAfter,r_thirdDay, pickUpButton, deliveryButton, rgSwapButton, rgNormalJobs;
    public LinearLayout swapParentLayout;
    Button btnAddJob, btnDeliveryTo, btnPickupFrom, btnHeldjobs, btnNewjobs, btnRefresh, btnOptions;
    boolean isTodayJob = true;
    boolean isOldJobs = false;
    boolean isFromHeld = false;
    String jobDate = "";
    String todayAsString2 = "";
    String tomorrowAsString2 = "";
    String dayAfterAsString2 = "";
    String dayAfterSecondDay2 = "";
    /**
     * "1" requests old jobs and "0" requests jobs for jobDate.
     */
    String oldJobsValue = "0";
    String truckMode = "";
    String depotEnabled = "";
    JSONArray jsonJobDetails = null;
    boolean isJobList = false;
    public LinearLayout emptyView;
    JSONArray pickupJobArray, deliveryJobArray;
    SharedPreferences.Editor jobDetailEditor;
    boolean heldJobFlag = false;
    LinearLayout llTruckModeType;
    RadioGroup rg_date, rg_pick_deleiver;
    ExpandableHeightRecyclerView rvSwapJob;
    TextView jobType;
    boolean isSmall = false;
    boolean isPickUpAndDelivered = false;
    int count = 0;

    private void editJobDetailArray(String idJobCustomer) {
        try {
            // When jsonJobDetails is null, the exception goes to Crashlytics, and neither the
            // toast nor the reordering runs. An empty array still shows the toast and reorders.
            if (jsonJobDetails.length() > 0) {
                for (int i = 0; i < jsonJobDetails.length(); i++) {
                    JSONObject object = jsonJobDetails.getJSONObject(i);
                    // A record matches when its idJobCustomer appears anywhere inside the
                    // argument, so one argument holding several ids resets every listed record in
                    // one pass.
                    if (idJobCustomer.contains(object.getString("idJobCustomer"))) {
                        jsonJobDetails.getJSONObject(i).put("pre_loaded", "0");
                        jsonJobDetails.getJSONObject(i).put("status_pickup", "0");
                    }
                }
            }
            Toast.makeText(JobListTest.this, "Job Unloaded Successfully", Toast.LENGTH_SHORT).show();
            orderingResult(jsonJobDetails,false);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    void openOptions(){
        btnOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is tagged "JobList" to identify this screen.
                ShowPopupClass.getInstance(MyHelper.baseContext, "JobList").showPopUp(v);
            }
        });
    }


    /**
     * this function checks the depot enabled
     */
    public void checkDepotEnabled() {
        // matches() compares the whole string, so any mode other than exactly "Truck" enables
        // depot handling, including an empty mode.
        depotEnabled = truckMode.matches("Truck") ? "0" : "1"; // check for mode
        if (depotEnabled.matches("1") && !isJobList) { // depot mode, not opened from the job list
            // On small screens the depot buttons stay hidden, and only isPickUpAndDelivered
            // records that pickup and delivery are available.
            if (!isSmall) {
                btnPickupFrom.setVisibility(View.VISIBLE);
                btnDeliveryTo.setVisibility(View.VISIBLE);
            } else {
                isPickUpAndDelivered = true;
            }
            btnPickupFrom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickView(btnPickupFrom);
                    Intent intent = new Intent(JobListTest.this, DepotJobActivity.class);
                    // The static instance is cleared before getInstance, so the array, type and
                    // time below are set on the instance obtained after the reset.
                    DepotJobHelper.instance = null;
                    DepotJobHelper depotJobHelper = DepotJobHelper.getInstance();
                    depotJobHelper.arrayMainJob = pickupJobArray;
                    depotJobHelper.depotType = "pickup";
                    depotJobHelper.onRouteToPickupTime = MyHelper.getDateTime();
                    startActivity(intent);
                    // The list closes once the depot screen starts, so Back does not return to
                    // this list.
                    finish();
                }
            });

            btnDeliveryTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickView(btnDeliveryTo);
                    Intent intent = new Intent(JobListTest.this, DepotJobActivity.class);
                    DepotJobHelper.instance = null;
                    DepotJobHelper depotJobHelper = DepotJobHelper.getInstance();
                    depotJobHelper.arrayMainJob = deliveryJobArray;
                    depotJobHelper.depotType = "delivery";
                    depotJobHelper.onRouteToPickupTime = MyHelper.getDateTime();
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            // Both buttons are hidden and the flag is cleared explicitly, so calling this again
            // after the mode changes to "Truck" undoes an earlier depot setup.
            isPickUpAndDelivered = false;
            btnPickupFrom.setVisibility(View.GONE);
            btnDeliveryTo.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the New Jobs button, which leaves the held view and shows the regular list for the
     * current date selection again.
     */
    private void newJobs() {
        btnNewjobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickView(btnNewjobs);
                isFromHeld = false;
                heldJobFlag = false;
                // The job array is emptied before the request, so held jobs shown earlier are not
                // mixed into the new list.
                jsonJobDetails = new JSONArray();
                // The dialog flag is set before the request so that this request sees it.
                jobDetailEditor.putBoolean("isDialogShow", true).apply();
                jobListRequest();
                jobType.setText("Jobs");
                btnNewjobs.setVisibility(View.GONE);
                btnRefresh.setVisibility(View.VISIBLE);
                btnAddJob.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Wires the Held Jobs button, which switches the list to held jobs and stops auto refresh.
     */
    private void heldJobs() {
        btnHeldjobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickView(btnHeldjobs);
                // The auto-refresh timer is stopped because the held list hides Refresh and should
                // not reload itself.
                if (timer != null) {
                    timer.cancel();
                }
                isFromHeld = true;
                // count starts again from zero each time the held list is opened.
                count = 0;
                jsonJobDetails = new JSONArray();
                heldJobFlag = true;
                jobDetailEditor.putBoolean("isDialogShow", true).apply();
                jobListRequest();

                jobType.setText("Held Jobs");
                // Refresh and Add Job are set to INVISIBLE rather than GONE, so they keep their
                // space in the layout.
                btnRefresh.setVisibility(View.INVISIBLE);
                btnHeldjobs.setVisibility(View.GONE);
                btnAddJob.setVisibility(View.INVISIBLE);
                btnNewjobs.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Binds the date, pickup/delivery and swap radios, builds the four day labels, and installs
     * the date change listener.
     */
    void radioGroupInitializing() {
        rg_date = (RadioGroup) findViewById(R.id.radio_group_date);

        // The swap and normal radios are looked up only on small screens with job_swap_enabled set
        // to "1". Otherwise rgSwapButton and rgNormalJobs stay null, which is why the pickup and
        // delivery listeners null-check them.
        if (isSmall && loginPreferences.getString("job_swap_enabled", "0").matches("1")) {
            swapParentLayout = (LinearLayout) findViewById(R.id.ll_swap_parent);
            rgSwapButton = (RadioButton) findViewById(R.id.radio_swap_location);
            rgNormalJobs = (RadioButton) findViewById(R.id.radio_normal_jobs);
            rgSwapButton.setVisibility(View.VISIBLE);
            rgNormalJobs.setVisibility(View.VISIBLE);
            if (truckMode.matches("PickupDelivery")) {
                rgNormalJobs.setVisibility(View.GONE);
                if (isSmall) {
                    swapParentLayout.setVisibility(View.VISIBLE);
                }
            }

            rgSwapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All four radios are checked or unchecked by hand, so only the swap option
                    // shows as selected.
                    pickUpButton.setChecked(false);
                    rgSwapButton.setChecked(true);
                    deliveryButton.setChecked(false);
                    rgNormalJobs.setChecked(false);
                    populateSwapJobList();
                    if (truckMode.matches("PickupDelivery")) {
                        lvPickupJob.setVisibility(View.GONE);
                        lvDeliveryJob.setVisibility(View.GONE);
                    } else {
                        joblist.setVisibility(View.GONE);
                    }
                    rvSwapJob.setVisibility(View.VISIBLE);

                }
            });
            rgNormalJobs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickUpButton.setChecked(false);
                    rgSwapButton.setChecked(false);
                    deliveryButton.setChecked(false);
                    rgNormalJobs.setChecked(true);
                    lvPickupJob.setVisibility(View.GONE);
                    lvDeliveryJob.setVisibility(View.GONE);
                    joblist.setVisibility(View.VISIBLE);

                }
            });

        }
        rg_pick_deleiver = (RadioGroup) findViewById(R.id.radio_group_pick_deliever);
        r_today = (RadioButton) findViewById(R.id.radio_today);
        r_old_jobs = (RadioButton) findViewById(R.id.radio_old_jobs);

        r_tomorrow = (RadioButton) findViewById(R.id.radio_tomorrow);
        r_dayAfter = (RadioButton) findViewById(R.id.radio_day_after);
        r_thirdDay = (RadioButton) findViewById(R.id.radio_day_after_2);

        deliveryButton = (RadioButton) findViewById(R.id.delievery_btn);
        pickUpButton = (RadioButton) findViewById(R.id.pick_Up_btn);

        // The pickup/delivery radio group appears only for PickupDelivery mode on small screens.
        if (truckMode.matches("PickupDelivery") && isSmall) {
            rg_pick_deleiver.setVisibility(View.VISIBLE);
        } else {
            rg_pick_deleiver.setVisibility(View.GONE);
        }

        deliveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickUpButton.setChecked(false);
                if (rgSwapButton != null) {
                    rgSwapButton.setChecked(false);
                }
                deliveryButton.setChecked(true);
                if (rgNormalJobs != null) {
                    rgNormalJobs.setChecked(false);
                }
                rvSwapJob.setVisibility(View.GONE);
                // deliveryJobArray must be assigned before this button can be tapped, because
                // length() is called on it directly.
                if (deliveryJobArray.length() > 0) {
                    lvPickupJob.setVisibility(View.GONE);
                    lvDeliveryJob.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    lvPickupJob.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    Snackbar.make(llTruckModeType, "No Jobs To Deliver", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        pickUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickUpButton.setChecked(true);
                if (rgSwapButton != null) {
                    rgSwapButton.setChecked(false);
                }
                deliveryButton.setChecked(false);
                if (rgNormalJobs != null) {
                    rgNormalJobs.setChecked(false);
                }
                rvSwapJob.setVisibility(View.GONE);
                // pickupJobArray must be assigned before this button can be tapped, because
                // length() is called on it directly.
                if (pickupJobArray.length() > 0) {
                    lvDeliveryJob.setVisibility(View.GONE);
                    lvPickupJob.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    lvDeliveryJob.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    Snackbar.make(llTruckModeType, "No Jobs To PickUp", Snackbar.LENGTH_LONG).show();
                }
            }
        });


        // Old jobs are hidden only when old_job_visibility is "0". Any other value shows them.
        if (loginPreferences.getString("old_job_visibility", "0").matches("0")) {
            r_old_jobs.setVisibility(View.GONE);
        } else {
            r_old_jobs.setVisibility(View.VISIBLE);
        }

        // Each add moves one more day forward, giving today, +1, +2 and +3. Calendar.add carries
        // the change over month and year ends.
        Calendar calendar = Calendar.getInstance();
        Date todayDate = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date tomorrowDate = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date dayAfter = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date dayAfterSecondDay = calendar.getTime();

        // Labels use dd-MMM-yyyy and requests use yyyy-MM-dd. Both formatters take the device's
        // default locale, so the month abbreviation in the labels follows it.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        String todayAsString = dateFormat.format(todayDate);
        String tomorrowAsString = dateFormat.format(tomorrowDate);
        String dayAfterAsString = dateFormat.format(dayAfter);
        String dayAfterSecondDay1 = dateFormat.format(dayAfterSecondDay);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        todayAsString2 = dateFormat.format(todayDate);
        tomorrowAsString2 = dateFormat.format(tomorrowDate);
        dayAfterAsString2 = dateFormat.format(dayAfter);
        dayAfterSecondDay2 = dateFormat.format(dayAfterSecondDay);

        // Until a date radio is toggled, requests use today's date.
        jobDate = todayAsString2;
        r_today.setText(getDayFromDate(todayDate) + "\n" + todayAsString);
        r_tomorrow.setText(getDayFromDate(tomorrowDate) + "\n" + tomorrowAsString);
        r_dayAfter.setText(getDayFromDate(dayAfter) + "\n" + dayAfterAsString);
        r_thirdDay.setText(getDayFromDate(dayAfterSecondDay) + "\n" + dayAfterSecondDay1);

        // The saved selection is restored before the change listener is attached below, so this
        // call does not fire a job request. Offline branches call it again later to put back the
        // previous selection.
        radioCheckedStatus();
        calendar.add(Calendar.DAY_OF_YEAR, -2);

        rg_date.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onClickView(rg_date);
                // Any date toggle marks that the first API call is over.
                jobDetailEditor.putBoolean("isApiFirstCall", false).apply();
                switch (checkedId) {
                    case R.id.radio_today: {

                        if (checkNetWork()) {
                            // radioGroupCheckedID is written only on the online path, so a failed
                            // toggle leaves it at the previous choice.
                            myHelper.radioGroupCheckedID = checkedId;
                            isTodayJob = true;
                            oldJobsValue = "0";
                            isOldJobs = false;
                            jobDate = todayAsString2;
                            // isDialogShow is true only for the jobListRequest call and is cleared
                            // as soon as that call returns.
                            jobDetailEditor.putBoolean("isDialogShow", true).apply();
                            jobListRequest();
                            jobDetailEditor.putBoolean("isDialogShow", false).apply();
                            if (depotEnabled.matches("1")) {
                                if (!isJobList) { // If not from job list
                                    if (!isSmall) {
                                        btnPickupFrom.setVisibility(View.VISIBLE);
                                        btnDeliveryTo.setVisibility(View.VISIBLE);
                                    } else {
                                        isPickUpAndDelivered = true;
                                    }
                                }

                            }
                            // In the today branch the timer is cancelled after the request, and no
                            // callOnRefresh follows. The other date branches cancel it first and
                            // then call callOnRefresh.
                            if (timer != null) {
                                timer.cancel(); // prev toggled job auto refresh canceled
                            }
                            timer = null; // prev toggled job auto refresh canceled based on it instance null
                        } else {
                            Toast.makeText(JobListTest.this, AppConstants.ERROR_NETWORK + " before Toggle", Toast.LENGTH_SHORT).show();
                            radioCheckedStatus();

                        }

                        break;
                    }
                    case R.id.radio_old_jobs: {
                        if (checkNetWork()) {
                            myHelper.radioGroupCheckedID = checkedId;
                            isTodayJob = false;
                            if (timer != null) {
                                timer.cancel(); // prev toggled job auto refresh canceled
                            }
                            timer = null; // prev toggled job auto refresh canceled based on it instance null
                            oldJobsValue = "1";
                            isOldJobs = true;
                            // Old jobs keep today's date, and oldJobsValue "1" is what selects
                            // them.
                            jobDate = todayAsString2;
                            jobDetailEditor.putBoolean("isDialogShow", true).apply();
                            jobListRequest();
                            jobDetailEditor.putBoolean("isDialogShow", false).apply();
                            if (depotEnabled.matches("1")) {
                                if (!isJobList) { // If not from job list
                                    if (!isSmall) {
                                        btnPickupFrom.setVisibility(View.VISIBLE);
                                        btnDeliveryTo.setVisibility(View.VISIBLE);
                                    } else {
                                        isPickUpAndDelivered = true;
                                    }
                                }
                            }
                            callOnRefresh();
                        } else {

                            radioCheckedStatus();
                            Toast.makeText(JobListTest.this, AppConstants.ERROR_NETWORK + " before Toggle", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    case R.id.radio_tomorrow: {
                        if (checkNetWork()) {
                            myHelper.radioGroupCheckedID = checkedId;
                            if (timer != null) {
                                timer.cancel(); // prev toggled job auto refresh canceled
                            }
                            timer = null; // prev toggled job auto refresh canceled based on it instance null
                            isTodayJob = false;
                            oldJobsValue = "0";
                            isOldJobs = false;
                            jobDate = tomorrowAsString2;
                            jobDetailEditor.putBoolean("isDialogShow", true).apply();
                            jobListRequest();
                            jobDetailEditor.putBoolean("isDialogShow", false).apply();
                            // Depot pickup and delivery are offered only for today and old jobs,
                            // so they are withdrawn for later days.
                            if (depotEnabled.matches("1")) {
                                isPickUpAndDelivered = false;
                                btnPickupFrom.setVisibility(View.GONE);
                                btnDeliveryTo.setVisibility(View.GONE);
                            }
                            callOnRefresh();
                        } else {
                            radioCheckedStatus();
                            Toast.makeText(JobListTest.this, AppConstants.ERROR_NETWORK + " before Toggle", Toast.LENGTH_SHORT).show();
                        }

                        break;
                    }

                    case R.id.radio_day_after: {
                        if (checkNetWork()) {
                            if (depotEnabled.matches("1")) {
                                isPickUpAndDelivered = false;
                                btnPickupFrom.setVisibility(View.GONE);
                                btnDeliveryTo.setVisibility(View.GONE);
                            }
                            myHelper.radioGroupCheckedID = checkedId;
                            isTodayJob = false;
                            if (timer != null) {
                                timer.cancel(); // prev toggled job auto refresh canceled
                            }
                            timer = null; // prev toggled job auto refresh canceled based on it instance null
                            oldJobsValue = "0";
                            isOldJobs = false;
                            jobDate = dayAfterAsString2;
                            jobDetailEditor.putBoolean("isDialogShow", true).apply();
                            jobListRequest();
                            jobDetailEditor.putBoolean("isDialogShow", false).apply();
                            callOnRefresh();
                        } else {
                            radioCheckedStatus();
                            Toast.makeText(JobListTest.this, AppConstants.ERROR_NETWORK + " before Toggle", Toast.LENGTH_SHORT).show();
                        }

                    }


                    break;
                    case R.id.radio_day_after_2: {
                        if (checkNetWork()) {
                            if (depotEnabled.matches("1")) {
                                isPickUpAndDelivered = false;
                                btnPickupFrom.setVisibility(View.GONE);
                                btnDeliveryTo.setVisibility(View.GONE);
                            }
                            myHelper.radioGroupCheckedID = checkedId;
                            isTodayJob = false;
                            if (timer != null) {
                                timer.cancel(); // prev toggled job auto refresh canceled
                            }
                            timer = null; // prev toggled job auto refresh canceled based on it instance null
                            oldJobsValue = "0";
                            isOldJobs = false;
                            jobDate = dayAfterSecondDay2;
                            jobDetailEditor.putBoolean("isDialogShow", true).apply();
                            jobListRequest();
                            jobDetailEditor.putBoolean("isDialogShow", false).apply();
                            callOnRefresh();
                        } else {
                            radioCheckedStatus();
                            Toast.makeText(JobListTest.this, AppConstants.ERROR_NETWORK + " before Toggle", Toast.LENGTH_SHORT).show();
                        }

                    }

                    break;
                }
            }

        });
    }

}
