/*
 * Shows the summary screen for a finished job. It reads the job from the "jobInfo" JSON in the
 * "jobdata" preferences and the item list from the "modifiedItems" preferences. It fills in the
 * date, items, critical and priority values, customer, reference, addresses, start and end times
 * and the elapsed duration. onCreateView binds the views first; onActivityCreated then loads
 * helpers and preferences before any step that reads them, hides the next-job and logout buttons
 * when return to base is on, and sends logout presses to DoJob.instance. Any failure while
 * populating is reported to Crashlytics and leaves the later views unset.
 */
package com.zalvalor.job;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.helper.Speaker;
import com.zalvalor.trackn.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/* Displays a summary of the Job */
public class JobSummaryFragment extends BaseFragment {

    Button btnLogout;
    Button btnNextJob;

    TextView jobDate;
    TextView itemDescription;
    TextView jobCritical;
    TextView jobPriority;
    TextView customerID;
    TextView jobNumber;
    TextView txtJobRefTitle;
    TextView pickupAddress;
    TextView deliverAddress;
    TextView jobStartedTime;
    TextView jobCompletedTime;
    TextView jobDuration;

    String fragmentName;

    SharedPreferences jobPreferences;
    SharedPreferences loginPreferences;
    SharedPreferences prefModifiedItems;

    String truckId;
    CountDownTimer timerJobList;
    JSONObject obj;
    DB db;
    JobHelper jobHelper;

    Speaker speaker;

    ImageButton btnBack;
    ImageButton btnComment;
    LinearLayout footer;

    @Override
    protected String getCurrentFragmentName() {
        return "";
    }

    @Override
    protected int getLayoutResourceId() {

        return R.layout.fragment_job_summary;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are bound here, before onActivityCreated runs, so every later step can use the
        // field references.
        View view = inflater.inflate(getLayoutResourceId(), container, false);
        initializeViews(view);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: initializeClassesAndVar loads the preferences, helper and database that
        // handleControls and populateControls read. Calling either of those earlier would hit null
        // fields.
        initializeClassesAndVar();
        handleControls();
        onClicks();
        logout();
        populateControls();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both fields are checked for null, so detaching is harmless when either object was never
        // created.
        if (speaker != null)
            speaker.destroy();
        if (timerJobList != null)
            timerJobList.cancel();
    }

    private void initializeViews(View view) {

        // The footer, back and comment buttons belong to the host activity's layout rather than
        // this fragment's view, so they are looked up through getActivity().
        footer = (LinearLayout) getActivity().findViewById(R.id.job_footer);
        btnLogout = (Button) view.findViewById(R.id.btnLogOut);

        btnBack = (ImageButton) getActivity().findViewById(R.id.btn_back);
        btnComment = (ImageButton) getActivity().findViewById(R.id.btn_comment);

        jobDate = (TextView) view.findViewById(R.id.summ_job_date);
        itemDescription = (TextView) view.findViewById(R.id.summ_item_description);
        jobCritical = (TextView) view.findViewById(R.id.summ_job_critical);
        jobPriority = (TextView) view.findViewById(R.id.summ_job_priority);
        customerID = (TextView) view.findViewById(R.id.summ_customer_id);
        jobNumber = (TextView) view.findViewById(R.id.summ_job_number);
        txtJobRefTitle = (TextView) view.findViewById(R.id.txtJobRefTitle);
        pickupAddress = (TextView) view.findViewById(R.id.summ_pickup_address);
        deliverAddress = (TextView) view.findViewById(R.id.summ_deliver_address);
        jobStartedTime = (TextView) view.findViewById(R.id.summ_job_started_time);
        jobCompletedTime = (TextView) view.findViewById(R.id.summ_job_completed_time);
        jobDuration = (TextView) view.findViewById(R.id.summ_job_duration);
        btnNextJob = (Button) view.findViewById(R.id.btn_next_job);

    }

    private void initializeClassesAndVar() {
        db = DB.getInstance(getActivity());
        jobHelper = JobHelper.getInstance();
        // Mode 0 is Context.MODE_PRIVATE. Three separate preference files feed this screen: job
        // data, login settings and the modified item list.
        jobPreferences = getActivity().getSharedPreferences("jobdata", 0);

        loginPreferences = getActivity().getSharedPreferences("logindata", 0);

        prefModifiedItems = getActivity().getSharedPreferences("modifiedItems", 0);
        truckId = loginPreferences.getString("TruckId", "");
    }

    private void handleControls() {

        // String.matches needs the whole value to match the pattern, so only a setting of exactly
        // "1" hides the buttons. A missing setting defaults to "0" and leaves them visible.
        if (loginPreferences.getString("return_to_base_enabled", "0").matches("1")) {
            btnNextJob.setVisibility(View.INVISIBLE);
            btnLogout.setVisibility(View.INVISIBLE);
        }
    }

    private void onClicks() {

        btnNextJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        timerJobList = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    private void populateControls() {

        try {
            // When "jobInfo" is absent, the empty default cannot be parsed and JSONException is
            // thrown. The outer catch handles it, so no field on the screen is filled.
            JSONObject obj = new JSONObject(jobPreferences.getString("jobInfo", ""));

            jobDate.setText(MyHelper.getAusDate(obj.getString("Job_Date")));
            if (prefModifiedItems.getString("modifiedItemsArray", "") != null) {

               String modifedItemsAray = prefModifiedItems.getString("modifiedItemsArray", "");

                // The list is stored comma separated with a trailing ", ", which is removed before
                // each comma becomes a line break. For example "Box, Pallet, " becomes "Box,
                // Pallet", then "Box<br> Pallet", which renders on two lines.
                if(modifedItemsAray.endsWith(", ")) {
                    modifedItemsAray = modifedItemsAray.substring(0, modifedItemsAray.length() - 2);
                }
                itemDescription.setText(Html.fromHtml(modifedItemsAray.replace(",", "<br>")));
            }
            jobCritical.setText(obj.getString("Job_Critical"));
            jobPriority.setText(obj.getString("Job_Priority"));
            customerID.setText(obj.getString("Job_CustomerId"));

            // JOB REF
            if(Integer.parseInt(obj.getString("project_id")) > 0) {

                // A positive project_id shows the project reference under a "Project Ref" title.
                // Otherwise the job number is shown under "Job Ref". A project_id that is not an
                // integer throws NumberFormatException, so the addresses and times below are never
                // set.
                if(obj.getString("project_reference") != null) {
                    txtJobRefTitle.setText("Project Ref");
                    jobNumber.setText(obj.getString("project_reference"));
                }
            } else {
                txtJobRefTitle.setText("Job Ref");
                jobNumber.setText(obj.getString("job_Number"));
            }

            pickupAddress.setText(obj.getString("Supplier_Address"));
            deliverAddress.setText(obj.getString("Customer_Address"));

            // The same pattern, from the dateTimeFormat string resource, parses both the start and
            // end times, so both strings must follow it.
            SimpleDateFormat curFormater = new SimpleDateFormat(getResources().getString(R.string.dateTimeFormat));

            String startDateTime = "", endDateTime;

            // The start time is taken from the first source that has one: the saved
            // "startDateTime" preference, then a startDateTime key inside jobInfo. In
            // PickupDelivery mode the database row's JobStartTime replaces both whenever a row
            // exists.
            startDateTime  = jobPreferences.getString("startDateTime", "");


            try {
                // Here the default is "{}", so a missing jobInfo yields an empty object instead of
                // an exception.
                JSONObject obj1 = new JSONObject(jobPreferences.getString("jobInfo", "{}"));
                if(startDateTime.matches("") && obj1.has("startDateTime"))
                    startDateTime =obj1.getString("startDateTime");

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // Only the first returned row is read. The cursor is closed whether or not it had
            // rows.
            if(jobHelper.truckMode.matches("PickupDelivery")) {
                Cursor cursor = db.getJobDetail(obj.getString("idJobCustomer"));
                if(cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    startDateTime = cursor.getString(cursor.getColumnIndexOrThrow("JobStartTime"));
                }
                if (cursor != null)
                    cursor.close();
            }
            // The stored end time passes through MyHelper.getAusDateTime before parsing, while the
            // start time is parsed as stored.
            endDateTime = MyHelper.getAusDateTime(jobPreferences.getString("endDateTime", ""));

            Date d1 = null;
            Date d2 = null;
            // If either string does not fit the pattern, ParseException reaches the outer catch,
            // and the started, completed and duration texts stay unset.
            d1 = curFormater.parse(startDateTime);
            d2 = curFormater.parse(endDateTime);

            //in milliseconds
            long diff = d2.getTime() - d1.getTime();

            // Each unit is taken modulo the next larger one. For a diff of 3,723,000 ms: 3723 s
            // gives 3 seconds, 62 minutes gives 2 minutes, and 1 hour gives 1 hour, shown as "1
            // Hours 2 Minutes 3 Seconds". Hours wrap at 24, so a 25-hour job shows 1 hour.
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;

            // These texts are set only after both parses succeed, so the three values always
            // appear together or not at all.
            jobStartedTime.setText(startDateTime);
            jobCompletedTime.setText(endDateTime);
            jobDuration.setText(diffHours + " Hours " + diffMinutes + " Minutes " + diffSeconds + " Seconds");

            if(jobPreferences.getBoolean("isJobAvailable", false)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    private void logout() {

        //region OnLogout button pressed event

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Logging out from the summary is passed to the shared DoJob instance, which must
                // already be set when the button is pressed.
                DoJob.instance.checkJobsAvailable();
            }
        });
        //endregion

    }
}
