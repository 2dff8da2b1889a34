/*
 * Checks that a phone with one earlier successful login lets the driver see jobs from the login
 * screen without logging in again. The test adds a job for day 1 on the server, logs in once,
 * waits for the licence check to pass and closes that activity. It then relaunches without logging
 * in, opens the jobs dialog and expects two jobs for today. After switching to tomorrow it expects
 * one row, showing the added job's id and its item. The order matters: the earlier login has to
 * finish before the relaunch.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * On a phone where the driver has logged in before, the login screen offers the driver's
 * jobs for today, tomorrow and the day after without logging in.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsBeforeLoginTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test method, so every test in this class starts with this setting on
        // the shared server.
        server.setSetting("newJobNotification", "1");
    }

    @Test
    public void driverSeesTodaysAndTomorrowsJobsFromTheLoginScreen() throws Exception {
        // The returned id is the text expected in tomorrow's row. Because "day" is 1, this job is
        // not among today's two rows.
        String tomorrowsJob = server.assignJob(new JSONObject().put("day", 1).put("job_Number", "J-201").put("clientID", "30")
                .put("supplierContactId", "20").put("Supplier_LocationId", "201").put("customerContactId", "21")
                .put("Customer_LocationId", "211").put("items", new JSONArray().put(new JSONObject()
                        .put("idJobItem", "1009").put("itemID", "501").put("itemWeight", "8"))));
        // an earlier login on this phone: the licence was accepted
        LoginProcessActivity earlier = AppRun.launchAndLogin(server, "DL1001", "trucker1");
        // The fragment tagged "txn_tag" appearing is taken as the sign that the licence was
        // accepted. Closing the activity before that could cut the login short.
        AppRun.waitUntil("the licence check", () -> earlier.getFragmentManager().findFragmentByTag("txn_tag") != null);
        earlier.finish();

        // This is a fresh launch with no login. The jobs panel must still be visible because of
        // the login above.
        LoginProcessActivity activity = AppRun.launch();
        View showJobs = activity.findViewById(R.id.rl_show_jobs);
        assertEquals(View.VISIBLE, showJobs.getVisibility());
        AppRun.click(showJobs);
        AlertDialog jobsDialog = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView jobs = jobsDialog.findViewById(R.id.rv_job_list);
        // Waits until the adapter is set as well as for the count, since the dialog fills the list
        // only after its data arrives.
        AppRun.waitUntil("today's jobs", () -> jobs.getAdapter() != null && jobs.getAdapter().getItemCount() == 2);

        AppRun.click(jobsDialog.findViewById(R.id.radio_tomorrow));
        AppRun.waitUntil("tomorrow's jobs", () -> jobs.getAdapter().getItemCount() == 1);
        assertEquals("Job Id - " + tomorrowsJob, rowText(jobs, 0, R.id.textViewJobId));
        assertEquals("8 t 20mm Aggregate", rowText(jobs, 0, R.id.item_description));
    }

    /** The text of a view in a row the list shows. */
    private static String rowText(RecyclerView list, int position, int id) {
        // A RecyclerView creates view holders only when it is measured and laid out. Without these
        // two calls, findViewHolderForAdapterPosition returns null and the cast below fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
