/*
 * Collects the hourly times for a job inside the job flow: start, end and an optional return time,
 * a return-charge choice and comments. These are passed to Request.saveJobHourlyTimeDetail before
 * moving to the next screen. The view is built in onCreateView. onActivityCreated then loads the
 * helpers and the job record and fills the fields from the local database, the job JSON or, for a
 * group job, the latest start time across the group's jobs. Each calendar icon records which field
 * it edits in editTextTag before opening the picker, and populateTimeFields checks the picked time
 * against the other two fields. On submit, jobTimerIndex steps through JobHelper's list of hourly
 * jobs, with a new instance of this fragment for each job, before going to proof of delivery or
 * the job's next step.
 */
package com.zalvalor.job;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.HourlyHireEntries;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.HourlyTimerHelper;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.LocationHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.R;
import com.zalvalor.util.CustomTextWatcher;
import com.zalvalor.util.TruckEditText;
import com.zalvalor.util.TruckTextView;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static instance field points at the fragment whose activity was most recently created, so
 * other code can reach the live screen through it or through getInstance.
 */
public class JobHourlyTimerFragment extends BaseFragment {

    public static JobHourlyTimerFragment instance;
    public TruckEditText etStartTimeC, etEndTimeC, etReturnTimeC, etCommentsC;
    public BetterSpinner bsReturnCharge;
    JobHelper jobHelper;
    HourlyTimerHelper hourlyTimerHelper;
    LocationHelper locationHelper;
    MyHelper myHelper;
    /**
     * Comma-separated job ids taken from the group timer detail; set only for group jobs and shown
     * in the header message.
     */
    String groupJobIds = "";
    DB db;
    LinearLayoutManager hourlyEntryLLManager;
    RecyclerView hourlyEntries;
    private ImageView ivCalendStart, ivCalendEnd, ivCalendReturn, btnBack;
    private TruckTextView headerMessage, headerTopMessage, titleHourlyHire, hourlyHireDescription;
    private CardView cvhourlyHire;
    /**
     * Index 1, "NO", is the default set in populateControlValues. Every check in this class tests
     * for exactly "Yes", so any other text counts as no return charge.
     */
    private static final String[] returnChargeOptions = {"Yes", "NO"};
    private JSONObject jsonObject, objCurrentJob;
    private RelativeLayout returnLayout;
    /**
     * jobMode is empty when this screen is part of the timer sequence driven by jobTimerIndex, and
     * "hourlyHire" when opened from the hourly hire flow through the "jobType" argument.
     */
    private String idJobCustomer = "", jobMode = "", jobStartTime;
    private ImageButton btnSubmit;
    /**
     * True once a begin status is known for this job, either flagged on currentJobDetail or sent
     * from here. It stops setJobStatus with "21" from being sent a second time and is saved across
     * recreation.
     */
    private boolean isBeginStatus = false;
    private LinearLayout footer;
    /**
     * Holds 1, 2 or 3 for the start, end or return field. The calendar icon handlers set it before
     * the picker opens, and populateTimeFields reads it when a date comes back. It stays 0 until
     * an icon is tapped.
     */
    private int editTextTag = 0;

    /**
     * Creates an instance only when none exists. initializeClasses later overwrites the field with
     * the instance whose activity was created, so once a screen is shown this returns that screen.
     */
    public static JobHourlyTimerFragment getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new JobHourlyTimerFragment();
        }
        return instance;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_hourly_job_timmer;
    }

    @Override
    protected String getCurrentFragmentName() {
        return "JobHourlyTimerFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout parameters are not applied to the
        // root view.
        View rootView = inflater.inflate(getLayoutResourceId(), null);
        // Without arguments, jobMode stays empty, which selects the timer-sequence behaviour
        // everywhere else.
        if (getArguments() != null) {
            jobMode = getArguments().getString("jobType");
        }
        // Controls must be bound before onClickEvents attaches listeners to them.
        initializeControls(rootView);
        onClickEvents();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the begin flag is restored here; the field texts come back later in
        // onViewStateRestored.
        if (savedInstanceState != null) {
            isBeginStatus = savedInstanceState.getBoolean("beginStatus", isBeginStatus);
        }
        // Runs only after the view exists, because it ends by filling the controls through
        // populateControlValues.
        initializeClasses();
    }

    @Override
    public void onSaveInstanceState(Bundle jobHourBundle) {
        super.onSaveInstanceState(jobHourBundle);
        jobHourBundle.putString("jobStartTime", this.etStartTimeC.getText().toString());
        jobHourBundle.putString("jobEndTime", this.etEndTimeC.getText().toString());
        jobHourBundle.putString("jobReturnTime", this.etReturnTimeC.getText().toString());
        jobHourBundle.putString("jobReturnCharge", this.bsReturnCharge.getText().toString());
        jobHourBundle.putString("jobHourlyDescription", this.etCommentsC.getText().toString());
        jobHourBundle.putBoolean("beginStatus", isBeginStatus);
        jobHourBundle.putString("jobMode", jobMode);
        // The same Bundle is kept on the shared JobHelper, so a later instance can restore the
        // fields even when the framework passes no state. Back and submit both clear it.
        jobHelper.hourlyJobBundle = jobHourBundle;
    }

    @Override
    public void onViewStateRestored(Bundle jobHourBundle) {
        super.onViewStateRestored(jobHourBundle);


        // Nothing to restore when neither the framework nor JobHelper holds a Bundle.
        if (jobHourBundle == null && (jobHelper == null || jobHelper.hourlyJobBundle == null)) {
            return;
        }

        // A framework Bundle takes priority over the stored one and replaces it.
        if (jobHourBundle != null) {
            this.jobHelper.hourlyJobBundle = jobHourBundle;
        }

        // Runs after onActivityCreated, so these texts overwrite the defaults that
        // populateControlValues just set.
        if (this.etStartTimeC != null) {
            this.etStartTimeC.setText(this.jobHelper.hourlyJobBundle.getString("jobStartTime"));
        }
        this.etEndTimeC.setText(this.jobHelper.hourlyJobBundle.getString("jobEndTime"));
        this.etReturnTimeC.setText(this.jobHelper.hourlyJobBundle.getString("jobReturnTime"));
        this.bsReturnCharge.setText(this.jobHelper.hourlyJobBundle.getString("jobReturnCharge"));
        this.etCommentsC.setText(this.jobHelper.hourlyJobBundle.getString("jobHourlyDescription"));
        // jobMode from the Bundle replaces the value read from the fragment arguments.
        jobMode = this.jobHelper.hourlyJobBundle.getString("jobMode");
        isBeginStatus = (this.jobHelper.hourlyJobBundle.getBoolean("beginStatus"));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initializeClasses() {
        // Marks this fragment as current in the app-wide constant and as the static instance.
        AppConstants.curFragmentName = "JobHourlyTimerFragment";
        this.instance = this;
        jobHelper = JobHelper.getInstance();
        myHelper = MyHelper.getInstance(getActivity());
        locationHelper = LocationHelper.getInstance();
        // Each fragment gets its own HourlyTimerHelper; the other helpers come from shared
        // getInstance calls.
        hourlyTimerHelper = new HourlyTimerHelper(getActivity());
        db = DB.getInstance(getActivity());
        // getJobDetail must run first, because it sets objCurrentJob and may raise isBeginStatus;
        // both are read below.
        getJobDetail();
        try {
            if (objCurrentJob != null) {
                // The start time stored in the local database is preferred. The column is read at
                // the cursor's current position, without any move call.
                Cursor c = db.getJobDetail(objCurrentJob.getString("idJobCustomer"));
                if (c != null) {
                    jobStartTime = c.getString(c.getColumnIndexOrThrow("JobStartTime"));
                    c.close();
                    // A null or empty stored time falls back to the job JSON's jobStartTime. That
                    // value is converted to milliseconds and then formatted by
                    // parseDateTimeToDDMMYY.
                    if (jobStartTime == null || jobStartTime.matches("")) {
                        jobStartTime = MyHelper.checkStringIsNull(objCurrentJob, "jobStartTime");
                        jobStartTime = hourlyTimerHelper.parseDateTimeToDDMMYY(hourlyTimerHelper.getTimeInMilliseconds(jobStartTime, "0"));
                    }
                    // idJobCustomer is set only when a cursor came back. Otherwise
                    // publishCurrentHourlyJobTime takes the id from currentJobDetail.
                    idJobCustomer = objCurrentJob.getString("idJobCustomer");
                }
            }
        } catch (JSONException e) {
            // A JSON failure leaves jobStartTime and idJobCustomer as they were and continues with
            // the group step.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        try {
            // For a group job, the start time shown is the latest one among the group's jobs.
            if (jobHelper.isGroupInvoiceJob) {
                // startJobTime holds comma-separated entries, each split at an asterisk with the
                // time after it. An entry such as "7*0" is skipped. An entry whose second part
                // parses as yyyy-MM-dd HH:mm:ss competes for the maximum.
                String jobStartTimesGroup = jobHelper.groupTimerDetail.getString("startJobTime");
                groupJobIds = jobHelper.groupTimerDetail.getString("jobids");
                String[] grJobs = jobStartTimesGroup.split(",");
                Date maxDate = null;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());



                for (String jobs : grJobs) {
                    // split takes a regular expression, so the asterisk must be escaped.
                    String[] temp = jobs.split("\\*");
                    if (!temp[1].matches("0")) {
                        try {
                            // An entry that fails to parse is logged and ignored, and the loop
                            // carries on with the next entry.
                            Date date = format.parse(temp[1]);
                            // compareTo below zero means maxDate is earlier, so the later of the
                            // two dates is kept.
                            if (maxDate == null || maxDate.compareTo(date) < 0) {
                                maxDate = date;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Use the latest recorded start time; otherwise fall back to the latest start time stored for the group's jobs

                if (maxDate != null) {

                    // Reformats the latest group time as dd-MM-yyyy HH:mm:ss, the same text form
                    // the else branch reads from the database.
                    jobStartTime = hourlyTimerHelper.parseDateTimeToDDMMYY(maxDate, "dd-MM-yyyy HH:mm:ss");
                } else {
                    // Reached only when no group entry had a usable time; each job's start time is
                    // then read from the local database instead.
                    String[] jobs = groupJobIds.split(",");
                    Cursor c;
                    SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());

                    for (String job : jobs) {
                        c = db.getJobDetail(job);
                        if (c != null) {
                            String startTime = c.getString(c.getColumnIndexOrThrow("JobStartTime"));
                            c.close();
                            // Null or empty stored times are skipped. On a tie the first job's
                            // text is kept, because only a strictly later date replaces maxDate.
                            if (startTime != null && !startTime.matches("")) {
                                try {
                                    Date newDate = format1.parse(startTime);
                                    if (maxDate != null) {
                                        if (maxDate.compareTo(newDate) < 0) {
                                            maxDate = newDate;
                                            jobStartTime = startTime;
                                        }
                                    } else {
                                        jobStartTime = startTime;
                                        maxDate = newDate;
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                // Sends status "21" with the latest start time in yyyy-MM-dd HH:mm:ss form, then
                // raises isBeginStatus so recreation does not send it again.
                if (maxDate != null && !isBeginStatus) {
                    listener.setJobStatus(jobHelper.currentJobDetail.getString("idJobCustomer"), "21", hourlyTimerHelper.parseDateTimeToDDMMYY(maxDate, "yyyy-MM-dd HH:mm:ss"));
                    isBeginStatus = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Runs even when the lookups above failed, so the controls always receive their default
        // text.
        populateControlValues();
    }

    private void initializeControls(View rootView) {

        etStartTimeC = (TruckEditText) rootView.findViewById(R.id.etv_stat_time);
        cvhourlyHire = (CardView) rootView.findViewById(R.id.card_hourly_hire_descrip);
        hourlyHireDescription = (TruckTextView) rootView.findViewById(R.id.etv_comments_hire);
        // The tags "1" to "3" match the editTextTag numbers that the calendar icons use for the
        // same fields.
        etStartTimeC.setTag("1");
        etEndTimeC = (TruckEditText) rootView.findViewById(R.id.etv_end_time);
        etEndTimeC.setTag("2");
        etReturnTimeC = (TruckEditText) rootView.findViewById(R.id.etv_return_time);
        etReturnTimeC.setTag("3");
        etCommentsC = (TruckEditText) rootView.findViewById(R.id.etv_comments);
        bsReturnCharge = (BetterSpinner) rootView.findViewById(R.id.spin_recharger);

        ivCalendStart = (ImageView) rootView.findViewById(R.id.calender_control_start);
        ivCalendEnd = (ImageView) rootView.findViewById(R.id.calender_control_end);
        ivCalendReturn = (ImageView) rootView.findViewById(R.id.calender_control_return_time);
        returnLayout = (RelativeLayout) rootView.findViewById(R.id.return_layout);
        headerMessage = (TruckTextView) rootView.findViewById(R.id.fragment_title);
        headerTopMessage = (TruckTextView) rootView.findViewById(R.id.fragment_title_top);
        titleHourlyHire = (TruckTextView) rootView.findViewById(R.id.title_hourly);
        hourlyEntries = (RecyclerView) rootView.findViewById(R.id.rv_hourly_entries);

        hourlyEntryLLManager = new LinearLayoutManager(getActivity());
        hourlyEntryLLManager.setOrientation(LinearLayoutManager.VERTICAL);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, returnChargeOptions);
        bsReturnCharge.setAdapter(adapter);
        bsReturnCharge.addTextChangedListener(new CustomTextWatcher(bsReturnCharge, "JobHourlyTimerFragment"));

        // The footer, submit button and back button belong to the host activity, not this layout,
        // so they are looked up through getActivity() and must exist there.
        footer = (LinearLayout) getActivity().findViewById(R.id.job_footer);
        btnSubmit = (ImageButton) getActivity().findViewById(R.id.btn_comment);
        btnSubmit.setVisibility(View.VISIBLE);
        // A "small" tag on the return layout selects the small submit drawable.
        if (returnLayout.getTag() != null && returnLayout.getTag().equals("small")) {
            btnSubmit.setBackgroundResource(R.drawable.btn_submit_small);
        } else {
            btnSubmit.setBackgroundResource(R.drawable.btn_submit);
        }

        btnBack = (ImageView) getActivity().findViewById(R.id.btn_back);
        footer.removeAllViews();

    }

    /**
     * Picks the job this screen is for. A group job uses the group detail, the timer sequence uses
     * the id at jobTimerIndex in arrayHourlyTimerJobs, and a jobType launch uses the current job.
     * isBeginStatus is only ever raised here, never cleared.
     */
    public void getJobDetail() {
        try {
            if (jobHelper.isGroupInvoiceJob) {
                objCurrentJob = jobHelper.currentJobDetail;
            } else if (jobMode.matches("")) {
                objCurrentJob = jobHelper.searchJobDetail(String.valueOf(jobHelper.arrayHourlyTimerJobs.get(jobHelper.jobTimerIndex)));
            } else {
                objCurrentJob = jobHelper.searchJobDetail(jobHelper.currentJobDetail.getString("idJobCustomer"));
            }

            if (jobHelper.currentJobDetail.has("beginStatus") && jobHelper.currentJobDetail.getBoolean("beginStatus")) {
                isBeginStatus = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void populateControlValues() {

        // Start defaults to the job's start time, while end and return default to
        // MyHelper.getAusDateTime. Each is passed through setTimeToQuater, with flag "1" for start
        // and "0" for the other two.
        etStartTimeC.setText(hourlyTimerHelper.setTimeToQuater(jobStartTime, "1"));
        etEndTimeC.setText(hourlyTimerHelper.setTimeToQuater(MyHelper.getAusDateTime(), "0"));
        etReturnTimeC.setText(hourlyTimerHelper.setTimeToQuater(MyHelper.getAusDateTime(), "0"));
        // The return row stays hidden and the charge reads "NO" until the spinner changes to
        // "Yes".
        returnLayout.setVisibility(View.GONE);
        bsReturnCharge.setText(returnChargeOptions[1]);

        if (jobHelper.isGroupInvoiceJob) {
            titleHourlyHire.setText("Group Job Description");
            headerTopMessage.setText("Please Enter Below Group Details To Continue");
            headerMessage.setText("You are submitting hourly details for a group job ( " + groupJobIds + ")");
        } else {
            headerMessage.setText("You are submitting hourly details for Job - " + idJobCustomer);
        }
        // The hourly hire card shows only in hourlyHire mode with a non-empty work description.
        // When entries exist, they are listed in place of the plain description.
        if (jobMode.matches("hourlyHire") && !jobHelper.hourlyHireWorkDescription.matches("")) {
            cvhourlyHire.setVisibility(View.VISIBLE);
            if (jobHelper.arrHourlyHireEntries != null && jobHelper.arrHourlyHireEntries.length() > 0) {
                populateHourlyHireDetails();
            } else {
                hourlyHireDescription.setText(jobHelper.hourlyHireWorkDescription);
            }
        } else {
            cvhourlyHire.setVisibility(View.GONE);
        }
    }

    /**
     * Each call builds a new adapter over the shared arrHourlyHireEntries and reuses the single
     * layout manager created in initializeControls.
     */
    private void populateHourlyHireDetails() {
        hourlyEntries.setVisibility(View.VISIBLE);
        HourlyHireEntries hourlyAdapter = new HourlyHireEntries(getActivity(), jobHelper.arrHourlyHireEntries);
        hourlyEntries.setAdapter(hourlyAdapter);
        hourlyEntries.setLayoutManager(hourlyEntryLLManager);
    }

    /**
     * Builds dd-MM-yyyy HH:mm:00 text from the picked fields. That text goes into the field chosen
     * by editTextTag only if it keeps start before end, and end no later than return, against the
     * other fields. Otherwise the field is cleared and a toast explains why.
     */
    private void populateTimeFields(JSONObject dateObj) {
        try {
            int month = Integer.parseInt(dateObj.getString("monthOfYear"));
            int day = Integer.parseInt(dateObj.getString("dayOfMonth"));
            int year = Integer.parseInt(dateObj.getString("year"));
            int hourOfDay = Integer.parseInt(dateObj.getString("hourOfDay"));
            int minute = Integer.parseInt(dateObj.getString("minute"));

            String timeConv = "";

            // Month is padded inline: month 3 becomes "03", and month 11 stays "11".
            String monthS = month < 10 ? ("0" + month) : ("" + month);

            timeConv = hourlyTimerHelper.putZeroWithDate(day) + "-" + monthS + "-" + hourlyTimerHelper.putZeroWithDate(year) + " " + hourlyTimerHelper.putZeroWithDate(hourOfDay) + ":" + hourlyTimerHelper.putZeroWithDate(minute) + ":00";

            // Start must be strictly before a non-empty end time and, with a return charge,
            // strictly before a non-empty return time. Every failure clears the field; only the
            // message changes with the charge.
            if (editTextTag == 1) {
                // Empty fields are still converted here; the empty-text checks in the conditions
                // decide whether their values count.
                long ci = hourlyTimerHelper.getTimeInMilliseconds(etEndTimeC.getText().toString(), "1");
                long si = hourlyTimerHelper.getTimeInMilliseconds(timeConv, "1");
                long ri = hourlyTimerHelper.getTimeInMilliseconds(etReturnTimeC.getText().toString(), "1");

                if (si >= ci && !etEndTimeC.getText().toString().matches("")) {
                    if (bsReturnCharge.getText().toString().matches("Yes")) {
                        etStartTimeC.setText("");
                        Toast.makeText(getActivity(), "Start Time Should Be Less Than End Time and Return Time", Toast.LENGTH_LONG).show();
                    } else {
                        etStartTimeC.setText("");
                        Toast.makeText(getActivity(), "Start Time Should Be Less Than End Time", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (bsReturnCharge.getText().toString().matches("Yes") && si >= ri && !etReturnTimeC.getText().toString().matches("")) {
                        Toast.makeText(getActivity(), "Start Time Should Be Less Than  Return Time", Toast.LENGTH_LONG).show();
                        etStartTimeC.setText("");
                    } else {
                        etStartTimeC.setText(timeConv);
                    }
                }
            }
            // End must be strictly after a non-empty start and, with a return charge, no later
            // than a non-empty return time, so an end equal to return is allowed.
            if (editTextTag == 2) {
                long ci = hourlyTimerHelper.getTimeInMilliseconds(timeConv, "1");
                long si = hourlyTimerHelper.getTimeInMilliseconds(etStartTimeC.getText().toString(), "1");
                long ri = hourlyTimerHelper.getTimeInMilliseconds(etReturnTimeC.getText().toString(), "1");
                if (ci <= si && !etStartTimeC.getText().toString().matches("")) {
                    // Both branches clear the end field; only the toast text differs.
                    if (bsReturnCharge.getText().toString().matches("Yes") && ci > ri) {
                        etEndTimeC.setText("");
                        Toast.makeText(getActivity(), "Return Time Should Be Greater Than End Time", Toast.LENGTH_LONG).show();
                    } else {
                        etEndTimeC.setText("");
                        Toast.makeText(getActivity(), "End Time Should Be Greater Than Start Time", Toast.LENGTH_LONG).show();
                    }
                } else if (bsReturnCharge.getText().toString().matches("Yes") && ci > ri && !etReturnTimeC.getText().toString().matches("")) {
                    Toast.makeText(getActivity(), "Return Time Should Be Greater Than End Time", Toast.LENGTH_LONG).show();
                    etEndTimeC.setText("");
                } else {
                    etEndTimeC.setText(timeConv);
                }
            }
            // Return is kept when it is strictly after start and not before end, or whenever start
            // or end is empty. With start 09:00 and end 11:00, a return of 11:00 is kept and 10:30
            // is cleared.
            if (editTextTag == 3) {
                long ci = hourlyTimerHelper.getTimeInMilliseconds(etEndTimeC.getText().toString(), "1");
                long si = hourlyTimerHelper.getTimeInMilliseconds(etStartTimeC.getText().toString(), "1");
                long ri = hourlyTimerHelper.getTimeInMilliseconds(timeConv, "1");

                if ((ri > si && ri >= ci) || etEndTimeC.getText().toString().matches("") || etStartTimeC.getText().toString().matches("")) {
                    etReturnTimeC.setText(timeConv);
                } else {
                    etReturnTimeC.setText("");
                    Toast.makeText(getActivity(), "Return Time Should Be Greater Than Start and End Time", Toast.LENGTH_LONG).show();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //Functions Related To Spinner

    public void onSpinnerValueChange() {

        // The return row shows only while the spinner reads exactly "Yes". A single job checks the
        // current times at once, while a group job clears the return time so it must be picked
        // again.
        if (bsReturnCharge.getText().toString().matches("Yes")) {
            returnLayout.setVisibility(View.VISIBLE);
            if (!jobHelper.isGroupInvoiceJob) {
                checkTimeDifference();
            } else {
                etReturnTimeC.setText("");
            }
        } else {
            returnLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Compares the three fields as milliseconds. An end later than return clears end, and a start
     * at or after return clears return; both checks can fire in one call.
     */
    private void checkTimeDifference() {

        long ci = hourlyTimerHelper.getTimeInMilliseconds(etEndTimeC.getText().toString(), "1");
        long ri = hourlyTimerHelper.getTimeInMilliseconds(etReturnTimeC.getText().toString(), "1");
        long si = hourlyTimerHelper.getTimeInMilliseconds(etStartTimeC.getText().toString(), "1");

        if (ci > ri) {
            Toast.makeText(getActivity(), "Return Time Should Be Greater Than End Time", Toast.LENGTH_SHORT).show();
            etEndTimeC.setText("");
        }

        if (si >= ri) {
            Toast.makeText(getActivity(), "Return Time Should Be Greater Than End Time", Toast.LENGTH_SHORT).show();
            etReturnTimeC.setText("");
        }

    }

    /**
     * Each calendar icon stores its field number in editTextTag before opening the shared picker,
     * because the picker callback reads that field to know where the result goes.
     */
    private void onClickEvents() {

        ivCalendStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editTextTag = 1;
                dateTimePickerManager();

            }
        });

        ivCalendEnd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editTextTag = 2;
                dateTimePickerManager();
            }
        });

        ivCalendReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editTextTag = 3;
                dateTimePickerManager();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Moves on only when the form passed its checks and the save call was made;
                // otherwise the user stays here with a toast.
                boolean status = publishCurrentHourlyJobTime();
                if (status) {
                    manageFragmentTransactions();
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Back drops the saved field state, so the next instance does not restore it.
                jobHelper.hourlyJobBundle = null;
                // A group job is set back to idle with "pickup" and "0" before leaving.
                if (jobHelper.isGroupInvoiceJob) {
                    listener.setJobStatusIdle("pickup", "0");
                }

                // In the timer sequence, back from the first job returns to the deliver-items
                // screen. From a later job it steps jobTimerIndex back and shows a new instance
                // for the previous job.
                if (jobMode.matches("")) {
                    if (jobHelper.jobTimerIndex == 0) {
                        DoJob.instance.replaceFragment(new JobDeliverItemFragment(), "JobDeliverItemFragment", "fade");
                        myHelper.hideKeyBoard(getActivity());
                        footer.removeAllViews();
                    } else {
                        jobHelper.jobTimerIndex--;
                        DoJob.instance.replaceFragment(new JobHourlyTimerFragment(), "JobHourlyTimerFragment", "fade");

                    }
                } else {
                    // Hourly hire mode goes back to JobHourlyHireFragment.
                    DoJob.instance.replaceFragment(new JobHourlyHireFragment(), "JobHourlyTimerFragment", "fade");
                }
            }
        });

    }

    /**
     * Checks the form and, when complete, passes the job id, the converted times, a "1" or "0"
     * return flag, the hire entries as text and the comments to Request.saveJobHourlyTimeDetail.
     * It returns true only after that call is made.
     */
    private boolean publishCurrentHourlyJobTime() {

        try {

            String startTime = etStartTimeC.getText().toString();
            String endTime = etEndTimeC.getText().toString();
            String returnCharge = bsReturnCharge.getText().toString();
            String returnTime;
            // With no return charge, the return field is ignored even if it holds text.
            if (returnCharge.matches("Yes")) {
                returnTime = etReturnTimeC.getText().toString();
            } else {
                returnTime = "";
            }
            String jobDesc = etCommentsC.getText().toString();

            if (startTime.matches("") || endTime.matches("")) {
                Toast.makeText(getActivity(), "Please Enter Start And End Time To Continue...", Toast.LENGTH_LONG).show();
            } else if (returnCharge.matches("Yes") && returnTime.matches("")) {
                Toast.makeText(getActivity(), "Please Enter Return Charge Time To Continue...", Toast.LENGTH_LONG).show();
            } else {


                // Falls back to currentJobDetail's id when initializeClasses could not set one.
                idJobCustomer = idJobCustomer.matches("") ? jobHelper.currentJobDetail.getString("idJobCustomer") : idJobCustomer;

                Request request = new Request(getActivity());
                returnCharge = returnCharge.matches("Yes") ? "1" : "0";
                startTime = hourlyTimerHelper.parseDateTimeToYYMMDD(startTime);
                endTime = hourlyTimerHelper.parseDateTimeToYYMMDD(endTime);
                // An empty return time is sent as empty rather than passed to the converter.
                returnTime = !returnTime.matches("") ? hourlyTimerHelper.parseDateTimeToYYMMDD(returnTime) : returnTime;
                // arrHourlyHireEntries is joined with an empty string, so its string form is sent,
                // or "null" when the array is null.
                request.saveJobHourlyTimeDetail(idJobCustomer, startTime, endTime, returnCharge, returnTime, jobHelper.arrHourlyHireEntries + "", "0", jobDesc);

                return true;
            }


        } catch (Exception e) {
            // Any exception is reported and the method returns false, so the screen stays open.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return false;
    }

    /**
     * After a save, moves through arrayHourlyTimerJobs. While jobs remain, it increments
     * jobTimerIndex and shows a new instance. At the last job it resets the index to 0 and goes to
     * proof of delivery, or to DoJob.setupJobTransaction when proof of delivery is off and the
     * mode is not hourly hire.
     */
    private void manageFragmentTransactions() {
        jobHelper.hourlyJobBundle = null;
        if (footer != null) {
            footer.removeAllViews();
        }

        // With three jobs, indices 0 and 1 advance and index 2 meets size minus one, which is 2,
        // and finishes. With an empty list the bound is -1, so any index finishes at once.
        if (jobHelper.jobTimerIndex >= (jobHelper.arrayHourlyTimerJobs.size() - 1)) {
            jobHelper.jobTimerIndex = 0;

            if (DoJob.instance.checkPodEnabled() || jobMode.matches("hourlyHire")) {
                Bundle args = new Bundle();
                args.putString("jobType", "hourlyHire");
                if (jobMode.matches("hourlyHire")) {
                    try {
                        // In hourlyHire mode, status "21" is sent here with the current time
                        // unless a begin status was already recorded.
                        if (!isBeginStatus) {
                            listener.setJobStatus(jobHelper.currentJobDetail.getString("idJobCustomer"), "21", MyHelper.getDateTime());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Hourly hire passes jobType to the proof-of-delivery screen through the args
                    // Bundle; the other path uses the overload without arguments.
                    DoJob.instance.replaceFragment(new JobProofOfDeliveryFragment(), "JobProofOfDeliveryFragment", args, false);
                } else {
                    DoJob.instance.replaceFragment(new JobProofOfDeliveryFragment(), "JobProofOfDeliveryFragment");
                }
            } else {
                DoJob.instance.setupJobTransaction();
            }
        } else {
            jobHelper.jobTimerIndex++;

            DoJob.instance.replaceFragment(new JobHourlyTimerFragment(), "JobHourlyTimerFragment", "fade");
        }
    }

    /**
     * Opens a bottom-sheet date and time picker in 15-minute steps. Its earliest date is midnight
     * of Job_Date, read from the group detail or the current job. Nothing opens when there is no
     * job object and the job is not a group job.
     */
    public void dateTimePickerManager() {

        try {
            if (objCurrentJob != null || jobHelper.isGroupInvoiceJob) {
                // The footer is hidden while the picker is open and shown again only from
                // onDateSelected.
                footer.setVisibility(View.INVISIBLE);

                String date = "";
                if (jobHelper.isGroupInvoiceJob) {
                    date = jobHelper.currentJobDetail.getString("Job_Date");
                } else {
                    date = objCurrentJob.getString("Job_Date");

                }

                // The format below expects a time part, so midnight is appended to let a date-only
                // Job_Date parse.
                date = date + " 00:00:00";

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                try {
                    Date ausDate = format.parse(date);
                    new SingleDateAndTimePickerDialog.Builder(getActivity())
                            .bottomSheet()
                            .curved()
                            .minutesStep(15)
                            .displayYears(false)
                            .minDateRange(ausDate)
                            .mainColor(Color.parseColor("#25b7e0"))
                            .backgroundColor(Color.parseColor("#FFFFFF"))
                            .titleTextColor(Color.parseColor("#25b7e0"))
                            .curved()
                            .title("Please Select Date And Time")
                            .listener(new SingleDateAndTimePickerDialog.Listener() {
                                @Override
                                public void onDateSelected(Date date) {
                                    // Calendar months start at zero, so one is added; March
                                    // becomes 3, not 2.
                                    Calendar newDate = Calendar.getInstance();
                                    newDate.setTime(date);
                                    int month = newDate.get(Calendar.MONTH) + 1;
                                    jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("year", newDate.get(Calendar.YEAR));
                                        jsonObject.put("monthOfYear", month);
                                        jsonObject.put("dayOfMonth", newDate.get(Calendar.DATE));
                                        jsonObject.put("hourOfDay", newDate.get(Calendar.HOUR_OF_DAY));
                                        jsonObject.put("minute", newDate.get(Calendar.MINUTE));
                                        jsonObject.put("second", 0);
                                        // editTextTag is copied into the object as well, though
                                        // populateTimeFields reads the field directly.
                                        jsonObject.put("editTextTag", editTextTag);
                                        populateTimeFields(jsonObject);
                                        footer.setVisibility(View.VISIBLE);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .display();

                } catch (ParseException e) {
                    // An unparseable Job_Date is logged, no picker appears and the footer stays
                    // hidden.
                    e.printStackTrace();
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
