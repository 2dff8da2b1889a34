/*
 * Assigns job 10 in group 9 and marks jobs 102, 103 and 10 as picked up and preloaded, then checks
 * that the job list's unload counter shows 3. The test ticks job 102 in the unload dialog and
 * confirms, and the counter drops to 2 at once. The server change arrives only after
 * BackgroundAPIService is started and its static runnable is run by hand. Last, it looks for a
 * status-0 call for 102 and checks that 102 is no longer picked up while 103 still is.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvalor.services.BackgroundAPIService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Group jobs picked up ahead of time (preloaded) show in the list's unload counter; the
 * driver unloads one of them, which sets it back to not picked up on the server and leaves the
 * others loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class UnloadGroupJobsTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        // job 10's id is part of job 102's
        server.assignJob(new JSONObject().put("idJobCustomer", "10").put("job_Number", "J-10").put("jobGroup", "9")
                .put("clientID", "30").put("supplierContactId", "20").put("Supplier_LocationId", "201")
                .put("customerContactId", "21").put("Customer_LocationId", "211").put("items", new JSONArray()
                        .put(new JSONObject().put("idJobItem", "1010").put("itemID", "501").put("itemWeight", "5"))));
        // All three jobs get both flags, which makes the counter expected below read 3.
        for (String id : new String[]{"102", "103", "10"}) {
            server.updateJob(id, new JSONObject().put("status_pickup", "1").put("pre_loaded", "1"));
        }
    }

    @Test
    public void driverUnloadsOnePreloadedGroupJob() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        View counter = jobList.findViewById(R.id.rl_counter);
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals("3", ((TextView) jobList.findViewById(R.id.tv_counter_unload)).getText().toString());

        AppRun.click(counter);
        AlertDialog unload = ShadowAlertDialog.getLatestAlertDialog();
        ListView loaded = unload.findViewById(R.id.lv_unload_job);
        // Rows are built from the adapter, not taken from the list's children, so every position
        // is reached whether or not it is laid out.
        for (int i = 0; i < loaded.getAdapter().getCount(); i++) {
            View row = loaded.getAdapter().getView(i, null, loaded);
            // A substring match on "102" picks job 102's row. Job 10's text does not contain
            // "102", although a search for "10" would also match 102.
            if (((TextView) row.findViewById(R.id.txt_job_id)).getText().toString().contains("102")) {
                AppRun.click(row.findViewById(R.id.checkBox1));
            }
        }
        AppRun.click(unload.getButton(AlertDialog.BUTTON_POSITIVE));

        // The counter reads 2 before the service has run, so the change shows locally first.
        assertEquals("2", ((TextView) jobList.findViewById(R.id.tv_counter_unload)).getText().toString());
        // Starting the service does not send the change by itself. The test then runs
        // BackgroundAPIService.runnable directly instead of waiting.
        AppRun.runService(BackgroundAPIService.class);
        // the queue's next run, which the service schedules ten seconds on
        BackgroundAPIService.runnable.run();

        boolean statusSent = false;
        for (JSONObject call : server.calls("/api/job_change_status2.php")) {
            // The |= keeps the flag true once any call matches, and other calls to the endpoint
            // are ignored.
            statusSent |= call.getString("job_customerid").equals("102") && call.getString("status").equals("0");
        }
        assertTrue(statusSent);
        // Job 102 is back to not picked up, while 103, which was not ticked, is still picked up.
        assertEquals("0", server.job("102").getString("status_pickup"));
        assertEquals("1", server.job("103").getString("status_pickup"));
    }
}
