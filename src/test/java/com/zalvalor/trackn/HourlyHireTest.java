/*
 * Drives one hourly-hire job from start to submission and checks what reaches the server. Job 101
 * is first given jobType "4" on the server. The test then starts the first job and goes through
 * four screens: the hire list, the entry form (two time picks plus location, description and
 * quantity), the timer screen and proof of delivery. Queued calls are then flushed, and the test
 * checks the status call and the single time-detail upload, including the entry's computed total.
 * The helpers pickTime and shown read the newest dialog and whatever fragment sits in the
 * container.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TimePicker;

import com.zalvalor.job.DoJob;
import com.zalvalor.job.JobHourlyHireEntryFragment;
import com.zalvalor.job.JobHourlyHireFragment;
import com.zalvalor.job.JobHourlyTimerFragment;
import com.zalvalor.job.JobProofOfDeliveryFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** On an hourly-hire job the driver starts the clock, logs a work entry and submits the hours. */
@RunWith(RobolectricTestRunner.class)
public class HourlyHireTest extends ServerTest {

    @Test
    public void driverLogsHourlyHireEntryAndSubmitsHours() throws Exception {
        // The job type is changed on the server before login, and every screen check below relies
        // on the app seeing this type.
        server.updateJob("101", new JSONObject().put("jobType", "4"));
        // Index 0 opens the first job in the list, and the idJobCustomer assertion below expects
        // that job to be 101.
        DoJob doJob = AppRun.startJob(AppRun.loginToJobList(server), 0);

        AppRun.click(doJob.findViewById(R.id.btn_job_start_loaditems));
        assertTrue(shown(doJob) instanceof JobHourlyHireFragment);

        AppRun.click(doJob.findViewById(R.id.save_description));
        assertTrue(shown(doJob) instanceof JobHourlyHireEntryFragment);
        AppRun.click(doJob.findViewById(R.id.calender_control_start_he));
        // pickTime works on the newest alert dialog, so each call must come right after the click
        // that opens its picker: start time first, then end time.
        pickTime(8, 0);
        AppRun.click(doJob.findViewById(R.id.calender_control_end_he));
        pickTime(10, 30);
        ((EditText) doJob.findViewById(R.id.etv_location_tag)).setText("Pier 2");
        ((EditText) doJob.findViewById(R.id.etv_description)).setText("Crane lift");
        ((EditText) doJob.findViewById(R.id.etv_quantity)).setText("3");
        AppRun.click(doJob.findViewById(R.id.btn_save_entry));
        // The save confirmation is an androidx AlertDialog, unlike the platform one pickTime
        // reads. Pressing its positive button is what returns to the hire list.
        AppRun.click(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(shown(doJob) instanceof JobHourlyHireFragment);

        AppRun.click(doJob.findViewById(R.id.btn_comment));
        assertTrue(shown(doJob) instanceof JobHourlyTimerFragment);
        ((EditText) doJob.findViewById(R.id.etv_comments)).setText("All done, site clean");
        // The same button does two things: pressed on the hire list it opens the timer screen, and
        // pressed again after the comment is typed it submits the hours.
        AppRun.click(doJob.findViewById(R.id.btn_comment));
        assertTrue(shown(doJob) instanceof JobProofOfDeliveryFragment);

        // The server only records calls that were actually sent, so the queue is flushed before
        // any server.calls read.
        AppRun.sendQueuedCalls();
        assertEquals("21", server.calls("/api/job_change_status2.php").get(0).getString("status"));
        List<JSONObject> hours = server.calls("/api/saveJobTimeDetail.php");
        assertEquals(1, hours.size());
        JSONObject sent = hours.get(0);
        assertEquals("101", sent.getString("idJobCustomer"));
        assertEquals("0", sent.getString("jobReturnCharge"));
        assertEquals("All done, site clean", sent.getString("jobHourlyDescription"));
        // Start rounds down and end up to a quarter hour: on a quarter they are the same minute.
        assertTrue(sent.getString("jobStartTime").compareTo(sent.getString("jobEndTime")) <= 0);
        // The entries travel as a JSON string inside the field, so they are parsed a second time.
        // Index 0 is the one entry saved above.
        JSONObject entry = new JSONArray(sent.getString("hourlyHireEntiresArray")).getJSONObject(0);
        // Only the time part is checked, because the date part is today's date taken from the
        // picker.
        assertTrue(entry.getString("startTime").endsWith(" 08:00:00"));
        assertTrue(entry.getString("endTime").endsWith(" 10:30:00"));
        // The total is end minus start, as picked above: 10:30 minus 08:00 gives 02:30:00.
        assertEquals("02:30:00", entry.getString("totalTime"));
        assertEquals("Pier 2", entry.getString("location"));
        assertEquals("Crane lift", entry.getString("description"));
        assertEquals("3", entry.getString("quantity"));
    }

    /** Sets the time on today's date in the open date-and-time picker and presses OK. */
    private static void pickTime(int hour, int minute) {
        // The picker is a platform AlertDialog, so it is found through ShadowAlertDialog rather
        // than ShadowDialog.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The TimePicker is found by its type inside the dialog's view tree, not by an id.
        TimePicker time = AppRun.find(picker.getWindow().getDecorView(), TimePicker.class);
        time.setHour(hour);
        time.setMinute(minute);
        AppRun.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static Fragment shown(DoJob doJob) {
        // Uses the platform FragmentManager, to match the android.app.Fragment screens DoJob
        // shows.
        return doJob.getFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
