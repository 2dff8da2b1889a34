/*
 * Runs the hourly-hire detail screen for the current job: a live hours:minutes:seconds clock, the
 * saved hourly entries, the job notes, and buttons to add an entry, submit, or go back.
 * onCreateView binds views and starts the clock, which re-reads the wall clock against
 * MyHelper.jobStartTime every 100 ms on a Handler. onActivityCreated then fetches the helper
 * singletons and fills the views, so populateControls must not run before it. State that must
 * outlive this fragment, such as the entry list, the joined description and the saved description
 * bundle, lives in the shared JobHelper singleton.
 */
package com.zalvalor.job;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.HourlyHireEntries;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.LocationHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.JobListTest;
import com.zalvalor.trackn.R;

import org.json.JSONException;
import org.json.JSONObject;

public class JobHourlyHireFragment extends BaseFragment
{
    MyHelper                myHelper;
    LocationHelper          locationHelper;
    DB                      db;
    JobHelper               jobHelper;
    TextView                tvJobId,viewPrevious,tvHourlyDescr,saveDescription;
    EditText                jobWorkDescription;
    ImageView               btnSubmit,btnback;
    RecyclerView            hourlyEntries;
    RelativeLayout          rvParentView;
    LinearLayoutManager     hourlyEntryLLManager;
    LinearLayout            llHourly,llComments;
    /**
     * Static handle to the live fragment, set in initializeClasses and cleared in onDestroy only
     * while it still points at this object.
     */
    public static JobHourlyHireFragment instance;


    TextView                txtHour, txtMin, txtSecond,txtColon1,txtColon2,tvJobComments;

    String                  hours, minutes,
                            seconds, milliseconds;

    /**
     * Running totals rewritten on every tick by the Runnable and updateTimer; they hold no state
     * between ticks.
     */
    long                    elapsedTime,
                            secs, mins, hrs;

    /**
     * Handler on the thread that creates the fragment, so the timer Runnable posts back to that
     * thread to touch the TextViews.
     */
    private Handler         mHandler               = new Handler();

    /**
     * Delay in milliseconds between clock refreshes.
     */
    int                     REFRESH_RATE = 100;

    public JobHourlyHireFragment()
    {
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.fragment_job_hourly_hire;
    }

    @Override
    protected String getCurrentFragmentName() {
        return "JobHourlyHireFragment";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutResourceId(),null);

        // Makes the window resize for the keyboard so the description field stays visible while
        // typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        initializeControls(rootView);

        onClickEvents();
        timerManager();

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Done here rather than in onCreateView because it reads views from the host activity and
        // needs the singletons before state is restored.
        initializeClasses();

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the typed description in the saved bundle under the key that onViewStateRestored
        // reads back.
        outState.putString("hourlyHireDescription", jobWorkDescription.getText().toString());
        // Also keeps the bundle in JobHelper, so a new instance created later by a fragment
        // replace can restore the text without any saved state.
        jobHelper.hourlyHireBundle = outState;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Leaves the field untouched only when neither Android's saved state nor a bundle kept in
        // JobHelper exists.
        if(savedInstanceState == null && (jobHelper == null || jobHelper.hourlyHireBundle == null))
            return;

        // Android's own saved state takes precedence over the bundle kept in JobHelper and
        // replaces it.
        if(savedInstanceState != null)
            jobHelper.hourlyHireBundle = savedInstanceState;

        jobWorkDescription.setText(jobHelper.hourlyHireBundle.getString("hourlyHireDescription"));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Stops the self-reposting timer so it no longer writes to TextViews of a destroyed view.
        mHandler.removeCallbacks(startTimer);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Clears the static handle only if no newer instance has already replaced it.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    private void initializeClasses()
    {
        AppConstants.curFragmentName = "JobHourlyHireFragment";
        instance     = this;
        jobHelper    =  JobHelper.getInstance();
        myHelper     =  MyHelper.getInstance(getActivity());
        locationHelper =  LocationHelper.getInstance();
        db           =  DB.getInstance(getActivity());
        myHelper.hideKeyBoard(getActivity());

        // These views belong to the host activity, not this fragment's layout: the footer area is
        // hidden and emptied while this screen shows.
        RelativeLayout bottomSheet = getActivity().findViewById(R.id.job_footer_r);
        bottomSheet.setVisibility(View.GONE);

        LinearLayout footer = getActivity().findViewById(R.id.job_footer);
        footer.removeAllViews();

        populateControls();

    }
    private void initializeControls(View rootView) {

         // Submit and back buttons also come from the activity's layout, so they must be made
         // visible and given this screen's drawable each time.
         btnSubmit = getActivity().findViewById(R.id.btn_comment);
         btnSubmit.setVisibility(View.VISIBLE);
        btnback = getActivity().findViewById(R.id.btn_back);
        btnback.setVisibility(View.VISIBLE);
        btnSubmit.setBackgroundResource(R.drawable.btn_submit);


        tvJobComments           =       rootView.findViewById(R.id.tv_job_comments);
        llHourly                =       rootView.findViewById(R.id.ll_hourly);
        rvParentView            =       (RelativeLayout) rootView.findViewById(R.id.parent_scroll);
        tvJobId                 =       rootView.findViewById(R.id.tv_job_Id);
        viewPrevious            =       rootView.findViewById(R.id.view_previous);
        tvHourlyDescr           =       rootView.findViewById(R.id.hourly_desc_view);
        saveDescription         =       rootView.findViewById(R.id.save_description);
        jobWorkDescription            =         rootView.findViewById(R.id.et_work_description);
        hourlyEntries           =         rootView.findViewById(R.id.rv_hourly_entries);
        
        txtHour                 =       (TextView) rootView.findViewById(R.id.txt_hours);
        txtMin                  =       (TextView) rootView.findViewById(R.id.txt_mins);
        txtSecond               =       (TextView) rootView.findViewById(R.id.txt_secs);
        txtColon1               =       (TextView) rootView.findViewById(R.id.txt_colons1);
        txtColon2               =       (TextView) rootView.findViewById(R.id.txt_colons2);
        llComments              =       rootView.findViewById(R.id.ll_textveiw);

        // The manager is only attached to the RecyclerView in populateControls, and only when
        // there are entries to show.
        hourlyEntryLLManager = new LinearLayoutManager(getActivity());
        hourlyEntryLLManager.setOrientation(LinearLayoutManager.VERTICAL);
    }
    private void populateControls() {

        try
        {
            // With entries, shows the joined description and lists each entry; with no list or an
            // empty one, hides the whole hourly section.
            if(jobHelper!=null && jobHelper.arrHourlyHireEntries!=null && jobHelper.arrHourlyHireEntries.length()>0)
            {
                tvHourlyDescr.setText(jobHelper.hourlyHireWorkDescription);
                HourlyHireEntries hourlyAdapter = new HourlyHireEntries(getActivity(),jobHelper.arrHourlyHireEntries);
                hourlyEntries.setAdapter(hourlyAdapter);
                hourlyEntries.setLayoutManager(hourlyEntryLLManager);
            }
            else {
                llHourly.setVisibility(View.GONE);
            }
        // matches("") is true only for an empty string, so empty notes hide the comments block. A
        // missing Job_Notes key throws JSONException, which skips the remaining steps and is
        // logged below.
        if(!jobHelper.currentJobDetail.getString("Job_Notes").matches(""))tvJobComments.setText(jobHelper.currentJobDetail.getString("Job_Notes"));
            else
            {
                llComments.setVisibility(View.GONE);
            }

            tvJobId.setText("Hourly Hire Detail");
            // A parent view tagged "small" switches the submit button to the smaller drawable.
            if(rvParentView.getTag().toString().matches("small"))
                btnSubmit.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_submit_small));

        } catch (JSONException e) {

            // Failures are printed and sent to Crashlytics; the screen stays partly filled.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    private void timerManager() {
        // Blink the colons and start the timer
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000); //You can manage the time of the blink with this parameter
        anim.setStartOffset(0);
        // Fades the colons from invisible to visible and back without end, so one full blink takes
        // two seconds.
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        txtColon1.startAnimation(anim);
        txtColon2.startAnimation(anim);

        startTimerFunction();
    }

    public void startTimerFunction()
    {
        // Restart the timer immediately
        mHandler.removeCallbacks(startTimer);
        // Removing first ensures a second call restarts the loop instead of running two loops at
        // double rate.
        mHandler.postDelayed(startTimer, 0);
    }

    private Runnable startTimer = new Runnable()
    {
        public void run()
        {
            // Elapsed time comes from the wall clock each tick, so late Handler posts never add
            // drift to the shown time.
            elapsedTime = System.currentTimeMillis() - MyHelper.jobStartTime;
            updateTimer((float) elapsedTime);
            // Re-posts itself, so the loop runs until callbacks are removed in onDestroyView.
            mHandler.postDelayed(this, REFRESH_RATE);
        }
    };

    private void updateTimer(float time)
    {
        // Convert Milli Seconds To Secs Mins And Hours
        secs    =   (long)(time/1000);
        mins    =   (long)((time/1000)/60);
        hrs     =   (long)(((time/1000)/60)/60);

        // Format The Seconds
        secs    =   secs%60;
        // Continuing the example, 3725 % 60 = 5 becomes "05", and minutes 62 % 60 = 2 becomes
        // "02", so the clock reads 01:02:05.
        seconds =   String.valueOf(secs);
        if(secs==0)
            seconds = "00";
        if(secs <10 && secs > 0)
        {
            seconds = "0"+seconds;
        }

        // Format Minutes
        mins    =   mins%60;
        minutes =   String.valueOf(mins);
        if(mins == 0)
            minutes ="00";
        if(mins < 10 && mins > 0)
        {
            minutes = "0" + minutes;
        }

        // Convert And Format Hours
        hours   =   String.valueOf(hrs);
        // Hours are not wrapped, so 12 hours shows as "12" and values of 100 or more show in full.
        if(hrs==0)
            hours = "00";
        if(hrs <10 && hrs > 0)
        {
            hours = "0"+hours;
        }
        // Format MilliSeconds
        milliseconds =  String.valueOf((long)time);
        if(milliseconds.length()==2)
        {
            milliseconds = "0"+milliseconds;
        }
        if(milliseconds.length()<=1)
        {
            milliseconds = "00";
        }



        // Setting The Time With Format To TextView
        txtHour.setText(hours );
        txtMin.setText(minutes );
        txtSecond.setText(seconds );
    }


    private void onClickEvents()
    {
        // Opens the form for adding one hourly entry.
        saveDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToNewEntryForm();
            }
        });


        // Joins the entries into the shared description and then opens the timer screen;
        // navigation happens even when the empty-list toast is shown.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCurrentHourlyDescription();
                fragmentTransactionManager("1");
            }
        });

        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentTransactionManager("0");
            }
        });

    }


    private void navigateToNewEntryForm()
    {
        Bundle args = new Bundle();
        // Concatenating with "" passes the job detail JSON as its text form.
        args.putString("currentJobDetail", "" + jobHelper.currentJobDetail);
        JobHourlyHireEntryFragment jobHourlyHireEntryFragment = new JobHourlyHireEntryFragment();
        DoJob.instance.replaceFragment(jobHourlyHireEntryFragment,"JobHourlyHireEntryFragment",args,false);
    }
    private void fragmentTransactionManager(String navigateTo)
    {

        if (navigateTo.matches("0"))
        {

            // The saved description bundle is dropped as soon as the dialog opens, whether or not
            // the user confirms.
            jobHelper.hourlyHireBundle = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Set Alert Title
            builder.setTitle("Go Back!");
            // Set Dialog Message
            builder.setMessage("Current Job Progress Would Be Lost , Are You sure To Exit ?");
            // Positive button
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        // On confirm, reports status "0" for this customer's job as an hourly
                        // hire, then closes this activity and opens the job list with a slide-out
                        // animation; any failure is only logged.
                        Request.getInstance(getActivity()).updateAddressStatus(jobHelper.currentJobDetail.getString("idJobCustomer"),"0","hourlyHireJob",false);
                        getActivity().finish();
                        Intent intent = new Intent(getActivity(), JobListTest.class);
                        getActivity().overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }

                }
            });
            // Negative Button
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // Hands the dialog to the hosting DoJob activity instance.
            DoJob.instance.doKeepDialog(alertDialog);

        }
        else
        if (navigateTo.matches("1"))
        {

            // Clears the timer screen's saved bundle so JobHourlyTimerFragment starts fresh, and
            // tags it with job type "hourlyHire".
            jobHelper.hourlyJobBundle = null;
            JobHourlyTimerFragment jobHourlyTimerFragment = new JobHourlyTimerFragment();
            Bundle args = new Bundle();
            args.putString("jobType","hourlyHire");

            DoJob.instance.replaceFragment(jobHourlyTimerFragment,"JobHourlyTimerFragment",args,false);


        }

    }
    private void saveCurrentHourlyDescription() {

        try {
            // No entries means nothing to join: the user gets a toast and the stored description
            // is left unchanged.
            if (jobHelper.arrHourlyHireEntries == null || jobHelper.arrHourlyHireEntries.length() == 0) {
                Toast.makeText(getActivity(), "Please Add description to Save", Toast.LENGTH_SHORT).show();

                return;

            }
            // Rebuilt from scratch each time so repeated submits don't duplicate lines.
            jobHelper.hourlyHireWorkDescription = "";

            for (int i = 0; i < jobHelper.arrHourlyHireEntries.length(); i++) {

                JSONObject hourlyEntry = jobHelper.arrHourlyHireEntries.getJSONObject(i);
                // Each entry becomes one line of six fields separated by two spaces, with lines
                // joined by "\n". A missing field throws, which stops the loop with the
                // description half built.
                if (jobHelper.hourlyHireWorkDescription.matches(""))
                    jobHelper.hourlyHireWorkDescription = hourlyEntry.getString("startTime") + "  " + hourlyEntry.getString("endTime") + "  " + hourlyEntry.getString("location") + "  " + hourlyEntry.getString("description") + "  " + hourlyEntry.getString("quantity") + "  " + hourlyEntry.getString("totalTime");
                else
                    jobHelper.hourlyHireWorkDescription = jobHelper.hourlyHireWorkDescription + "\n" + hourlyEntry.getString("startTime") + "  " + hourlyEntry.getString("endTime") + "  " + hourlyEntry.getString("location") + "  " + hourlyEntry.getString("description") + "  " + hourlyEntry.getString("quantity") + "  " + hourlyEntry.getString("totalTime");

            }
            llHourly.setVisibility(View.VISIBLE);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
