/*
 * Opens group 1's road map and checks its four stops, reading each row as job id plus address.
 * Tapping the delivery row for job 102 gives a toast and stays put. Tapping the pickup row for job
 * 103 opens the pickup screen with 103 stored as the current job and its address shown.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvalor.job.DoJob;
import com.zalvalor.job.JobPickUpAddressFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** In a group job the driver opens the road map of its stops and picks the next pickup. */
@RunWith(RobolectricTestRunner.class)
public class JobRoadMapTest extends ServerTest {

    @Test
    public void roadMapListsGroupStopsAndOpensThePickedPickup() throws Exception {
        // Index 1 is the group whose stops include jobs 102 and 103.
        DoJob doJob = AppRun.startGroup(AppRun.loginToJobList(server), 1);

        AppRun.click(doJob.findViewById(R.id.btn_road_view));
        ListView stops = doJob.findViewById(R.id.road_map_listview);
        assertEquals(4, stops.getAdapter().getCount());
        assertEquals("Job ID : 103 12 Quarry Lane, Ryde NSW 2112", stop(stops, 1));
        assertEquals("Job ID : 102 5 Quay Road, Balmain NSW 2041", stop(stops, 2));

        // a delivery can't start before its pickup
        stops.performItemClick(null, 2, 2);
        AppRun.idle();
        assertEquals("The item you are trying to deliver is not loaded !", ShadowToast.getTextOfLatestToast());

        // Row 1 is job 103's pickup. It is allowed, so the pickup screen opens.
        stops.performItemClick(null, 1, 1);
        AppRun.idle();
        assertTrue(doJob.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof JobPickUpAddressFragment);
        // The chosen job is stored as JSON under "jobInfo" in the "jobdata" preferences, and its
        // Job_CustomerId must be 103.
        assertEquals("103", new JSONObject(doJob.getSharedPreferences("jobdata", Context.MODE_PRIVATE).getString("jobInfo", "")).getString("Job_CustomerId"));
        assertEquals("Address : 12 Quarry Lane, Ryde NSW 2112", ((TextView) doJob.findViewById(R.id.supplier_address)).getText().toString());
    }

    /**
     * Builds the row at the position and joins its job-id and address texts with a space, matching
     * the expected strings above.
     */
    private static String stop(ListView stops, int position) {
        View row = stops.getAdapter().getView(position, null, stops);
        return ((TextView) row.findViewById(R.id.txt_job_id)).getText() + " " + ((TextView) row.findViewById(R.id.company_address)).getText();
    }
}
