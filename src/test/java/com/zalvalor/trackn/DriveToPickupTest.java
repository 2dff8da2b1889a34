/*
 * Starts job J-101 and checks the navigation chooser the GPS button opens. It then feeds one
 * location fix near the pickup and waits for the loading step and both fence reports. The app asks
 * for the location service, but Robolectric only records that start. So the service is built by
 * hand from the recorded intent, and the fix goes through the shadow LocationManager.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcelable;

import com.zalvalor.job.DoJob;
import com.zalvalor.services.LocationService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * On the way to the pickup the driver opens a navigation app at the supplier; when the
 * truck enters the pickup's fences the app reports the entrance and moves on to loading.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveToPickupTest extends ServerTest {

    @Test
    public void driverNavigatesToPickupAndArrivalInItsFenceIsReported() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        AppRun.runBackgroundService();
        DoJob doJob = JobRun.startJob(jobList, "J-101");
        assertEquals("JobPickUpAddressFragment", JobRun.step(doJob));

        AppRun.click(doJob.findViewById(R.id.btn_gps));
        Intent chooser = shadowOf(doJob).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent maps = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The navigation URI carries the pickup's coordinates to four decimals.
        assertEquals("google.navigation:q=-33.8150,151.1050", maps.getData().toString());
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // The chooser's extra intents list a second navigation app first, addressed by its package
        // name.
        assertEquals("com.waze", ((Intent) others[0]).getPackage());

        // peekNextStartedService leaves the intent in place, so getNextStartedService below still
        // receives it.
        AppRun.waitUntil("the location service to start", () -> shadowOf(AppRun.app()).peekNextStartedService() != null);
        Robolectric.buildService(LocationService.class, shadowOf(AppRun.app()).getNextStartedService()).create().startCommand(0, 1);
        AppRun.idle();
        // The fix is 0.0001 degrees south and east of the coordinates in the navigation URI, and
        // is expected to fall inside both the outer and the inner fence.
        Location atQuarry = new Location(LocationManager.GPS_PROVIDER);
        atQuarry.setLatitude(-33.8151);
        atQuarry.setLongitude(151.1051);
        atQuarry.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(atQuarry);
        AppRun.idle();

        JobRun.waitForStep(doJob, "JobPickUpStartFragment");
        assertEquals("You are at pickup location", JobRun.text(doJob, R.id.pickup_location_indicator));
        // The two fence reports may come in either order, so each is waited for by its fence_type
        // rather than by its position in the list.
        JSONObject outer = JobRun.waitForCall(server, "/api/report_fence2_entrance.php", call -> call.optString("fence_type").equals("Outer"));
        assertEquals("201", outer.getString("address_LocationId"));
        JSONObject inner = JobRun.waitForCall(server, "/api/report_fence2_entrance.php", call -> call.optString("fence_type").equals("Inner"));
        assertEquals("101", inner.getString("idJobCustomer"));
        assertEquals("pickup", inner.getString("entrance_type"));
        JobRun.waitForStatus(server, "101", "6");
    }
}
