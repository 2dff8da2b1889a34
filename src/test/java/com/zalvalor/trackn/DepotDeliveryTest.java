/*
 * Drives one depot drop through the screens and then checks what reached the server. Before login
 * the truck is switched to pickup-and-delivery mode and job 101 is given a pickup status. The
 * depot button then opens DepotJobActivity, the single depot is confirmed, and job 101 is ticked
 * and submitted. Last come the return to the job list, the recorded courier and status requests,
 * and the job's stored fields. Server requests are inspected only after AppRun.sendQueuedCalls has
 * sent them.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvalor.job.DepotJobActivity;
import com.zalvalor.job.DepotJobFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A pickup-and-delivery truck drops its loaded jobs at the depot in one go; jobs bound
 * elsewhere become courier jobs from the depot.
 */
@RunWith(RobolectricTestRunner.class)
public class DepotDeliveryTest extends ServerTest {

    @Test
    public void loadedJobsAreDeliveredToTheDepotAndHandedToCourier() throws Exception {
        // Both server changes are made before openJobList, so the job list is built from them.
        server.updateTruck("3", new JSONObject().put("truckMode", "PickupDelivery"));
        server.updateJob("101", new JSONObject().put("status_pickup", "1"));
        JobListTest jobList = AppRun.openJobList(server);
        ListView loaded = jobList.findViewById(R.id.lv_delivery_job);
        // The adapter may still be null just after opening, so the wait checks it before counting
        // rows.
        AppRun.waitUntil("the loaded jobs", () -> loaded.getAdapter() != null && loaded.getAdapter().getCount() > 0);

        AppRun.click(jobList.findViewById(R.id.btn_delivery_to));
        // The depot screen is not started on its own; the intent the job list fired is taken and
        // opened by hand.
        DepotJobActivity depot = AppRun.open(DepotJobActivity.class, shadowOf(jobList).getNextStartedActivity());
        // one depot: its confirmation comes at once
        assertEquals("Alexandria Depot", ((TextView) depot.findViewById(R.id.txt_depot_name)).getText().toString());
        AppRun.click(depot.findViewById(R.id.checkBox1));
        AppRun.click(depot.findViewById(R.id.btnok));
        assertTrue(depot.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof DepotJobFragment);

        ListView jobs = depot.findViewById(R.id.lv_depot_job);
        assertEquals(1, jobs.getAdapter().getCount());
        // getView with a null convertView makes a new row straight from the adapter, so its
        // checkbox is clicked on that detached row rather than on one on screen.
        View row = jobs.getAdapter().getView(0, null, jobs);
        assertEquals("Job ID : 101", ((TextView) row.findViewById(R.id.txt_job_id)).getText().toString());
        AppRun.click(row.findViewById(R.id.checkBox1));
        AppRun.click(depot.findViewById(R.id.btn_submit));

        assertEquals(JobListTest.class.getName(), shadowOf(depot).getNextStartedActivity().getComponent().getClassName());
        // Without flushing the queued calls first, the server.calls lookups below could come back
        // empty.
        AppRun.sendQueuedCalls();
        JSONObject courier = server.calls("/api/convertToCourier.php").get(0);
        assertEquals("301", courier.getString("idDepotAddress"));
        // jobs arrives as a string holding a JSON array, so it is parsed again before the first id
        // is read.
        assertEquals("101", new JSONArray(courier.getString("jobs")).getString(0));
        List<String> statuses = new ArrayList<>();
        for (JSONObject call : server.calls("/api/job_change_status2.php")) {
            // Each status call becomes "job:status", so job 101 with status 9 gives "101:9". One
            // containsAll then checks the four pairs in any order and ignores any extra calls, and
            // the list is printed if it fails.
            statuses.add(call.getString("job_customerid") + ":" + call.getString("status"));
        }
        assertTrue(statuses.toString(), statuses.containsAll(Arrays.asList("101:9", "101:10", "101:11", "101:1")));
        JSONObject job = server.job("101");
        assertEquals("1", job.getString("status_delivery"));
        assertEquals("1", job.getString("isJobCompleted"));
    }
}
