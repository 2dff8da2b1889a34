/*
 * Sets up truck 3 with one assigned base and self-assignment on, and removes jobs 102 and 103 so
 * that 101 is the day's last job. Pickup and delivery proofs are turned off, so loading and
 * delivering everything ends at the thank-you screen. After the timed move to the base screen, the
 * test starts LocationService and feeds it one GPS fix, then expects the in-fence card to show. It
 * then sends the queued calls, checks the saved base choice and the outer-then-inner fence
 * reports, and checks that OK returns to the job list.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.zalvalor.job.DoJob;
import com.zalvalor.job.JobThankyouFragment;
import com.zalvalor.job.ReturnToBaseJobModule.ReturnToBaseAddressFragment;
import com.zalvalor.services.LocationService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** After the day's last job the driver is sent back to the truck's base and arrives in its fence. */
@RunWith(RobolectricTestRunner.class)
public class ReturnToBaseTest extends ServerTest {

    @Test
    public void afterLastJobDriverReturnsToBaseAndReachesItsFence() throws Exception {
        server.setSetting("return_to_base_enabled", "1");
        // assignedBases is a JSON array stored as a string, holding only base 301.
        server.updateTruck("3", new JSONObject().put("assignedBases", new JSONArray().put("301").toString()).put("selfBaseAssign", "1"));
        server.unassignJob("102");
        server.unassignJob("103");
        server.updateJob("101", new JSONObject().put("pop_enabled", "0").put("pod_enabled", "0"));
        // Index 0 is the first job in the list, which is 101 once the other two jobs are
        // unassigned.
        DoJob doJob = AppRun.startJob(AppRun.loginToJobList(server), 0);
        AppRun.loadAndDeliverAll(doJob);
        assertTrue(shown(doJob) instanceof JobThankyouFragment);

        // the thank-you screen moves on after three seconds; the truck's one base is taken at once
        AppRun.idleFor(3100);
        assertTrue(shown(doJob) instanceof ReturnToBaseAddressFragment);
        assertEquals("Name - Alexandria Depot", ((TextView) doJob.findViewById(R.id.tv_name)).getText().toString());
        // No location fix has arrived yet, so the in-fence card is still hidden.
        assertEquals(View.GONE, doJob.findViewById(R.id.cv_in_fence).getVisibility());

        // The service is created and started by hand so it is listening to the location manager on
        // which the fix is simulated.
        Robolectric.buildService(LocationService.class, new Intent(doJob, LocationService.class)).create().startCommand(0, 1);
        Location atBase = new Location(LocationManager.GPS_PROVIDER);
        atBase.setLatitude(-33.8611);
        atBase.setLongitude(151.1981);
        // The fix is given a tight accuracy and the current time.
        atBase.setAccuracy(5);
        atBase.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) doJob.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(atBase);
        AppRun.idle();
        assertEquals(View.VISIBLE, doJob.findViewById(R.id.cv_in_fence).getVisibility());

        // The base choice and the fence reports go out through the queue, so they are sent before
        // the server's calls are read.
        AppRun.sendQueuedCalls();
        List<JSONObject> chosen = server.calls("/api/saveSelectedTruckBase.php");
        // Only the most recent base save is checked.
        assertEquals("301", chosen.get(chosen.size() - 1).getString("locationId"));
        assertEquals("3", chosen.get(chosen.size() - 1).getString("truckId"));
        List<String> fences = new ArrayList<>();
        // Keeps the fence types of the base entries for location 301 only, in the order the server
        // received them.
        for (JSONObject entry : server.calls("/api/report_fence2_entrance.php")) {
            if (entry.getString("type").equals("base") && entry.getString("address_LocationId").equals("301")) {
                fences.add(entry.getString("fence_type"));
            }
        }
        // The single fix at the base produces an outer entry and then an inner one, in that order.
        assertEquals(Arrays.asList("Outer", "Inner"), fences);

        AppRun.click(doJob.findViewById(R.id.btnOk));
        assertEquals(JobListTest.class.getName(), shadowOf(doJob).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the fragment currently held in the job screen's container.
     */
    private static Fragment shown(DoJob doJob) {
        return doJob.getFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
