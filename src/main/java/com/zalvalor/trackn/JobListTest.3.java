package com.zalvalor.trackn;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.RequestInterface;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobListTest extends BaseActivity implements RequestInterface {

    LinearLayout llNotification;
    Button btnNotification, btnRefresh, btnPickupFrom, btnDeliveryTo;
    TextView txtCountNotify;
    public RadioButton r_today, r_tomorrow, r_dayAfter, r_old_jobs, r_thirdDay;
    JSONArray completedJobDataArray;
    JSONObject groupJobDetailObject;
    SharedPreferences notiPref;
    SharedPreferences.Editor jobDetailEditor;

    boolean isTodayJob = true;
    boolean isOldJobs = false;
    String jobDate = "";
    String todayAsString2 = "";
    String tomorrowAsString2 = "";
    String dayAfterAsString2 = "";
    String dayAfterSecondDay2 = "";
    String oldJobsValue = "0";
    String depotEnabled = "";

    JSONArray jsonJobDetails = null;
    JSONObject groupJobTimeDetailObject = new JSONObject();
    boolean isJobList = false;
    boolean isRunning = false;
    boolean isSmall = false;

    String[] daysArray = new String[]{"Saturday", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday"};

    private String getDayFromDate(Date dt) {
        Calendar c = Calendar.getInstance();
        c.setTime(dt);
        // Calendar gives 1 for Sunday through 7 for Saturday. daysArray starts at Saturday, so 7
        // is folded to 0. Saturday gives 7, then 0, then "Saturday"; Monday gives 2, then
        // "Monday".
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        // The returned dayOfWeek will be 1 for Sunday 2 - monday .. upto 7 - saturday
        if (dayOfWeek < 0) dayOfWeek += 7;
        dayOfWeek = dayOfWeek == 7 ? 0 : dayOfWeek;
        return daysArray[dayOfWeek];

    }

    private void radioCheckedStatus() {
        // An ID of 0 means no choice is stored yet, so today is used.
        if (myHelper.radioGroupCheckedID == R.id.radio_today || myHelper.radioGroupCheckedID == 0) {

            jobDate = todayAsString2;
            r_today.setChecked(true);
            isTodayJob = true;
            oldJobsValue = "0";
            isOldJobs = false;
            if (depotEnabled.matches("1")) {
                if (!isJobList && !isSmall) {
                    btnPickupFrom.setVisibility(View.VISIBLE);
                    btnDeliveryTo.setVisibility(View.VISIBLE);
                }
            }

            if (timer != null) {
                timer.cancel();
            }
            // Only the today branch stops the timer, and it nulls the reference so a cancelled
            // timer is never reused.
            timer = null;
        } else if (myHelper.radioGroupCheckedID == R.id.radio_tomorrow) {

            jobDate = tomorrowAsString2;
            r_tomorrow.setChecked(true);
            isTodayJob = false;
            oldJobsValue = "0";
            isOldJobs = false;
            if (depotEnabled.matches("1")) {

                if (!isJobList) {
                    btnPickupFrom.setVisibility(View.GONE);
                    btnDeliveryTo.setVisibility(View.GONE);
                }
            }
        } else if (myHelper.radioGroupCheckedID == R.id.radio_old_jobs) {

            // Old jobs reuse today's date; the server is told through oldJobsValue "1".
            jobDate = todayAsString2;
            r_old_jobs.setChecked(true);
            isTodayJob = false;
            oldJobsValue = "1";
            isOldJobs = true;
            if (depotEnabled.matches("1")) {
                if (!isJobList && !isSmall) {
                    btnPickupFrom.setVisibility(View.VISIBLE);
                    btnDeliveryTo.setVisibility(View.VISIBLE);
                }
            }
            // The old-jobs, third-day and day-after branches refresh at once; today and tomorrow
            // do not.
            callOnRefresh();
        } else if (myHelper.radioGroupCheckedID == R.id.radio_day_after_2) {

            jobDate = dayAfterSecondDay2;
            r_thirdDay.setChecked(true);
            isTodayJob = false;
            oldJobsValue = "0";
            isOldJobs = false;
            if (depotEnabled.matches("1")) {
                btnPickupFrom.setVisibility(View.GONE);
                btnDeliveryTo.setVisibility(View.GONE);
            }
            callOnRefresh();
        } else {

            jobDate = dayAfterAsString2;
            r_dayAfter.setChecked(true);
            isTodayJob = false;
            oldJobsValue = "0";
            isOldJobs = false;
            if (depotEnabled.matches("1")) {
                btnPickupFrom.setVisibility(View.GONE);
                btnDeliveryTo.setVisibility(View.GONE);
            }
            callOnRefresh();
        }
    }

    private void notifications() {
        btnNotification.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        onClickView(btnNotification);
                        String notificationID = notiPref.getString("notifications", "");
                        // An empty stored value means there are no notifications. Otherwise the
                        // unread count is reset before the list opens.
                        if (!notificationID.matches("")) {
                            myHelper.unReadMsg = 0;
                            Intent i = new Intent(JobListTest.this, Notification.class);
                            startActivity(i);
                        } else {

                            Toast.makeText(getApplicationContext(), "No Notification Available",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    private void refresh() {
        btnRefresh.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        onClickView(btnRefresh);
                        // Both flags are written before the request, so the request sees a
                        // non-first call that shows its dialog.
                        jobDetailEditor.putBoolean("isApiFirstCall", false).apply();
                        jsonJobDetails = new JSONArray();
                        isRunning = true;
                        jobDetailEditor.putBoolean("isDialogShow", true).apply();
                        jobListRequest();
                    }
                }
        );
    }

    public void updateNotifyCounter() {
        // Preferences are reloaded here, so the OK handler in the dialog also sets notiPref.
        notiPref = getSharedPreferences("AllocatorNotifications", MODE_PRIVATE);
        if (myHelper.unReadMsg > 0) {
            llNotification.setVisibility(View.VISIBLE);
            txtCountNotify.setText(myHelper.unReadMsg + "");

        } else {
            llNotification.setVisibility(View.GONE);
        }
    }

    void attemptNotification() {
        // The dialog opens only when "showDialog" is present and true.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("showDialog")
                && getIntent().getExtras().getBoolean("showDialog")) {
            AlertDialog("Message", "ID");
        }
    }

    // Shows a notification dialog; on OK the notification status is reported and the counter refreshed
    public void AlertDialog(String message, String notificationID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog_layout, null);
        builder.setView(dialogView);
        // The dialog cannot be cancelled, so OK is the only way to close it, and every close
        // reports the status.
        builder.setCancelable(false);
        ((TextView) dialogView.findViewById(R.id.txtTile)).setText("Notifications");
        ((TextView) dialogView.findViewById(R.id.txtMessage)).setText(message);
        TextView txtOk = (TextView) dialogView.findViewById(R.id.txtOk);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        txtOk.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        alertDialog.cancel();
                        sendPushNotificationStatus(notificationID, "custom", "");
                        updateNotifyCounter();
                    }
                }
        );
    }

    @Override
    protected boolean checkNetWork() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isAvailable = false;
        // No active network counts as offline.
        if (connMgr.getActiveNetworkInfo() != null) {
            if (connMgr.getActiveNetworkInfo().isAvailable())
                isAvailable = true;
        }
        return isAvailable;

    }

    public void renderingJobs(JSONObject jsonObject) {

        try {
            if (jsonObject.getString("Result").equals("Success")) {

                jsonJobDetails = jsonObject.getJSONArray("Job_Details");
                // Only the job list view gets completed jobs moved to the front.
                if (isJobList) {
                    jsonJobDetails = getSortedJobsDetail(jsonJobDetails);
                }

                if (jsonObject.has("Group_Details")) {
                    // isFailure is cleared only when the response carries Group_Details, and set
                    // when it does not.
                    request.isFailure = false;
                    JSONArray groupJobJSONArray = new JSONArray();
                    // An empty Group_Details comes as "[]", the text of an empty JSONArray. Any
                    // other value is parsed as an object, so a non-empty array here throws
                    // JSONException.
                    if (jsonObject.getString("Group_Details").equals(groupJobJSONArray.toString())) {
                        groupJobDetailObject = new JSONObject();
                    } else {
                        groupJobDetailObject = new JSONObject(jsonObject.getString("Group_Details"));
                    }

                    if (jsonObject.has("Group_job_timeDetails")) {
                        if (!jsonObject.getString("Group_job_timeDetails").equals(groupJobJSONArray.toString())) {
                            groupJobTimeDetailObject = new JSONObject(jsonObject.getString("Group_job_timeDetails"));
                        } else {
                            groupJobTimeDetailObject = new JSONObject();
                        }
                    } else {
                        groupJobTimeDetailObject = new JSONObject();
                    }
                } else {
                    request.isFailure = true;
                }
            } else {
                // A non-Success result clears the job list. A missing "Result" key throws instead,
                // and all fields keep their previous values.
                jsonJobDetails = null;
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    private JSONArray getSortedJobsDetail(JSONArray jsonJobDetails) {
        JobHelper jobHelper = JobHelper.getInstance();
        JSONArray completeSortedJobArray = null;
        try {
            // The in-progress check runs only when the current job's jobGroup is exactly "0";
            // matches() tests the whole string.
            if (jobHelper.currentJobDetail.getString("jobGroup").matches("0")) {
                jsonJobDetails = checkInProgressJob(jsonJobDetails);
            }
            completeSortedJobArray = new JSONArray();
            String idjobArray = "";
            // completed jobs come first, then the remaining jobs not already listed
            for (int i = 0; i < completedJobDataArray.length(); i++) {
                idjobArray = idjobArray + completedJobDataArray.getJSONObject(i).getString("idJobCustomer") + ",";
                completeSortedJobArray.put(completedJobDataArray.getJSONObject(i));
            }
            for (int i = 0; i < jsonJobDetails.length(); i++) {
                // A job whose idJobCustomer is already among the completed jobs is dropped, so
                // each completed job appears once, in its completed position.
                if (!("," + idjobArray).contains("," + jsonJobDetails.getJSONObject(i).getString("idJobCustomer") + ","))
                    completeSortedJobArray.put(jsonJobDetails.getJSONObject(i));
            }

            return completeSortedJobArray;
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        // a failure while sorting returns the partly built list, otherwise the given jobs
        return completeSortedJobArray != null ? completeSortedJobArray : jsonJobDetails;
    }
}
