/*
 * Shows the closing screen after a job finishes and decides where the driver goes next. When the
 * activity is created it clears the shared footer and hides the back and comment buttons. A job
 * with jobType "5" gets a panel of three buttons that copy the job, start a new job from its
 * contacts, or complete the run; any other job waits three seconds and then navigates by itself.
 * backToHomeScreen uses the return-to-base, job availability, end-of-shift and self-assign
 * settings to choose between ReturnToBaseFragment and the home activity. goToHomeScreen then picks
 * JobAcceptanceActivity or JobListTest from the job_acceptance setting. State is shared through
 * jobHelper, MyHelper.isJobInProgress and the "logindata" preferences.
 */
package com.zalvalor.job;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.job.ReturnToBaseJobModule.ReturnToBaseFragment;
import com.zalvalor.trackn.JobAcceptanceActivity;
import com.zalvalor.trackn.JobListTest;
import com.zalvalor.trackn.R;

public class JobThankyouFragment extends BaseFragment {

    LinearLayout footer;
    ImageButton btnBack;
    ImageButton btnComment;
    LinearLayout llDynamicJob;
    Button btnCopyFromPrev, btnNewJob, btnCompleteRun;

    SharedPreferences loginPreferences;

    @Override
    protected String getCurrentFragmentName() {
        return "JobThankyouFragment";
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_job_thankyou;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResourceId(), container, false);
        initializeViews(view);

        return view;
    }

    private void initializeViews(View view) {

        // The footer and the back and comment buttons come from the host activity's layout, not
        // this fragment's view.
        footer = (LinearLayout) getActivity().findViewById(R.id.job_footer);
        btnBack = (ImageButton) getActivity().findViewById(R.id.btn_back);
        btnComment = (ImageButton) getActivity().findViewById(R.id.btn_comment);

        llDynamicJob = (LinearLayout) view.findViewById(R.id.ll_dynamic_view);
        btnCopyFromPrev = (Button) view.findViewById(R.id.btn_prev_job);
        btnNewJob = (Button) view.findViewById(R.id.btn_new_job);
        btnCompleteRun = (Button) view.findViewById(R.id.btn_complete_run);

        // The dynamic job panel starts hidden. It is shown only once onActivityCreated finds a
        // type 5 job.
        llDynamicJob.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppConstants.curFragmentName = "JobThankyouFragment";
        // Emptying the shared footer and hiding back and comment stop the driver from acting on
        // the job that has just finished.
        footer.removeAllViews();

        btnBack.setVisibility(View.INVISIBLE);
        btnComment.setVisibility(View.INVISIBLE);
        loginPreferences = getActivity().getSharedPreferences("logindata", 0);

        try {

            // A failure to read jobType skips both branches, so the screen neither shows the panel
            // nor starts the timer.
            if (jobHelper.currentJobDetail.getString("jobType").matches("5")) {

                // This flag stays true while the panel is up. Pressing copy or complete run sets
                // it back to false.
                jobHelper.thankYouFragDynamicViewState = true;

                llDynamicJob.setVisibility(View.VISIBLE);

                btnCopyFromPrev.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {

                            String parentJobId = "";

                            // A job_parent of "0" marks a job with no parent, so the job's own id
                            // serves as the parent. Otherwise the stored parent is carried
                            // forward, which keeps every copy in a chain linked to the same root.
                            if (jobHelper.currentJobDetail.getString("job_parent").matches("0")) {

                                parentJobId = jobHelper.currentJobDetail.getString("idJobCustomer");
                            } else {

                                parentJobId = jobHelper.currentJobDetail.getString("job_parent");
                            }

                            // The copy is made from the current job within its dynamic_run, linked
                            // to the parent id worked out above. The last argument is "0" here and
                            // "1" in the complete-run path.
                            request.createCopyJob(jobHelper.currentJobDetail.getString("idJobCustomer"),
                                    jobHelper.currentJobDetail.getString("dynamic_run"),
                                    parentJobId, "JobThankyouFragment", "0");

                            jobHelper.thankYouFragDynamicViewState = false;

                        } catch (Exception e) {

                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                });

                btnNewJob.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            // The supplier and customer contact ids are sent as one comma-joined
                            // string, for example "12,34".
                            Request.getInstance().getContactDetailById(jobHelper.currentJobDetail.getString("supplierContactId")
                                    + ","
                                    + jobHelper.currentJobDetail.getString("customerContactId"), "1", "1",
                                    "JobThankyouFragment", true);

                        } catch (Exception e) {

                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                });

                btnCompleteRun.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        try {

                            // The flag is cleared before the run id is read, so it is already
                            // false even if reading the details fails.
                            jobHelper.thankYouFragDynamicViewState = false;

                            String runId = jobHelper.currentJobDetail.getString("dynamic_run");
                            // A dynamic_run of "2" asks the server for one more copy, keyed on the
                            // root parent for both job and parent ids. Any other value ends the
                            // run locally and navigates home.
                            if (runId.matches("2")) {

                                String parentJobId = "";
                                if (jobHelper.currentJobDetail.getString("job_parent").matches("0")) {

                                    parentJobId = jobHelper.currentJobDetail.getString("idJobCustomer");
                                } else {

                                    parentJobId = jobHelper.currentJobDetail.getString("job_parent");
                                }

                                request.createCopyJob(parentJobId, runId, parentJobId, "JobThankyouFragment", "1");
                            } else {

                                MyHelper.isJobInProgress = false;
                                backToHomeScreen();
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                });
            } else {
                // Any job that is not type 5 waits three seconds on this screen before leaving.
                // onTick has nothing to do, because only the finish time matters.
                new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {

                        try {

                            // The null check stops navigation if the fragment has lost its
                            // fragment manager by the time the timer fires.
                            if (getFragmentManager() != null) {
                                JobHelper jobHelper = JobHelper.getInstance();

                                // Only a pickup in PickupDelivery mode resets job status. Every
                                // other case ends in backToHomeScreen.
                                if (jobHelper.truckMode.matches("PickupDelivery") && jobHelper.fragmentLocation.matches("pickup")) {

                                    Request requestClass = Request.getInstance();
                                    // When consecutive pickups were recorded, each id in that
                                    // array gets status "0". Otherwise only the current job's
                                    // customer id does.
                                    if (jobHelper.arrayConsecutivePickup != null && jobHelper.arrayConsecutivePickup.length() > 0) {
                                        for (int i = 0; i < jobHelper.arrayConsecutivePickup.length(); i++) {
                                            requestClass.storeJobStatus(jobHelper.arrayConsecutivePickup.get(i).toString(), "0");
                                        }
                                    } else {
                                        requestClass.storeJobStatus(jobHelper.currentJobDetail.getString("Job_CustomerId"), "0");
                                    }

                                    MyHelper.isJobInProgress = false;
                                    Intent intent = new Intent(getActivity(), JobListTest.class);
                                    // NEW_TASK with CLEAR_TASK starts the job list in a fresh task
                                    // with nothing behind it, so back cannot return to the
                                    // finished job.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    getActivity().startActivity(intent);
                                } else {
                                    MyHelper.isJobInProgress = false;
                                    backToHomeScreen();
                                }

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(ex);
                        }

                    }
                }.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public void backToHomeScreen() {

        // Only an exact "1" turns on return to base. A missing setting defaults to "0" and goes
        // straight home.
        if (loginPreferences.getString("return_to_base_enabled", "0").matches("1")) {

            checkForAvailableJob();
        } else {

            goToHomeScreen();
        }
    }

    private void checkForAvailableJob() {

        SharedPreferences jobAvailability = getActivity().getSharedPreferences("jobDetailData", 0);
        SharedPreferences.Editor editor = jobAvailability.edit();
        String selfAssignEnable = loginPreferences.getString("selfAssignEnable", "0");
        SharedPreferences serverHistoryPreferences = getActivity().getSharedPreferences("serveraddreshistory", 0);
        try {

            // The driver goes home if any one of these holds: a job is already available, endShift
            // holds something other than "0", or self assign is off. Only when none holds does the
            // app swap in ReturnToBaseFragment.
            if (jobAvailability.getBoolean("isJobAvailable", false) || !serverHistoryPreferences.getString("endShift", "0").matches("0") || selfAssignEnable.matches("0")) {

                goToHomeScreen();
            } else {

                DoJob.instance.replaceFragment(new ReturnToBaseFragment(), "ReturnToBaseFragment");
            }
        } catch (Exception ex) {

            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void goToHomeScreen() {

        // A job_acceptance setting of exactly "driver" opens the acceptance screen, flagged as a
        // first login. Any other value opens the job list.
        if (loginPreferences.getString("job_acceptance", "").matches("driver")) {

            Intent intent = new Intent(getActivity(), JobAcceptanceActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            intent.putExtra("isFirstLogin", "true");
            startActivity(intent);
            // Finishing the current activity together with CLEAR_TOP takes the job screens off the
            // back stack.
            getActivity().finish();
        } else {

            Intent intent = new Intent(getActivity(), JobListTest.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
