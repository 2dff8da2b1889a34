/*
 * Shows a full-screen dialog listing the driver's jobs for today, tomorrow or the day after,
 * fetched through Request with the truck and driver ids stored in prefServerHistory. Each radio
 * button pick sends a new request. generateResponse takes the server's reply, sortJobListResopnse
 * merges grouped jobs and redraws the list, and populateJobsData shows either the list or an
 * animated empty panel. The unsorted job array is also saved to preferences so that getJobDetail
 * can look up one job by its customer job id.
 */
package com.zalvalor.trackn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.JobListLoginAdapter;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.MyHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobListLogin {
    private static final String DAYAFTERTOMORROW = "Day After Tomorrow \n";
    private static final String TODAY = "Today \n";
    private static final String TOMORROW = "Tomorrow \n";
    private String todayAsString2, tomorrowAsString2, dayAfterAsString2;
    private Context context;
    private Activity activity;
    private SharedPreferences loginPreference, prefServerHistory;
    private SharedPreferences.Editor editorLogin;
    private RecyclerView rvJobList;
    private JobListLoginAdapter jobListLoginAdapter;
    private JSONArray joblistArray;
    private LinearLayoutManager llJL;
    private LinearLayout llNoJobAvailable;

    /**
     * The context must be an Activity, because it is cast to one here to reach the layout
     * inflater.
     */
    JobListLogin(Context context, SharedPreferences loginPreference, SharedPreferences prefServerHistory, SharedPreferences.Editor editorLogin) {
        this.loginPreference = loginPreference;
        this.context = context;
        activity = (Activity) this.context;
        this.prefServerHistory = prefServerHistory;
        this.editorLogin = editorLogin;
    }

    /**
     * Calendar.add carries across the end of a month or year, so the tomorrow and day-after labels
     * roll over correctly. All three are formatted as dd-MM-yyyy in the US locale.
     */
    private void manageTimeFormat() {
        Calendar mCalendar = Calendar.getInstance();
        Date today = mCalendar.getTime();
        mCalendar.add(Calendar.DAY_OF_YEAR, 1);
        Date tomorrow = mCalendar.getTime();
        mCalendar.add(Calendar.DAY_OF_YEAR, 1);
        Date dayAfterTomorrow = mCalendar.getTime();

        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        todayAsString2 = dateFormat.format(today);
        tomorrowAsString2 = dateFormat.format(tomorrow);
        dayAfterAsString2 = dateFormat.format(dayAfterTomorrow);
    }

    public void showAvailableDriverJobs() {
        manageTimeFormat();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        @SuppressLint("InflateParams") View joBListDialog = activity.getLayoutInflater().inflate(R.layout.dialog_job_list_login, null);
        final ImageView iv_cross;
        final RadioGroup radioGroup;
        final RadioButton radio_today, radio_tomrrow, radio_day_after;
        iv_cross = joBListDialog.findViewById(R.id.iv_cross);
        rvJobList = joBListDialog.findViewById(R.id.rv_job_list);
        llNoJobAvailable = joBListDialog.findViewById(R.id.no_job_available);
        radioGroup = joBListDialog.findViewById(R.id.radio_group_date);
        radio_today = joBListDialog.findViewById(R.id.radio_today);
        radio_tomrrow = joBListDialog.findViewById(R.id.radio_tomorrow);
        radio_day_after = joBListDialog.findViewById(R.id.radio_day_after);


        radio_today.setText(TODAY + todayAsString2);
        radio_tomrrow.setText(TOMORROW + tomorrowAsString2);
        radio_day_after.setText(DAYAFTERTOMORROW + dayAfterAsString2);


        // The first request uses MyHelper.getDate() for today; the tomorrow and day-after picks
        // send the strings built in manageTimeFormat.
        jobListRequest(MyHelper.getDate(), true);


        llJL = new LinearLayoutManager(joBListDialog.getContext());
        llJL.setOrientation(RecyclerView.VERTICAL);
        // On the first open joblistArray may still be null, so the empty panel shows until a
        // response has been sorted and populateJobsData runs again.
        populateJobsData();

        alertDialogBuilder.setView(joBListDialog);
        alertDialogBuilder.setCancelable(false);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // setCancelable(false) means back presses do not close the dialog; only the cross icon
        // dismisses it.
        if (!alertDialog.isShowing())
            alertDialog.show();
        iv_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();

            }
        });

        // This runs after show(), so the resize applies to the window that is already displayed.
        doKeepDialog(alertDialog);


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each pick replaces the current list once the server answers. A pick that does
                // not match the three radio ids sends nothing.
                switch (i) {
                    case R.id.radio_today:
                        jobListRequest(MyHelper.getDate(), true);
                        break;
                    case R.id.radio_tomorrow:
                        jobListRequest(tomorrowAsString2, true);

                        break;
                    case R.id.radio_day_after:
                        jobListRequest(dayAfterAsString2, true);

                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void doKeepDialog(Dialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps the window's other settings; only the width
        // and height become MATCH_PARENT.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
    }

    public void jobListRequest(String jobDate, boolean isShowProgress) {
        try {

            // LoginProcessActivity.instance must already exist. Without a network, only a toast is
            // shown.
            if (LoginProcessActivity.instance.checkNetWork()) {
                String driverSessionDetail = prefServerHistory.getString("driverSessionDetail", "");
                // Nothing is requested, and no message is shown, when the stored session detail is
                // empty or when its truckId or driverId is empty.
                if (!driverSessionDetail.matches("")) {

                    JSONObject jsonObject = new JSONObject(driverSessionDetail);
                    Request request = new Request(context);
                    if (!jsonObject.getString("truckId").matches("") && !jsonObject.getString("driverId").matches("")) {
                        String serverAddressText = prefServerHistory.getString("serverAddressText", "");
                        // The job date passes through as given. The truck and driver ids come from
                        // the stored session, and the server address comes from prefServerHistory.
                        request.getJobListData(jsonObject.getString("truckId"), "LoginScreenFragment",
                                isShowProgress, jobDate, "", "0", jsonObject.getString("driverId"), serverAddressText);
                    }
                }
            } else {
                Toast.makeText(context, AppConstants.ERROR_NETWORK, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void populateJobsData() {

        // Both a null array and an empty one count as no jobs. The empty case hides the list and
        // plays the StandUp animation on the no-job panel.
        if (joblistArray != null && joblistArray.length() > 0) {
            jobListLoginAdapter = new JobListLoginAdapter(activity, joblistArray);
            rvJobList.setAdapter(jobListLoginAdapter);
            rvJobList.setLayoutManager(llJL);
            rvJobList.setVisibility(View.VISIBLE);
            llNoJobAvailable.setVisibility(View.GONE);
        } else {
            // The null check keeps this from touching views before showAvailableDriverJobs has
            // inflated the dialog.
            if (llNoJobAvailable != null) {
                rvJobList.setVisibility(View.GONE);
                YoYo.with(Techniques.StandUp).playOn(llNoJobAvailable);
                llNoJobAvailable.setVisibility(View.VISIBLE);
            }
        }
    }

    public void generateResponse(String jobServerResponse) {

        try {
            JSONObject jsonObject = new JSONObject(jobServerResponse);
            JSONObject groupDetails;
            JSONArray jsonArray = new JSONArray();
            // An empty JSONArray prints as "[]", so when the server sends Group_Details as an
            // empty array, an empty object stands in for it. Any other value must parse as a JSON
            // object.
            if (jsonObject.getString("Group_Details").equals(jsonArray.toString())) {
                groupDetails = new JSONObject();
            } else {
                groupDetails = new JSONObject(jsonObject.getString("Group_Details"));

            }
            if (jsonObject.getString("Result").matches("Success")) {

                // A success result with an empty Job_Details array leaves the list as it was,
                // because nothing is sorted or redrawn.
                if (jsonObject.getJSONArray("Job_Details").length() > 0) {
                    sortJobListResopnse(jsonObject.getJSONArray("Job_Details"), groupDetails);
                }
            } else {
                if (jsonObject.getString("msg").matches("No Job Available")) {
                    // The list is cleared only once the dialog views and an adapter exist. If no
                    // jobs were ever shown, the "No Job Available" message changes nothing.
                    if (rvJobList != null && jobListLoginAdapter != null && llJL != null) {
                        joblistArray = new JSONArray();
                        populateJobsData();

                    }
                } else {
                    // Any other failure shows the server's Error text, and the current list stays
                    // on screen.
                    Toast.makeText(context, jsonObject.getString("Error"), Toast.LENGTH_SHORT).show();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Jobs with jobGroup "0" are added one by one. For grouped jobs, each pass looks for the job's
     * group among the keys left in groupDetails. On a match, that group's whole array is added
     * under its key and the key is removed, so later jobs of the same group add nothing. For
     * example, jobs "5","5" with groups {"5":[a,b]} give a single {"5":[a,b]}.
     */
    private void sortJobListResopnse(JSONArray jsonArray, JSONObject groupDetails) {
        try {
            joblistArray = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).getString("jobGroup").matches("0")) {
                    joblistArray.put(jsonArray.getJSONObject(i));
                } else {
                    // The loop bound is re-read each pass while keys are removed. For example,
                    // with groups {"5":[a,b],"7":[c]}, a job in group "5" matches on the first
                    // pass, removes "5", and the bound drops to 1, ending the loop.
                    for (int j = 0; j < groupDetails.length(); j++) {
                        String str = "";
                        // After this scan, str holds the matching key, or the last key seen when
                        // none matched, so the match is tested again before anything is added.
                        for (Iterator elementKeys = groupDetails.keys(); elementKeys.hasNext(); ) {
                            str = (String) elementKeys.next();
                            if (str.matches(jsonArray.getJSONObject(i).getString("jobGroup"))) break;
                        }
                        if (str.matches(jsonArray.getJSONObject(i).getString("jobGroup"))) {
                            JSONObject groupedJobs = new JSONObject();
                            groupedJobs.put(str, groupDetails.getJSONArray(str));
                            joblistArray.put(groupedJobs);
                            groupDetails.remove(str);
                        }
                    }
                }
            }
            // The raw, ungrouped array is stored under jobDetailsArray, the key getJobDetail reads
            // from loginPreference, so single jobs stay findable even inside a group.
            editorLogin.putString("jobDetailsArray", jsonArray + "").apply();
            // Saving happens even when the dialog was never opened; the list is redrawn only when
            // its views exist.
            if (rvJobList != null && llJL != null) {
                populateJobsData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getJobDetail(String idJobCustomer) {
        // An empty JSONObject comes back when editorLogin is null, when no job matches, or when
        // the stored array cannot be parsed.
        if (editorLogin != null) {
            try {
                JSONArray jobDetails = new JSONArray(loginPreference.getString("jobDetailsArray", "[]"));
                for (int i = 0; i < jobDetails.length(); i++) {
                    // The first job whose whole idJobCustomer matches the given id is returned.
                    // Because matches reads the argument as a regular expression, ids with regex
                    // characters may not match themselves.
                    if (jobDetails.getJSONObject(i).getString("idJobCustomer").matches(idJobCustomer)) {
                        return jobDetails.getJSONObject(i);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }
}
