package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.services.BackgroundAPIService;
import com.zalvalor.services.LocationService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The location service queues each GPS fix of the truck, whether it is inside its home
 * fence, and an overspeed report when the "overspeed" setting is on; the background service sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationUploadTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        server.setSetting("overspeed", "1");
        server.setSetting("overspeed_max_speed", "100");
        // a fix every second rather than every 30, to keep the test short
        server.updateTruck("3", new JSONObject().put("GPSFrequency", "1")
                .put("truckHomeGeofenceCoordinate", "[-33.8610,151.1980,500]"));
    }

    @Test
    public void fixesAreUploadedWithOverspeedReport() throws Exception {
        AppRun.loginToJobList(server);
        AppRun.runService(LocationService.class);
        AppRun.idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.815);
        fix.setLongitude(151.105);
        fix.setSpeed(30f);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppRun.idle();
        AppRun.waitUntil("the fix to be queued", () -> !DB.getInstance(AppRun.app()).getGPSCoordinate().isEmpty());

        AppRun.runService(BackgroundAPIService.class);
        // the queues' next runs, which the service schedules ten seconds on
        BackgroundAPIService.runnableGPSCoordinate.run();
        BackgroundAPIService.runnable.run();

        List<JSONObject> fixes = server.calls("/api/truckLocation_update2.php");
        assertFalse(fixes.isEmpty());
        assertEquals("3", fixes.get(0).getString("truckid"));
        assertEquals("-33.815", fixes.get(0).getString("latitude"));
        assertEquals("151.105", fixes.get(0).getString("longitude"));
        assertEquals("108.0", fixes.get(0).getString("speed"));
        // the truck is at the quarry, away from its home yard
        assertEquals("0", fixes.get(0).getString("isAtHomeLocation"));
        assertEquals("0", server.calls("/api/reportHomeLocation.php").get(0).getString("isAtHomeLocation"));
        List<JSONObject> overspeed = server.calls("/api/saveVehicleOverspeedReport.php");
        assertFalse(overspeed.isEmpty());
        assertEquals("108.0", overspeed.get(0).getString("speed"));
        assertEquals("100", overspeed.get(0).getString("maxSpeed"));
    }
}
