/*
 * Before each test, turns on Ably and driver job acceptance on the fake server. The test then logs
 * in to the job list and has the server assign a job. It checks the alert's title, presses OK,
 * accepts the job on the acceptance screen, and checks that the server recorded the acceptance.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * With Ably on and the driver accepting jobs, a newly assigned job raises
 * the job acceptance alert over the job list at once; OK opens the acceptance screen with the job.
 */
@RunWith(RobolectricTestRunner.class)
public class AblyJobAlertTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        // Set before loginToJobList runs, so the app sees both settings when it logs in.
        server.setSetting("ably_enabled", "1");
        server.setSetting("job_acceptance", "driver");
    }

    @Test
    public void pushedJobRaisesTheAcceptanceAlert() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);

        server.assignJob(new JSONObject().put("idJobCustomer", "201").put("job_Number", "J-201").put("clientID", "30")
                .put("supplierContactId", "20").put("Supplier_LocationId", "201")
                .put("customerContactId", "21").put("Customer_LocationId", "211")
                .put("items", new JSONArray().put(new JSONObject().put("idJobItem", "2011").put("itemID", "501").put("itemWeight", "5"))));
        // The alert is read right after idling, with no waitUntil, because it must appear straight
        // away.
        AppRun.idle();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Job Acceptance Alert", shadowOf(alert).getTitle().toString());
        AppRun.click(alert.getButton(AlertDialog.BUTTON_POSITIVE));

        JobAcceptanceActivity acceptance = AppRun.openStarted(jobList, JobAcceptanceActivity.class);
        ListView waiting = acceptance.findViewById(R.id.lv_job_data);
        // The adapter may be set later than the screen opens, so the test waits for it and for
        // exactly one job, 201.
        AppRun.waitUntil("the job to accept", () -> waiting.getAdapter() != null && waiting.getAdapter().getCount() == 1);
        AppRun.click(waiting.getAdapter().getView(0, null, waiting).findViewById(R.id.btn_do));
        // The empty list marks a finished acceptance; then the server must hold job_Acceptance "1"
        // for job 201.
        AppRun.waitUntil("the acceptance", () -> waiting.getAdapter().getCount() == 0);
        assertEquals("1", server.job("201").getString("job_Acceptance"));
    }
}
