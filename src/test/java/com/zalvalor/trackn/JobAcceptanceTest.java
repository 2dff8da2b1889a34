/*
 * Checks the driver-side acceptance flow under the "job_acceptance" setting. Two jobs are assigned
 * after login. The driver accepts the first from the acceptance screen and declines the second.
 * The test then checks the status calls in order and the job_Acceptance value stored for each job.
 * Once no jobs remain, the screen sends the driver back to a job list that holds three groups.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * With the "job_acceptance" setting "driver", jobs the allocator assigns wait for the
 * driver, who opens the acceptance screen from the job list menu and accepts or declines each.
 */
@RunWith(RobolectricTestRunner.class)
public class JobAcceptanceTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        // Set before login in each test, so the app knows that assigned jobs must wait for the
        // driver.
        server.setSetting("job_acceptance", "driver");
    }

    @Test
    public void driverAcceptsOneNewJobAndDeclinesTheOther() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        // The jobs are assigned after login, so the app can only learn of them through the
        // acceptance screen.
        server.assignJob(newJob("201"));
        server.assignJob(newJob("202"));

        AppRun.click(jobList.findViewById(R.id.fab_main_menu));
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_job_acceptance));
        JobAcceptanceActivity acceptance = AppRun.openStarted(jobList, JobAcceptanceActivity.class);
        ListView waiting = acceptance.findViewById(R.id.lv_job_data);
        AppRun.waitUntil("the jobs to accept", () -> waiting.getAdapter() != null && waiting.getAdapter().getCount() == 2);

        // Each getView call builds a fresh row. Position 0 is job 201 here, and after it leaves
        // the list it is 202, so accept and decline hit different jobs.
        AppRun.click(waiting.getAdapter().getView(0, null, waiting).findViewById(R.id.btn_do));
        AppRun.waitUntil("the acceptance", () -> waiting.getAdapter().getCount() == 1);
        AppRun.click(waiting.getAdapter().getView(0, null, waiting).findViewById(R.id.btn_decline));
        AppRun.waitUntil("the decline", () -> waiting.getAdapter().getCount() == 0);

        // Accepting is sent as status 50 and declining as 49, in the order the taps happened.
        assertEquals(List.of("201:50", "202:49"), statusCalls());
        assertEquals("1", server.job("201").getString("job_Acceptance"));
        assertEquals("0", server.job("202").getString("job_Acceptance"));

        // with nothing left to answer, the screen goes back to the list, which now has the accepted job
        AppRun.showsOnTop(acceptance);
        // Advances the looper clock by four seconds, so the delayed return to the list can run
        // before the next screen is opened.
        AppRun.idleFor(4000);
        JobListTest back = AppRun.openStarted(acceptance, JobListTest.class);
        AppRun.waitUntil("the list with the accepted job", () -> {
            ExpandableListView jobs = back.findViewById(R.id.lvExp);
            return jobs.getExpandableListAdapter() != null && jobs.getExpandableListAdapter().getGroupCount() == 3;
        });
    }

    /**
     * Gives each status call as "jobId:status" in the order the server received them, for example
     * "201:50".
     */
    private List<String> statusCalls() throws Exception {
        List<String> sent = new ArrayList<>();
        for (JSONObject call : server.calls("/api/job_change_status2.php")) {
            sent.add(call.getString("job_customerid") + ":" + call.getString("status"));
        }
        return sent;
    }

    /**
     * Builds the smallest job record the test assigns. Its one item id is the job id followed by
     * "1", for example "2011" for job 201.
     */
    private static JSONObject newJob(String id) throws Exception {
        return new JSONObject().put("idJobCustomer", id).put("job_Number", "J-" + id).put("clientID", "30")
                .put("supplierContactId", "20").put("Supplier_LocationId", "201")
                .put("customerContactId", "21").put("Customer_LocationId", "211")
                .put("items", new JSONArray().put(new JSONObject().put("idJobItem", id + "1").put("itemID", "501").put("itemWeight", "5")));
    }
}
