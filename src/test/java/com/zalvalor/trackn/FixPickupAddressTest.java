/*
 * Starts job J-101, opens the map picker from the change-address dialog, taps the map and
 * confirms. It then checks that the job reached loading with the new pickup address. A Geocoder
 * shadow turns any tapped point into one fixed street address. That keeps the shown address, the
 * location sent to location.php and the job's stored supplier address predictable.
 */
package com.zalvalor.trackn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.zalvalor.job.DoJob;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The pickup address is wrong, so the driver picks the right spot on the map; the app
 * adds the address to the supplier, moves the job's pickup there and goes on to loading.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FixPickupAddressTest.DockGeocoder.class)
public class FixPickupAddressTest extends ServerTest {

    /** The geocoding service: every spot picked near the quarry is the loading dock's street address. */
    @Implements(Geocoder.class)
    public static class DockGeocoder {
        /**
         * maxResults is ignored and exactly one address is returned.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address dock = new Address(Locale.getDefault());
            dock.setSubThoroughfare("7");
            dock.setThoroughfare("Dock Road");
            dock.setLocality("Ryde");
            dock.setAdminArea("NSW");
            dock.setPostalCode("2112");
            dock.setAddressLine(0, "7 Dock Road, Ryde NSW 2112");
            // The tapped coordinates are kept, so only the street fields are fixed.
            dock.setLatitude(latitude);
            dock.setLongitude(longitude);
            return Collections.singletonList(dock);
        }
    }

    @Test
    public void driverMovesThePickupToASpotPickedOnTheMap() throws Exception {
        JobListTest jobList = AppRun.loginToJobList(server);
        DoJob doJob = JobRun.startJob(jobList, "J-101");
        AppRun.click(doJob.findViewById(R.id.btn_change_address));
        // Item 1 is the second entry of the change-address list, the one that opens the map
        // picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppRun.idle();
        // The picker is a support DialogFragment found by the tag "dialog"; the map inside it is
        // found by id through the same fragment manager.
        DialogFragment map = (DialogFragment) doJob.getSupportFragmentManager().findFragmentByTag("dialog");
        View mapView = doJob.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap at (10, 10). The geocoder
        // shadow makes the exact point irrelevant.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        AppRun.idle();
        AppRun.click(map.getDialog().findViewById(R.id.btn_done));

        JobRun.waitForStep(doJob, "JobPickUpStartFragment");
        assertEquals("7 Dock Road, Ryde NSW 2112", JobRun.text(doJob, R.id.tv_pickup_address));
        JSONObject added = server.calls("/api/allotrac/location.php").get(0);
        // The new location goes under supplier contact 20, with the street and postcode split out
        // of the geocoded address.
        assertEquals("20", added.getString("ContactId"));
        assertEquals("7 Dock Road", added.getString("Address"));
        assertEquals("2112", added.getString("PostCode"));
        JSONObject job = server.job("101");
        // The job must point at whatever location id the app sent in its job.php update, so the
        // two are compared rather than checked against a fixed value.
        assertEquals(server.calls("/api/allotrac/job.php").get(0).getString("SupplierLocationId"), job.getString("Supplier_LocationId"));
        assertEquals("7 Dock Road, Ryde NSW 2112", job.getString("Supplier_Address"));
    }
}
