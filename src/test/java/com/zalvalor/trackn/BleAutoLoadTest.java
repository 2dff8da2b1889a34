/*
 * Drives one auto-loaded job through the DoJob screen with nothing but simulated GPS fixes and
 * barrel sensor advertisements; the test never taps a button. Setup turns the unloader setting and
 * truck 3's flags on, unassigns the other two jobs and turns pop and pod off for job 101, then
 * logs in and waits for the job to open. Each drive call moves the clock on before posting a fix,
 * and shown reads the current step fragment, so each assertion checks which step the last fix or
 * advertisement led to.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.zalvalor.job.DoJob;
import com.zalvalor.job.JobDeliverAddressFragment;
import com.zalvalor.job.JobDeliverBarelUnloadFragment;
import com.zalvalor.job.JobDeliverItemFragment;
import com.zalvalor.job.JobDeliverStartFragment;
import com.zalvalor.job.JobPickUpAddressFragment;
import com.zalvalor.job.JobPickUpLoadItemFragment;
import com.zalvalor.job.JobThankyouFragment;
import com.zalvalor.services.LocationService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * On a truck with a barrel sensor and auto-load on, the day's only job
 * runs by itself: it starts from the list, loading follows the quarry's fence, the drop follows
 * the customer's fence and the sensor's drum state.
 */
@RunWith(RobolectricTestRunner.class)
public class BleAutoLoadTest extends ServerTest {

    @Test
    public void autoLoadTruckDoesTheDaysJobFromFencesAndBarrelSensor() throws Exception {
        server.setSetting("ble_unloader", "1");
        // The sensor identifier is the one BarrelUnloadTest uses, so its advertise method can play
        // the drum sensor here.
        server.updateTruck("3", new JSONObject().put("truck_ble_unloader", "1").put("truck_ble_autoload", "1")
                .put("ble_identifier", BarrelUnloadTest.SENSOR));
        // Unassigning 102 and 103 leaves 101 as the only job of the day.
        server.unassignJob("102");
        server.unassignJob("103");
        // With pop and pod off, the assertions below go straight from loading to the drop and from
        // unloading to the thank-you step.
        server.updateJob("101", new JSONObject().put("pop_enabled", "0").put("pod_enabled", "0"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        JobListTest jobList = AppRun.loginToJobList(server);

        // the only job starts by itself, with the navigation to the quarry
        AppRun.waitUntil("the job to start", () -> shadowOf(jobList).peekNextStartedActivity() != null);
        DoJob doJob = AppRun.open(DoJob.class, shadowOf(jobList).getNextStartedActivity());
        assertTrue(shown(doJob) instanceof JobPickUpAddressFragment);
        Intent navigation = shadowOf(doJob).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, navigation.getAction());

        // LocationService is built and given a start command by hand, so a running service is
        // there when the simulated fixes arrive.
        Robolectric.buildService(LocationService.class, new Intent(doJob, LocationService.class)).create().startCommand(0, 1);
        drive(doJob, -33.8150, 151.1050);
        assertTrue(shown(doJob) instanceof JobPickUpLoadItemFragment);
        // This fix is only 0.0001 degrees from the first; the next one is further off, and after
        // it the job is at the delivery address.
        drive(doJob, -33.8151, 151.1051);
        drive(doJob, -33.8400, 151.1500);
        assertTrue(shown(doJob) instanceof JobDeliverAddressFragment);
        drive(doJob, -33.8700, 151.1940);
        assertTrue(shown(doJob) instanceof JobDeliverStartFragment);
        // Sensor state 2 opens the barrel unload step and state 1 then moves on to the item step,
        // as the assertions after each call show.
        BarrelUnloadTest.advertise(2);
        assertTrue(shown(doJob) instanceof JobDeliverBarelUnloadFragment);
        BarrelUnloadTest.advertise(1);
        assertTrue(shown(doJob) instanceof JobDeliverItemFragment);
        drive(doJob, -33.8701, 151.1941);
        drive(doJob, -33.8400, 151.1500);
        assertTrue(shown(doJob) instanceof JobThankyouFragment);

        // The job fields are read only after this flush, because the app's queued calls reach the
        // fake server only when sent.
        AppRun.sendQueuedCalls();
        JSONObject job = server.job("101");
        assertEquals("1", job.getString("isJobCompleted"));
        assertEquals("1", job.getString("status_delivery"));
    }

    /** The truck reports a GPS fix there a moment later. */
    private static void drive(DoJob doJob, double latitude, double longitude) {
        // Advancing 1.5 s before each fix spaces the fixes apart in time, as a moving truck's
        // would be.
        AppRun.idleFor(1500);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A 5 m accuracy and current wall-clock and realtime stamps make the fix precise and
        // current.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) doJob.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling afterwards lets the app handle the fix before the caller asserts on the step.
        AppRun.idle();
    }

    /**
     * Returns whatever fragment fills the job screen's container, which is the step now shown.
     */
    private static Fragment shown(DoJob doJob) {
        return doJob.getFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
